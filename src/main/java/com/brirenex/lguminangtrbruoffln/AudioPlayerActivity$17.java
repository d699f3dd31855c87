/*
 * Receives track details for one audio item and fills the activity's info fields from them, then
 * shows dialog 2 with those values. Artist, album and year become empty strings when no details
 * arrive.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioPlayerActivity$17 implements TrackInfoListener {
    final AudioItem item;
    
    final AudioPlayerActivity activity;

    AudioPlayerActivity$17(AudioPlayerActivity outer, AudioItem audioItem) {
        this.activity = outer;
        this.item = audioItem;
    }

    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending request finished before any info field changes.
        this.activity.removeDialog(3);
        AudioPlayerActivity.finishTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        // The fields are set before fillTrackInfoDialog so the dialog shows this item's values,
        // and trackInfoReady is set before updateControls so the controls see it.
        AudioPlayerActivity.fillTrackInfoDialog(this.activity);
        this.activity.trackInfoReady = true;
        AudioPlayerActivity.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
