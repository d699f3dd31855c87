/*
 * Runnable that shows the track-info dialog for the captured item with only its title and url
 * filled in, blanking the other info fields, after removing dialog 3 and finishing the request.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072074_0fb67fc46b$18
    implements Runnable
{

    final Audioplayer_1597072074_0fb67fc46b owner;
    final AudioItem item;

    Audioplayer_1597072074_0fb67fc46b$18(Audioplayer_1597072074_0fb67fc46b audioplayer_1597072074_0fb67fc46b, AudioItem audioitem)
    {
        owner = audioplayer_1597072074_0fb67fc46b;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1597072074_0fb67fc46b.finishTrackInfoRequest(owner);
        // Unlike the track-info listener, controls are refreshed here before the info fields are
        // filled and infoShown is set.
        Audioplayer_1597072074_0fb67fc46b.updateControls(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoFileName = item.url;
        Audioplayer_1597072074_0fb67fc46b.fillTrackInfoDialog(owner);
        owner.infoShown = true;
        owner.showDialog(2);
    }
}
