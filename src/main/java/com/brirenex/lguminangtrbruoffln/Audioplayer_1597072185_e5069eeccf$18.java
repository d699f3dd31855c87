/*
 * Runnable that removes dialog 3, ends the pending track-info request and shows dialog 2 for the
 * captured item with only its title and description filled.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072185_e5069eeccf$18
        implements Runnable
{
    final Audioplayer_1597072185_e5069eeccf outer;
    final AudioItem item;

    Audioplayer_1597072185_e5069eeccf$18(Audioplayer_1597072185_e5069eeccf outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1597072185_e5069eeccf.finishTrackInfoRequest(outer);
        Audioplayer_1597072185_e5069eeccf.updateControls(outer);
        outer.infoTitle = item.title;
        // Artist, album, genre and comment are blanked so values from an earlier item do not show.
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1597072185_e5069eeccf.fillTrackInfoDialog(outer);
        outer.showingInfoDialog = true;
        outer.showDialog(2);
    }
}
