package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101475_1dbd754edb$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597101475_1dbd754edb this$0;
    final AudioItem val$a;

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1597101475_1dbd754edb.playLoadedFile(this$0, val$a, loadResult);
    }

    /**
     * Only error codes -3 and -1 are kept in lastError; all other codes are ignored.
     */
    @Override
    public final void onError(String s, int i) {
        if(i == -3 || i == -1)
            this$0.lastError = s;
    }

    Audioplayer_1597101475_1dbd754edb$16(Audioplayer_1597101475_1dbd754edb this$0, AudioItem audioitemx) {
        this.this$0 = this$0;
        val$a = audioitemx;
    }
}
