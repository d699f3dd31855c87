/*
 * Adds track-info fields and two static forwarders to AudioplayerActivity. The forwarders take the
 * activity as a parameter, so code without an instance reference can still call playLoadedFile or
 * fillTrackInfoDialog for a specific activity.
 */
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
        playLoadedFile(activity, item, result);
    }

    static void populateTrackInfoDialog(Audioplayer_1597071512_b504e03371 activity) {
        fillTrackInfoDialog(activity);
    }
}
