/*
 * When track info arrives for an audio item, closes dialog 3, fills the outer activity's info
 * fields from the track (or blanks them when it is null), refreshes the view and controls, and
 * opens dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069753_5aea2cf8cf$17 implements TrackInfoListener {
	final Audioplayer_1597069753_5aea2cf8cf outer;
	final AudioItem audioItem;

    Audioplayer_1597069753_5aea2cf8cf$17(final Audioplayer_1597069753_5aea2cf8cf audioplayer_1597069753_5aea2cf8cf, final AudioItem audioItem) {
		outer = audioplayer_1597069753_5aea2cf8cf;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo track) {

		outer.removeDialog(3);

		outer.finishTrackInfoRequest();

		outer.infoTitle = audioItem.title;

		// A null track still opens the info dialog, with only the title and URL filled.
		if (track != null) {
			outer.infoDetail = track.artist;
			outer.infoSubDetail = track.album;
			outer.infoExtraDetail = track.genre;
		} else {
			outer.infoDetail = "";
			outer.infoSubDetail = "";
			outer.infoExtraDetail = "";
		}

		outer.infoText = "";
		outer.infoLength = audioItem.url;

		outer.updateTrackInfo();

		// Here the flag is set before updateControls runs.
		outer.trackInfoReady = true;
		outer.updateControls();

		outer.showDialog(2);
	}
}
