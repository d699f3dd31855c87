/*
 * Fallback for missing track info: the same teardown as the listener, but only the title and path
 * come from the item, and the other fields are blanked before dialog 2 opens.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072370_638e1e9921$18 implements Runnable
{
	final Audioplayer_1597072370_638e1e9921 owner;
	final AudioItem audioItem;

	Audioplayer_1597072370_638e1e9921$18(Audioplayer_1597072370_638e1e9921 player, AudioItem item)
	{
		owner = player;
		audioItem = item;
		}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.stopTrackInfoTask();
		// Unlike the listener, controls are refreshed here before trackInfoReady is set.
		owner.updateControls();
		owner.trackTitle = audioItem.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackPath = audioItem.url;
		owner.updateTrackDetails();
		owner.trackInfoReady = true;
		owner.showDialog(2);
		}

	}
