/*
 * Runnable for one AudioItem that shows the info dialog without any fetched details: only title
 * and URL are filled, and the other fields are blanked.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102868_badb05cd5c$18 implements Runnable {

	final
	Audioplayer_1597102868_badb05cd5c
			outer;

	final
	AudioItem item;


	Audioplayer_1597102868_badb05cd5c$18(final
									   Audioplayer_1597102868_badb05cd5c outer,
									   final AudioItem item) {
		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1597102868_badb05cd5c
				.finishTrackInfoRequest(outer);
		// Unlike the listener in $17, controls are refreshed here before trackInfoShown is set.
		Audioplayer_1597102868_badb05cd5c
				.updateControls(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
				Audioplayer_1597102868_badb05cd5c
				.fillTrackInfoDialog(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}

}
