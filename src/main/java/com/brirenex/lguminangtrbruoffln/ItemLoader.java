package com.brirenex.lguminangtrbruoffln;

/** Loads an {@link AudioItem}'s track and reports a {@link LoadResult} or an error. */
final class ItemLoader {

    /** Receives the result of a load, or an error message with its code (-1, -2 or -3). */
    interface LoadCallback {

        void onResult(LoadResult loadResult);

        void onError(String message, int code);
    }
}
