/*
 * Callback for loading one audio item: a result goes to the activity's playLoadedFile together
 * with the item captured at construction, and some error codes store the error text on the
 * activity.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072313_a22a33634f$16 implements ItemLoader.LoadCallback
{
  final Audioplayer_1597072313_a22a33634f activity;
  final AudioItem item;

  Audioplayer_1597072313_a22a33634f$16(Audioplayer_1597072313_a22a33634f activity, AudioItem audioItem)
  {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(LoadResult loadResult)
  {
    Audioplayer_1597072313_a22a33634f.playLoadedFile(activity, item, loadResult);
  }

  @Override
  public final void onError(String error, int code)
  {
    // Only codes -3 and -1 record the error text; all other codes are ignored.
    if ((code == -3) || (code == -1))
      activity.errorMessage = error;
  }
}
