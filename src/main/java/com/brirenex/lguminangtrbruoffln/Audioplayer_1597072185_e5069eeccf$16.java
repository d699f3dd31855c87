package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072185_e5069eeccf$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597072185_e5069eeccf outer;
    final AudioItem item;

    Audioplayer_1597072185_e5069eeccf$16(Audioplayer_1597072185_e5069eeccf param1, AudioItem paramAudioItem) {
        outer = param1;
        item = paramAudioItem;
    }

    @Override
    public final void onResult(LoadResult paramLoadResult)
    {
        // Hands the result to the outer player for the same item that started the fetch.
        Audioplayer_1597072185_e5069eeccf.playLoadedFile(outer, item, paramLoadResult);
    }

    @Override
    public final void onError(String paramString, int paramInt)
    {
        // Only status codes -3 and -1 store the message; every other code is ignored.
        if ((paramInt == -3) || (paramInt == -1))
            outer.errorMessage = paramString;
    }
}
