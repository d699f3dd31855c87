package com.brirenex.lguminangtrbruoffln;

/**
 * Load callback bound to one item. Results are forwarded to the outer object together with that
 * item.
 */
final class Audioplayer_1597113652_2d2bcf6d56$16 implements ItemLoader.LoadCallback {

    final Audioplayer_1597113652_2d2bcf6d56 outer;
    final AudioItem item;

    Audioplayer_1597113652_2d2bcf6d56$16(Audioplayer_1597113652_2d2bcf6d56 outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1597113652_2d2bcf6d56.playLoadedFile(outer, item, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message as the outer error message; other codes are
        // ignored.
        if (code == -3 || code == -1) {
            outer.errorMessage = message;
        }
    }
}
