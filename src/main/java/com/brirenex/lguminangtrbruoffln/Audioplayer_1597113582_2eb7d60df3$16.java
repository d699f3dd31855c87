/*
 * Callback that hands a finished load, with the item it was made for, to the player's static
 * playLoadedFile, and keeps an error message only for status codes -3 and -1, dropping others.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113582_2eb7d60df3$16 implements ItemLoader.LoadCallback {

    final Audioplayer_1597113582_2eb7d60df3 audioplayer;
    final AudioItem item;
    Audioplayer_1597113582_2eb7d60df3$16(Audioplayer_1597113582_2eb7d60df3 audioplayer_, AudioItem item) {
        audioplayer = audioplayer_;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1597113582_2eb7d60df3.playLoadedFile(audioplayer, item, result);
    }
    
    @Override
    public final void onError(String message, int statusCode) {
    	if(statusCode == -3 || statusCode == -1) {
    	    audioplayer.lastErrorMessage = message;
    	}
    }
    
}
