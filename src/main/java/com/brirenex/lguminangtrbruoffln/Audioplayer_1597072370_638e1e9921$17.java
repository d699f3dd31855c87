/*
 * Track-info listener that closes dialog 3, stops the info task, fills the player's track fields
 * from the item and the info (blank when info is null), then refreshes and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072370_638e1e9921$17 implements TrackInfoListener
{
	final Audioplayer_1597072370_638e1e9921 owner;
	final AudioItem audioItem;

	Audioplayer_1597072370_638e1e9921$17(Audioplayer_1597072370_638e1e9921 player, AudioItem item)
	{
		owner = player;
		audioItem = item;
		}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.stopTrackInfoTask();
		owner.trackTitle = audioItem.title;
		if(trackInfo != null)
		{
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
			} else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
			}
		owner.trackComment = "";
		owner.trackPath = audioItem.url;
		owner.updateTrackDetails();
		// The ready flag is set before updateControls, so the refreshed controls see the info as
		// ready.
		owner.trackInfoReady = true;
		owner.updateControls();
		owner.showDialog(2);
		}

	}
