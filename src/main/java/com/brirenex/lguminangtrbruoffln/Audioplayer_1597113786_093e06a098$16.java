/*
 * Receives the outcome of loading one item: a result is passed with the item to the outer class's
 * playLoadedFile, and of the error codes only -3 and -1 store the message in errorMessage, with
 * all others dropped.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113786_093e06a098$16
implements ItemLoader.LoadCallback
{
  final Audioplayer_1597113786_093e06a098 outer;
  final AudioItem item;

  Audioplayer_1597113786_093e06a098$16(Audioplayer_1597113786_093e06a098 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    Audioplayer_1597113786_093e06a098.playLoadedFile(this.outer, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this.outer.errorMessage = message;
  }
}
