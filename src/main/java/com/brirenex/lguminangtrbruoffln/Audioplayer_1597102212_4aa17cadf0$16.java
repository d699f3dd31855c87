/*
 * Load callback bound to one owner and one AudioItem. A result goes on to the owner's
 * handleLoadResult, paired with that item. Only an error with code -3 or -1 is kept, as the
 * owner's lastErrorMessage.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102212_4aa17cadf0$16 implements ItemLoader.LoadCallback {

        Audioplayer_1597102212_4aa17cadf0$16(
                final Audioplayer_1597102212_4aa17cadf0 owner,
                final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        private final AudioItem item;

        private final Audioplayer_1597102212_4aa17cadf0 owner;

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onResult(final LoadResult result) {
            // The result is passed on unchanged, with the item captured at construction added
            // beside it.
            owner.handleLoadResult(item, result);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onError(final String message, final int code) {
            // Remember the message for codes -3 and -1.
            if (code == -3 || code == -1) {
                // Other codes leave lastErrorMessage unchanged and are ignored by this listener.
                owner.lastErrorMessage = message;
            }
        }
    }
