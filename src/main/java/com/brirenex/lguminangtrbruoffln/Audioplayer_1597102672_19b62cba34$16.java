/*
 * Load callback bound to one player and item: a result is passed with both to the player's
 * playLoadedFile, while an error only updates the player's lastErrorMessage for codes -3 and -1,
 * and any other error is dropped.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102672_19b62cba34$16 implements ItemLoader.LoadCallback {
	final Audioplayer_1597102672_19b62cba34 audioplayer;
    final AudioItem item;
    
    Audioplayer_1597102672_19b62cba34$16(final Audioplayer_1597102672_19b62cba34 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1597102672_19b62cba34.playLoadedFile(this.audioplayer, this.item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // only codes -3 and -1 keep their message
        if (code == -3 || code == -1) {
            this.audioplayer.lastErrorMessage = message;
        }
    }
}
