/*
 * Runs AudioplayerActivity with the files in stubs/media served by a MediaServer on a free local
 * port, and with the cache and audio services bound as the app binds them. It checks the playlist,
 * playback, download errors and the track info dialog. setUp mounts storage, runs AsyncTask work
 * inline, gives every media source a 1000 ms duration with no preparation delay, clears the shared
 * current playlist and stores the server URL as a preference. tearDown destroys every activity and
 * service in started and bound, then stops the server.
 */
package com.brirenex.lguminangtrbruoffln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The activity started as the app starts it, with the bundled tracks on a loopback media server. */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {

    /**
     * The titles the playlist view must show, in this order, after the bundled playlist is
     * expanded.
     */
    private static final List<String> BUNDLED = Arrays.asList("Morning Walk", "Harbour Lights", "Evening Rain");
    /**
     * Relative to the working directory. Downloaded files are compared byte for byte with the
     * files here.
     */
    private static final File MEDIA = new File("stubs/media");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<AudioplayerActivity>> started = new ArrayList<>();
    private final List<ServiceController<?>> bound = new ArrayList<>();
    private MediaServer server;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The current playlist is static, so clearing it keeps one case from seeing the list
        // loaded by another.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        server = new MediaServer(MEDIA, 0);
        setMediaServer(server.baseUrl());
    }

    @After
    public void tearDown() {
        for (ActivityController<AudioplayerActivity> controller : started) {
            controller.destroy();
        }
        for (ServiceController<?> controller : bound) {
            controller.destroy();
        }
        server.stop();
    }

    private void setMediaServer(String url) {
        // commit writes synchronously, so the activity finds the URL when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AudioplayerActivity.MEDIA_SERVER_URL, url).commit();
    }

    /** Starts the activity and runs the services it starts. */
    private AudioplayerActivity start() {
        // Binds fresh services for every start, which tearDown later destroys together with the
        // activity.
        bound.add(StartedServices.bind(AudioCacheService.class));
        bound.add(StartedServices.bind(AudioService.class));
        started.add(Robolectric.buildActivity(AudioplayerActivity.class).setup());
        StartedServices.run();
        return started.get(started.size() - 1).get();
    }

    private static List<String> titles(AudioplayerActivity activity) {
        RecyclerView playlistView = activity.findViewById(R.id.playlist);
        List<String> titles = new ArrayList<>();
        // Reads only the rows currently laid out, which covers all three bundled tracks.
        for (int i = 0; i < playlistView.getChildCount(); i++) {
            titles.add(((TextView) playlistView.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static void tap(AudioplayerActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.playlist)).getChildAt(position).performClick();
        StartedServices.run();
    }

    /**
     * Long-presses the track and returns the fields that dialog 2 then shows (none when it is not
     * shown). Robolectric's removeDialog forgets a dialog without dismissing it.
     */
    private static List<String> longPress(AudioplayerActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.playlist)).getChildAt(position).performLongClick();
        StartedServices.run();
        // A long press must never create dialog 3.
        assertNull(shadowOf(activity).getDialogById(3));
        Dialog dialog = shadowOf(activity).getDialogById(2);
        List<String> fields = new ArrayList<>();
        for (int id : new int[] {R.id.info_title, R.id.info_artist, R.id.info_album, R.id.info_genre,
                R.id.info_comment, R.id.info_url}) {
            // A dialog that was created but is not showing yields no fields, so the result stays
            // empty. The fields come in order: title, artist, album, genre, comment, url.
            if (dialog != null && dialog.isShowing()) {
                fields.add(((TextView) dialog.findViewById(id)).getText().toString());
            }
        }
        return fields;
    }

    private String url(String file) {
        return server.baseUrl() + "/" + file;
    }

    private static void assertPlaying(AudioplayerActivity activity, String path) {
        assertTrue(activity.audioService.isPlaying());
        // The player's source must be the cached file path, not the remote URL.
        assertEquals(DataSource.toDataSource(path), shadowOf(activity.audioService.player).getDataSource());
        assertEquals("Pause", ((Button) activity.findViewById(R.id.play_pause)).getText().toString());
    }

    @Test
    public void firstStartExpandsAndSavesTheBundledPlaylistSecondStartLoadsIt() {
        AudioplayerActivity first = start();
        assertEquals(BUNDLED, titles(first));
        // The first start finds no saved playlist, so it expands the bundled one and saves it to
        // PLAYLIST_FILENAME. Item URLs are built from the server base URL.
        assertEquals(PlaylistStatus.SAVED, AudioplayerPlaylistManager.getStatus(first));
        assertTrue(new File(first.getFilesDir(), AudioplayerActivity.PLAYLIST_FILENAME).isFile());
        assertEquals(url("morning-walk.mp3"), first.items.get(0).url);
        // Removed from started so tearDown does not destroy it a second time.
        started.remove(0).destroy();

        // With the shared playlist cleared, the second start must load the file saved a moment ago
        // and report FRESH.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        assertEquals(BUNDLED, titles(start()));
        assertEquals(PlaylistStatus.FRESH, AudioplayerPlaylistManager.getStatus(first));
    }

    @Test
    public void tapOnUncachedTrackDownloadsAndPlaysIt() throws IOException {
        AudioplayerActivity activity = start();
        tap(activity, 0);
        String path = activity.audioCache.getItemPath(url("morning-walk.mp3"));
        // The cached copy must match the served file exactly, and playback must come from that
        // copy.
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "morning-walk.mp3").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertPlaying(activity, path);
    }

    @Test
    public void tapOnCachedTrackPlaysWithoutDownloadAndPlayPausePausesAndResumes() {
        AudioplayerActivity activity = start();
        tap(activity, 1);
        Button playPause = activity.findViewById(R.id.play_pause);
        playPause.performClick();
        assertFalse(activity.audioService.isPlaying());
        assertEquals("Play", playPause.getText().toString());

        ((RecyclerView) activity.findViewById(R.id.playlist)).getChildAt(1).performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        assertPlaying(activity, activity.audioCache.getItemPath(url("harbour-lights.mp3")));
        playPause.performClick();
        playPause.performClick();
        assertTrue(activity.audioService.isPlaying());
    }

    @Test
    public void downloadErrorKeepsTheMessageAndPlaysNothing() {
        // Points every track URL under /missing, so each request gets a 404. The error text is
        // kept verbatim, no player is created and Play/Pause stays disabled.
        setMediaServer(server.baseUrl() + "/missing");
        AudioplayerActivity activity = start();
        tap(activity, 0);
        assertEquals("HTTP 404 Not Found", activity.errorMessage);
        assertNull(activity.audioService.player);
        assertFalse(activity.findViewById(R.id.play_pause).isEnabled());
    }

    @Test
    public void longPressOnCachedTrackShowsTheTagsOfItsFile() {
        AudioplayerActivity activity = start();
        tap(activity, 1);
        // These values come from the tag of the downloaded file; Instrumental is entry 33 of
        // TrackInfo's genre table. The comment field stays empty.
        assertEquals(Arrays.asList("Harbour Lights", "The Quay Trio", "Tides", "Instrumental", "",
                url("harbour-lights.mp3")), longPress(activity, 1));
    }

    @Test
    public void longPressOnUncachedTrackShowsTheItemOnly() {
        // Without a cached file, only the item's own title and URL are filled.
        assertEquals(Arrays.asList("Evening Rain", "", "", "", "", url("evening-rain.mp3")), longPress(start(), 2));
    }

    @Test
    public void longPressOnFileWithoutTagShowsEmptyTags() throws IOException {
        AudioplayerActivity activity = start();
        tap(activity, 0);
        // Overwriting the cached file with 512 zero bytes removes the tag marker, so only the
        // item's title and URL remain.
        Files.write(new File(activity.audioCache.getItemPath(url("morning-walk.mp3"))).toPath(), new byte[512]);
        assertEquals(Arrays.asList("Morning Walk", "", "", "", "", url("morning-walk.mp3")), longPress(activity, 0));
    }

    @Test
    public void longPressWhenTheReadFailsShowsTheToast() {
        AudioplayerActivity activity = start();
        tap(activity, 0);
        File file = new File(activity.audioCache.getItemPath(url("morning-walk.mp3")));
        // Replacing the file with a directory makes reading the tag throw. No dialog fields are
        // shown and the toast reports the failure instead.
        assertTrue(file.delete() && file.mkdir());
        assertEquals(Arrays.asList(), longPress(activity, 0));
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
    }
}
