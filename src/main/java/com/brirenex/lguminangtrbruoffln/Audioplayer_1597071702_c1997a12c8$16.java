/*
 * ItemLoader callback for one item: a result goes to playLoadedFile with the captured activity and
 * item, while an error is only recorded.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Forwards results to playLoadedFile for the captured item.
 */
final class Audioplayer_1597071702_c1997a12c8$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597071702_c1997a12c8 activity;
    final AudioItem item;
    
    Audioplayer_1597071702_c1997a12c8$16(final Audioplayer_1597071702_c1997a12c8 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 store the message; any other code leaves lastErrorMessage
        // unchanged.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = message;
        }
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1597071702_c1997a12c8.playLoadedFile(this.activity, this.item, loadResult);
    }
}
