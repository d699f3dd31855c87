/*
 * Load callback for one item: a result is handed with the captured item to the outer object's
 * playLoadedFile, and an error stores its message only for codes -3 and -1.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072185_e5069eeccf$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597072185_e5069eeccf outer;
    final AudioItem item;

    Audioplayer_1597072185_e5069eeccf$16(Audioplayer_1597072185_e5069eeccf outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
        Audioplayer_1597072185_e5069eeccf.playLoadedFile(outer, item, loadResult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other code leaves errorMessage unchanged.
        if ((code == -3) || (code == -1))
            outer.errorMessage = message;
    }
}
