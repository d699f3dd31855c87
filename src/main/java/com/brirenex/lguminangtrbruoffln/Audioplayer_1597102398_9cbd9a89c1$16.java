/*
 * Callback for one ItemLoader request, bound to an activity and an item: a loaded result goes to
 * playLoadedFile with both, and some errors are kept on the activity.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102398_9cbd9a89c1$16
    implements ItemLoader.LoadCallback
{

  @Override
  public final void onResult(LoadResult loadresult)
  {
    Audioplayer_1597102398_9cbd9a89c1.playLoadedFile(activity, item, loadresult);
  }

  @Override
  public final void onError(String errorMessage, int type)
  {
    // Only types -3 and -1 store the message; any other type leaves errorMessage as it was.
    if ((type == -3) || (type == -1))
    {
        activity.errorMessage = errorMessage;
    }
  }

  final Audioplayer_1597102398_9cbd9a89c1 activity;
  final AudioItem item;

  Audioplayer_1597102398_9cbd9a89c1$16(Audioplayer_1597102398_9cbd9a89c1 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
}
