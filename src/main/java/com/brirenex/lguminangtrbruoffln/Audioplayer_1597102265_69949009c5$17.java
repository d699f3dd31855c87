/*
 * Handles a track-info reply for one item by closing dialog 3 and ending the pending request. It
 * then copies the item's title and URL, plus the reply's artist, album and genre, into the
 * activity before filling and showing dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

// Fills in the track info dialog from the received track info
final class Audioplayer_1597102265_69949009c5$17 implements TrackInfoListener {
    final AudioItem item;

    final Audioplayer_1597102265_69949009c5 activity;

    Audioplayer_1597102265_69949009c5$17(Audioplayer_1597102265_69949009c5 outerRef, AudioItem audioitem) {
        this.activity=outerRef;
        item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1597102265_69949009c5.finishTrackInfoRequest(activity);
        activity.trackTitle = item.title;
        // A null reply sets artist, album and genre to empty strings, so the dialog does not keep
        // values from an earlier track.
        if (trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackLocation = item.url;
        Audioplayer_1597102265_69949009c5.fillTrackInfoDialog(activity);
        activity.trackInfoShown = true;
        Audioplayer_1597102265_69949009c5.updateControls(activity);
        activity.showDialog(2);
    }   
}
