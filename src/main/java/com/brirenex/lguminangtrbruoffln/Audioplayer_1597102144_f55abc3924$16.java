/*
 * Load callback for one audio item: it passes the result and the item to the activity's static
 * handler, and on error stores the message only for codes -1 and -3.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102144_f55abc3924$16 implements ItemLoader.LoadCallback
{
  final Audioplayer_1597102144_f55abc3924 activity;
  final AudioItem item;

  Audioplayer_1597102144_f55abc3924$16( Audioplayer_1597102144_f55abc3924 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    Audioplayer_1597102144_f55abc3924.handleLoadResult(this.activity, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // only these error codes keep their message
    if ((code == -3) || (code == -1))
      this.activity.lastErrorMessage = message;
  }
}
