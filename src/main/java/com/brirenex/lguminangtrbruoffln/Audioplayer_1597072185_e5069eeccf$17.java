/*
 * Listener that, once track info arrives, removes dialog 3, ends the pending request, fills the
 * outer object's info fields, fills the dialog, updates controls and shows dialog 2. Title and
 * description always come from the captured item; artist, album and genre come from the track
 * info.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072185_e5069eeccf$17
        implements TrackInfoListener
{
    final Audioplayer_1597072185_e5069eeccf outer;
    final AudioItem item;

    Audioplayer_1597072185_e5069eeccf$17(Audioplayer_1597072185_e5069eeccf outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Audioplayer_1597072185_e5069eeccf.finishTrackInfoRequest(outer);
        outer.infoTitle = item.title;
        // A null trackInfo still opens the dialog, with those three fields blank.
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        }
        else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // Runs after every info field is set, so the dialog is filled from the new values.
        Audioplayer_1597072185_e5069eeccf.fillTrackInfoDialog(outer);
        outer.showingInfoDialog = true;
        Audioplayer_1597072185_e5069eeccf.updateControls(outer);
        outer.showDialog(2);
    }
}
