/*
 * Gives the same result as a null track-info reply for one item: it removes dialog 3, ends the
 * request, blanks the info fields except location and description, which come from the item, and
 * then shows dialog 2. Unlike Audioplayer_1597113485_bf6440148a$17, it runs updateControls before
 * infoDialogShown is set.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113485_bf6440148a$18 implements Runnable {
	final Audioplayer_1597113485_bf6440148a owner;
	final AudioItem item;
	Audioplayer_1597113485_bf6440148a$18(final Audioplayer_1597113485_bf6440148a owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1597113485_bf6440148a.finishTrackInfoRequest(owner);
		Audioplayer_1597113485_bf6440148a.updateControls(owner);
		owner.infoLocation = item.url;
		owner.infoTitle = "";
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1597113485_bf6440148a.fillTrackInfoDialog(owner);
		owner.infoDialogShown = true;
		owner.showDialog(2);
	}
}
