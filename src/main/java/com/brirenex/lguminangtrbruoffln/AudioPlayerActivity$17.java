package com.brirenex.lguminangtrbruoffln;

final class AudioPlayerActivity$17 implements TrackInfoListener {
    final AudioItem val$audioItem;
    
    final AudioPlayerActivity this$0;

    AudioPlayerActivity$17(AudioPlayerActivity outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$audioItem = audioItem;
    }

    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioPlayerActivity.finishTrackInfoRequest(this.this$0);
        this.this$0.infoTitle = this.val$audioItem.title;
        // Without track info, the fields are cleared, so values from an earlier track never show.
        // Title and path come from the audio item in either case.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$audioItem.url;
        AudioPlayerActivity.fillTrackInfoDialog(this.this$0);
        // This flag is set before showDialog(2), so the dialog is created with the fields filled
        // in above.
        this.this$0.trackInfoReady = true;
        AudioPlayerActivity.updateControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
