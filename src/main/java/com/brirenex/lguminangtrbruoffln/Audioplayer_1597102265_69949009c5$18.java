package com.brirenex.lguminangtrbruoffln;

// Shows the track info dialog without track info
final class Audioplayer_1597102265_69949009c5$18 implements Runnable {
    final AudioItem item;

    final Audioplayer_1597102265_69949009c5 activity;

    Audioplayer_1597102265_69949009c5$18(Audioplayer_1597102265_69949009c5 outerRef, AudioItem audioitem) {
        this.activity=outerRef;
        item = audioitem;
    }
    
    /**
     * Same fields as a null result in the $17 listener, except that updateControls is called before
     * the fields are assigned rather than after.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1597102265_69949009c5.finishTrackInfoRequest(activity);
        Audioplayer_1597102265_69949009c5.updateControls(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment =  "";
        activity.trackLocation = item.url;
        Audioplayer_1597102265_69949009c5.fillTrackInfoDialog(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

}
