/*
 * Shows dialog 2 for one audio item with only its title and url, leaving artist, album, year and
 * comment empty.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioPlayerActivity$18 implements Runnable {
    final AudioItem item;
    
    final AudioPlayerActivity activity;

    AudioPlayerActivity$18(AudioPlayerActivity outer, AudioItem audioItem) {
        this.activity = outer;
        this.item = audioItem;
    }

    @Override public final void run() {
        this.activity.removeDialog(3);
        AudioPlayerActivity.finishTrackInfoRequest(this.activity);
        // Here the controls are updated before trackInfoReady becomes true, whereas the track info
        // listener sets the flag first.
        AudioPlayerActivity.updateControls(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        AudioPlayerActivity.fillTrackInfoDialog(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
