/*
 * Forwards a load result for one item to the activity's playLoadedFile; errors only record their
 * message.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102070_209119596a$16
  implements ItemLoader.LoadCallback
{
  final Audioplayer_1597102070_209119596a activity;
  final AudioItem item;

  Audioplayer_1597102070_209119596a$16(Audioplayer_1597102070_209119596a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(LoadResult result){	Audioplayer_1597102070_209119596a.playLoadedFile(this.activity, this.item, result); }
  
  @Override
  public final void onError(String message, int code)
  {
  	// Only codes -3 and -1 store the message in lastErrorMessage; any other code is dropped.
  	if ((code == -3) || (code == -1))
  	{
      this.activity.lastErrorMessage = message;
  	}
  }
  
}
