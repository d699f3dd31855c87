package com.brirenex.lguminangtrbruoffln;

/**
 * On track info, closes dialog 3, fills the activity's track fields and shows dialog 2.
 */
final class Audioplayer_1597071400_eb62bb3ff8$17
implements TrackInfoListener {
    final Audioplayer_1597071400_eb62bb3ff8 this$0;
    final AudioItem val$item;

    Audioplayer_1597071400_eb62bb3ff8$17(Audioplayer_1597071400_eb62bb3ff8 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1597071400_eb62bb3ff8.finishTrackInfoRequest(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        // Null info leaves artist, album and genre empty rather than null.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.url;
        Audioplayer_1597071400_eb62bb3ff8.fillTrackInfoDialog(this.this$0);
        // Set only after every track field is assigned, and dialog 2 is shown last.
        this.this$0.trackInfoReady = true;
        Audioplayer_1597071400_eb62bb3ff8.updateControls(this.this$0);
        this.this$0.showDialog(2);
    }
}
