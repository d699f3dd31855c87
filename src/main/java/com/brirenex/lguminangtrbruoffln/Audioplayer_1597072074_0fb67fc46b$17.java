/*
 * Track-info listener that removes dialog 3, fills the owner's info fields for the captured item,
 * using the result's artist, album and year when present, then refreshes the controls and shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072074_0fb67fc46b$17
    implements TrackInfoListener
{

    final Audioplayer_1597072074_0fb67fc46b owner;
    final AudioItem item;

    Audioplayer_1597072074_0fb67fc46b$17(Audioplayer_1597072074_0fb67fc46b audioplayer_1597072074_0fb67fc46b, AudioItem audioitem)
    {
        owner = audioplayer_1597072074_0fb67fc46b;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1597072074_0fb67fc46b.finishTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoFileName = item.url;
        Audioplayer_1597072074_0fb67fc46b.fillTrackInfoDialog(owner);
        owner.infoShown = true;
        Audioplayer_1597072074_0fb67fc46b.updateControls(owner);
        owner.showDialog(2);
    }
}
