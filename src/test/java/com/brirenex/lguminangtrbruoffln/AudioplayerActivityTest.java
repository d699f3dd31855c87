package com.brirenex.lguminangtrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {

    private static final List<String> BUNDLED = Arrays.asList("Morning Walk", "Harbour Lights", "Evening Rain");

    /** Starts the activity, runs the services it starts and returns the titles on its screen. */
    private static List<String> start(List<ActivityController<AudioplayerActivity>> started) {
        StartedServices.bindAudioCache();
        ActivityController<AudioplayerActivity> controller =
                Robolectric.buildActivity(AudioplayerActivity.class).setup();
        started.add(controller);
        StartedServices.run();
        RecyclerView playlistView = controller.get().findViewById(R.id.playlist);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < playlistView.getChildCount(); i++) {
            titles.add(((TextView) playlistView.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void firstStartExpandsAndSavesTheBundledPlaylistSecondStartLoadsIt() {
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        List<ActivityController<AudioplayerActivity>> started = new ArrayList<>();

        assertEquals(BUNDLED, start(started));
        AudioplayerActivity first = started.get(0).get();
        assertEquals(PlaylistStatus.SAVED, AudioplayerPlaylistManager.getStatus(first));
        assertTrue(new File(first.getFilesDir(), AudioplayerActivity.PLAYLIST_FILENAME).isFile());
        assertEquals("https://example.com/audio/morning-walk.mp3", first.items.get(0).url);
        started.get(0).destroy();

        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        assertEquals(BUNDLED, start(started));
        assertEquals(PlaylistStatus.FRESH, AudioplayerPlaylistManager.getStatus(first));
        started.get(1).destroy();
    }
}
