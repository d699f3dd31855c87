/*
 * ItemLoader callback bound to one AudioItem. A result is passed with the item to the player's
 * playLoadedFile. An error message is stored on the player only for certain codes.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoCallback implements ItemLoader.LoadCallback {
    final Audioplayer_1597072129_424d34d67e player;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1597072129_424d34d67e player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1597072129_424d34d67e.playLoadedFile(this.player, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these error codes keep their message.
        if (code == -3 || code == -1) {
            // Any other code leaves the player's earlier trackInfoError unchanged.
            this.player.trackInfoError = message;
        }
    }
}
