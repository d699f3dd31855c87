package com.brirenex.lguminangtrbruoffln;

/**
 * Passes the result of loading an {@link AudioItem} on to its
 * {@link Audioplayer_1597071634_d136a9f525} and records the playlist id reported with
 * the status codes -3 and -1.
 */

final class AudioItemLoadCallback implements ItemLoader.LoadCallback {
    final Audioplayer_1597071634_d136a9f525 owner;
    final AudioItem item;

    AudioItemLoadCallback(Audioplayer_1597071634_d136a9f525 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        owner.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String playlistId, int index) {
        // Only status codes -3 and -1 record the playlist id. All other codes are ignored.
        if (index == -3 || index == -1) {
            owner.errorPlaylistId = playlistId;
        }
    }
}
