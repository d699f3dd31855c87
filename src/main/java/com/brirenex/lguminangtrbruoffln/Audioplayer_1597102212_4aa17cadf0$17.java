/*
 * Track info listener for one AudioItem. When track info arrives, it closes dialog 3 and ends the
 * pending request. It then copies the item's title and description, plus the album, track number
 * and genre from the track info, into the owner. Last, it refreshes the owner's controls and shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Fills the owner's track info fields once track info arrives. The controls are updated only after
 * dialog 2's views are filled and trackInfoLoaded is set.
 */
final class Audioplayer_1597102212_4aa17cadf0$17 implements TrackInfoListener {

                Audioplayer_1597102212_4aa17cadf0$17(
                        final Audioplayer_1597102212_4aa17cadf0 owner,
                        final AudioItem item) {
                    this.owner = owner;
                    this.item = item;
                }

                private final AudioItem item;
                private final Audioplayer_1597102212_4aa17cadf0 owner;

                @Override
                public final void onTrackInfo(final TrackInfo trackInfo) {
                    owner.removeDialog(3);
                    owner.finishTrackInfoRequest();
                    owner.title = item.title;
                    // A null trackInfo still shows the dialog.
                    if (trackInfo != null) {
                        owner.album = trackInfo.album;
                        owner.trackNumber = trackInfo.trackNumber;
                        owner.genre = trackInfo.genre;
                    } else {
                        // With no track info, album, track number and genre fall back to empty
                        // strings.
                        owner.album = "";
                        owner.trackNumber = "";
                        owner.genre = "";
                    }
                    // Source is cleared on every call, whatever the track info holds.
                    owner.source = "";
                    owner.description = item.description;
                    owner.fillTrackInfoDialog();
                    owner.trackInfoLoaded = true;
                    owner.updateControls();
                    owner.showDialog(2);
                }
    }
