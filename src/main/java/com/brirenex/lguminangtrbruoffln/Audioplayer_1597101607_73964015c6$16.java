/*
 * Adapts ItemLoader.LoadCallback for one AudioItem fixed at construction: a result goes to the
 * player's onItemLoaded together with that item, and an error may be recorded on the player.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Forwards load results for one item to the player.
 */
final class Audioplayer_1597101607_73964015c6$16 implements ItemLoader.LoadCallback
{
	final Audioplayer_1597101607_73964015c6 player;
	final AudioItem item;

	Audioplayer_1597101607_73964015c6$16(Audioplayer_1597101607_73964015c6 groupPlayer, AudioItem item)
	{
		this.player = groupPlayer;
		this.item = item;
	}
	
	@Override
	public final void onResult(final LoadResult result)
	{
		player.onItemLoaded(item, result);
	}

	@Override
	public final void onError(String reason, int code)
	{
		// Remember the reason only for these error codes
		if (code == -3 ||
			code == -1)
		{
			// A later matching error overwrites an earlier reason, and onResult never clears it.
			player.errorMessage = reason;
		}
		
	}			
}
