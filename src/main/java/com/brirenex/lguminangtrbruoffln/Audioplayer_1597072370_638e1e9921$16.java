/*
 * Load callback tied to one player and item: results go to the player's handleLoadResult with that
 * item, and only error codes -3 and -1 store the message in lastErrorMessage, while other codes
 * are dropped.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072370_638e1e9921$16 implements ItemLoader.LoadCallback
{
	final Audioplayer_1597072370_638e1e9921 owner;
	final AudioItem audioItem;

	Audioplayer_1597072370_638e1e9921$16(Audioplayer_1597072370_638e1e9921 player, AudioItem item)
	{
		owner = player;
		audioItem = item;
		}

	@Override
	public final void onResult(LoadResult result)
	{
		owner.handleLoadResult(audioItem, result);
		}

	@Override
	public final void onError(String errorMessage, int errorCode)
	{
		if(-3 == errorCode || -1 == errorCode)
		{
			owner.lastErrorMessage = errorMessage;
			}
		}

	}
