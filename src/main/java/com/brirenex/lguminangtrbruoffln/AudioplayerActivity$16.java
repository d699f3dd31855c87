package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$16 implements ItemLoader.LoadCallback {
    final AudioplayerActivity activity;
    final AudioItem val$item;

    AudioplayerActivity$16(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.val$item = audioItem;
    }

    @Override
    public final void onError(String str, int i) {
        // Codes -3 and -1 store the message on the activity. Code -2 and all other codes are
        // ignored.
        switch (i) {
            case -3:
                this.activity.errorMessage = str;
                return;
            case -2:
                return;
            case -1:
                this.activity.errorMessage = str;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        // This hands the loaded result, together with the item captured at creation, back to the
        // activity.
        AudioplayerActivity.access$3300(this.activity, this.val$item, loadResult);
    }
}
