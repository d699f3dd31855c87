/*
 * Passes the result of loading one item to the activity's onLoadResult together with that item,
 * and on error only records the message as the activity's last error for two specific codes.
 */
package com.brirenex.lguminangtrbruoffln;

final class LoadResultHandler
implements ItemLoader.LoadCallback {

  final Audioplayer_1597071960_facfff9926 activity;
  final AudioItem item;

  LoadResultHandler(Audioplayer_1597071960_facfff9926 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(LoadResult result) {
    activity.onLoadResult(item, result);
  }

  @Override
  public final void onError(String message, int code) {
    // Only the messages for codes -3 and -1 are kept
    if ((code == -3) || (code == -1)) {
      this.activity.lastErrorMessage = message;
    }
  }
}
