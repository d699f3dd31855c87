/*
 * Callback for one AudioItem that hands a successful load result to the parent activity's
 * loadNewTrackSuccess and, on error, may record the message.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069860_ca9dd8dd9b$16 implements ItemLoader.LoadCallback
{
	final Audioplayer_1597069860_ca9dd8dd9b activity;
	final AudioItem item;
	
	Audioplayer_1597069860_ca9dd8dd9b$16(Audioplayer_1597069860_ca9dd8dd9b parent, AudioItem item)
	{
		activity = parent;
		this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult loadResult)
	{
		activity.loadNewTrackSuccess(item, loadResult);
	}

	@Override
	public final void onError(String message, int errorType)
	{
		// Only these two error types keep their message
		if (errorType == -3 || errorType == -1)
		{
			// Other error types leave loadErrorMessage as it was and call nothing on the activity.
			activity.loadErrorMessage = message;
		}
	}
}
