/*
 * Completes a track info request when no TrackInfo is available. It closes dialog 3, ends the
 * request and refreshes the controls, then fills the player's fields from the item alone with
 * blank artist, album, year and comment. It updates the display, marks the info loaded and opens
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Shows track info using only the item's own title and location.
 */
final class Audioplayer_1597101607_73964015c6$18 implements Runnable
{
	final Audioplayer_1597101607_73964015c6 player;
	final AudioItem item;
	
	Audioplayer_1597101607_73964015c6$18(Audioplayer_1597101607_73964015c6 player, AudioItem item)
	{
		this.player = player;
		this.item = item;			
	}
	
	@Override
	public final void run()
	{
		// Remove the progress dialog
		player.removeDialog(3);
		
		player.finishTrackInfoRequest();
		
		// Unlike Audioplayer_1597101607_73964015c6$17, updateControls runs before the fields are set.
		player.updateControls();
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackComment = "";
		player.trackLocation = item.url;
		
		player.updateDisplay();
		
		player.trackInfoLoaded = true;
		
		// Show the track info dialog
		player.showDialog(2);	
	}
}
