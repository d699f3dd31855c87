/*
 * Receives the track info lookup result for one item. It closes dialog 3 and ends the request,
 * then copies the item's title and URL and the TrackInfo's artist, album and year into the player.
 * Finally it refreshes the display and controls and opens dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Fills the player's track fields for one item, then shows the info dialog.
 */
final class Audioplayer_1597101607_73964015c6$17 implements TrackInfoListener
{
	final Audioplayer_1597101607_73964015c6 player;
	final AudioItem item;
	
	Audioplayer_1597101607_73964015c6$17(Audioplayer_1597101607_73964015c6 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Remove the progress dialog
		player.removeDialog(3);
		
		player.finishTrackInfoRequest();
		
		player.trackTitle = item.title;
		
		// Without track info the metadata fields are blanked rather than left null.
		if (trackInfo != null)
		{
			player.trackArtist = trackInfo.artist;
			player.trackAlbum = trackInfo.album;
			player.trackYear = trackInfo.year;
		}
		else
		{
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		
		player.trackComment = "";
		// The location always comes from the item, never from the TrackInfo, and the comment is
		// blank in both branches.
		player.trackLocation = item.url;

		// Update the display
		player.updateDisplay();
		
		// Set after the display update, then updateControls runs.
		player.trackInfoLoaded = true;
		
		player.updateControls();
		
		// Show the track info dialog
		player.showDialog(2);
	}
}
