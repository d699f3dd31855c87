/*
 * Shows the track-detail dialog for one AudioItem without any track info: it closes dialog 3, ends
 * the pending request, keeps the item's title and URL, and blanks the other fields before showing
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102608_3412f6f097$18 implements Runnable {
	Audioplayer_1597102608_3412f6f097$18(Audioplayer_1597102608_3412f6f097 outerActivity, AudioItem audioItem) {
		outer = outerActivity;
		item = audioItem;
	}

	final Audioplayer_1597102608_3412f6f097 outer;
	final AudioItem item;

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1597102608_3412f6f097.finishTrackInfoRequest(outer);
		// Unlike the TrackInfo listener, this calls updateControls before detailsReady is set to
		// true.
		Audioplayer_1597102608_3412f6f097.updateControls(outer);
		outer.detailTitle = item.title;
		outer.detailArtist = "";
		outer.detailAlbum = "";
		outer.detailGenre = "";
		outer.detailComment = "";
		outer.detailUrl = item.url;
		Audioplayer_1597102608_3412f6f097.fillTrackInfoDialog(outer);
		outer.detailsReady = true;
		outer.showDialog(2);
	}
}
