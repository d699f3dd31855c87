/*
 * Adapts one item load callback for a given activity and item: a result goes, with both, to the
 * activity's static handler, while an error only stores its message on the activity when the code
 * matches.
 */
package com.brirenex.lguminangtrbruoffln;

// Listener that hands a loaded result for an item to the player
final class Audioplayer_1597102734_038ea4294f$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597102734_038ea4294f activity;
    final AudioItem item;

    Audioplayer_1597102734_038ea4294f$16(Audioplayer_1597102734_038ea4294f activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1597102734_038ea4294f.handleItemLoaded(activity, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Any error code other than -3 or -1 is ignored, leaving the activity's earlier error
        // message in place.
        if (code == -3 || code == -1) {
            activity.errorMessage = message;
        }
    }
}
