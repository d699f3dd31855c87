package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071512_b504e03371, as its callbacks use it. */
class Audioplayer_1597071512_b504e03371 extends AudioplayerActivity {
    String statusMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoDescription;
    boolean trackInfoAvailable;

    static void processAudioItemChange(Audioplayer_1597071512_b504e03371 activity, AudioItem item, LoadResult result) {
        access$3300(activity, item, result);
    }

    static void unlockScreenOrientation(Audioplayer_1597071512_b504e03371 activity) {
        access$5300(activity);
    }

    static void populateTrackInfoDialog(Audioplayer_1597071512_b504e03371 activity) {
        access$5100(activity);
    }

    static void removeTrackInfoDialog(Audioplayer_1597071512_b504e03371 activity) {
        access$5500(activity);
    }
}
