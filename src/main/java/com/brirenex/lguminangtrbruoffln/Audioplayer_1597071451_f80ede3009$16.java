/*
 * Forwards the result of loading one AudioItem to playLoadedFile, along with the owner and the
 * item.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071451_f80ede3009$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597071451_f80ede3009 owner;
    final AudioItem item;

    Audioplayer_1597071451_f80ede3009$16(
            Audioplayer_1597071451_f80ede3009 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1597071451_f80ede3009.playLoadedFile(owner, item, loadResult);
    }

    @Override
    public final void onError(String statusText, int statusCode) {
        // Only status codes -3 and -1 store their text in owner.errorMessage. Any other code is
        // ignored.
        if (statusCode == -3 || statusCode == -1) {
            owner.errorMessage = statusText;
        }
    }
}
