package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071451_f80ede3009$18 implements Runnable {
    final Audioplayer_1597071451_f80ede3009 owner;
    final AudioItem item;

    Audioplayer_1597071451_f80ede3009$18(
            Audioplayer_1597071451_f80ede3009 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The fields are the same as the null-trackInfo case in $17, but updateControls is called
        // here before the fields are set rather than after.
        Audioplayer_1597071451_f80ede3009.finishTrackInfoRequest(owner);
        Audioplayer_1597071451_f80ede3009.updateControls(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoFile = item.url;
        Audioplayer_1597071451_f80ede3009.fillTrackInfoDialog(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
