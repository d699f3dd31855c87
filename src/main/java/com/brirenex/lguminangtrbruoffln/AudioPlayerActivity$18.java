package com.brirenex.lguminangtrbruoffln;

final class AudioPlayerActivity$18 implements Runnable {
    final AudioItem val$audioItem;
    
    final AudioPlayerActivity this$0;

    AudioPlayerActivity$18(AudioPlayerActivity outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$audioItem = audioItem;
    }

    /**
     * This is the fallback when no track info is available. Only the title and path are known, and
     * every other field becomes an empty string.
     */
    @Override public final void run() {
        this.this$0.removeDialog(3);
        AudioPlayerActivity.finishTrackInfoRequest(this.this$0);
        AudioPlayerActivity.updateControls(this.this$0);
        this.this$0.infoTitle = this.val$audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$audioItem.url;
        AudioPlayerActivity.fillTrackInfoDialog(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
