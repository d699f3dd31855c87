/*
 * Handles the ItemLoader outcome for one AudioItem. A result goes, along with the activity and
 * item, to the activity's static playLoadedFile. An error only stores its message on the activity,
 * and nothing else.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Handle load result (and errors/status)
 */
final class Audioplayer_1597102550_f5118acf1d$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597102550_f5118acf1d outer;

    Audioplayer_1597102550_f5118acf1d$16(Audioplayer_1597102550_f5118acf1d activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    final AudioItem item;
    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1597102550_f5118acf1d.playLoadedFile(outer,item, result);
    }

    @Override
    public final void onError(String message, int status) {
        // Remember the message for statuses -3 and -1
        if ((status == -3) || (status == -1)) {
            // Any other status leaves errorMessage unchanged, so a message kept from an earlier
            // error stays in place.
            outer.errorMessage = message;
        }
    }
}
