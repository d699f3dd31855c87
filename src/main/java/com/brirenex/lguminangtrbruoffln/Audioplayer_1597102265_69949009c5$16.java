/*
 * Passes an item-load outcome back to the activity: a result goes to playLoadedFile along with the
 * item captured at construction, while an error only stores its message in the activity.
 */
package com.brirenex.lguminangtrbruoffln;

// Receives the result of a request for the given item
final class Audioplayer_1597102265_69949009c5$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597102265_69949009c5 activity;
    final AudioItem item;

    Audioplayer_1597102265_69949009c5$16(Audioplayer_1597102265_69949009c5 outerRef, AudioItem audioitem) {
        this.activity=outerRef;
        item = audioitem;
    }
    
    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1597102265_69949009c5.playLoadedFile(activity, item, loadresult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 update lastErrorMessage; any other error code is dropped and leaves
        // the previous message in place.
        if (code == -3 || code == -1)
            activity.lastErrorMessage = message;
    }
    
}
