package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069753_5aea2cf8cf$18 implements Runnable {
	final Audioplayer_1597069753_5aea2cf8cf outer;
	final AudioItem audioItem;

    Audioplayer_1597069753_5aea2cf8cf$18(final Audioplayer_1597069753_5aea2cf8cf audioplayer_1597069753_5aea2cf8cf, final AudioItem audioItem) {
		outer = audioplayer_1597069753_5aea2cf8cf;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {

		outer.removeDialog(3);
		outer.finishTrackInfoRequest();
		// Unlike the callback with track info, the controls are updated before the fields are
		// filled.
		outer.updateControls();

		// Only the fields already present in audioItem are known.
		outer.infoTitle = audioItem.title;
		outer.infoDetail = "";
		outer.infoSubDetail = "";
		outer.infoExtraDetail = "";
		outer.infoText = "";
		outer.infoLength = audioItem.url;

		outer.updateTrackInfo();

		// The flag is set even though no track info was received.
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
