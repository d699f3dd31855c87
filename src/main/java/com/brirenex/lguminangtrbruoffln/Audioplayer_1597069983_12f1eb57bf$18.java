/*
 * Shows dialog 2 for the captured item with every track field blank. It calls updateControls
 * before trackInfoShown is set, so the controls refresh while that flag still holds its earlier
 * value.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069983_12f1eb57bf$18 implements Runnable {
	final Audioplayer_1597069983_12f1eb57bf outer;
	final AudioItem item;
	
	Audioplayer_1597069983_12f1eb57bf$18(Audioplayer_1597069983_12f1eb57bf outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.finishTrackInfoRequest();
		outer.updateControls();
		
		outer.dialogItemTitle = item.title;
		outer.dialogTrackTitle = "";
		outer.dialogTrackArtist = "";
		outer.dialogTrackAlbum = "";
		outer.dialogTrackComment = "";
		outer.dialogItemDescription = item.description;
		outer.fillTrackInfoDialog();
		
		outer.trackInfoShown = true;
		
		outer.showDialog(2);
	}
}
