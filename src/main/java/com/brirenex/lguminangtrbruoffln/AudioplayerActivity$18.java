package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem val$item;

    AudioplayerActivity$18(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        // Unlike the track-info path, this call runs before the fields are set and before
        // trackInfoShown.
        AudioplayerActivity.access$5500(this.activity);
        this.activity.infoTitle = this.val$item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.val$item.url;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
