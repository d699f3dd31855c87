package com.brirenex.lguminangtrbruoffln;

/**
 * Fallback that fills the same owner fields as the track-info listener, but always with empty
 * strings. It updates the controls before setting them.
 */
final class Audioplayer_1597102212_4aa17cadf0$18 implements Runnable {

                Audioplayer_1597102212_4aa17cadf0$18(
                        final Audioplayer_1597102212_4aa17cadf0 owner, final AudioItem item) {
                    this.owner = owner;
                    this.item = item;
                }

                private final AudioItem item;
                private final Audioplayer_1597102212_4aa17cadf0 owner;

                @Override
                public final void run() {
                    // Shows the track info dialog without any track info.
                    owner.removeDialog(3);
                    owner.finishTrackInfoRequest();
                    owner.updateControls();
                    owner.title = item.title;
                    owner.album = "";
                    owner.trackNumber = "";
                    owner.genre = "";
                    owner.source = "";
                    owner.description = item.description;
                    owner.fillTrackInfoDialog();
                    owner.trackInfoLoaded = true;
                    owner.showDialog(2);
                }
            }
