/*
 * Tests AudioplayerPlaylistManager by sending it save, load, expand and cancel intents, then
 * checking both the broadcasts it sends and the status it leaves behind. The receiver records each
 * broadcast as the last segment of its action, followed by its status extra. run() clears that
 * record, hands the intent to StartedServices.handle, and appends getStatus. handle runs the
 * intent on a new service instance and then idles the main looper so the local broadcasts arrive.
 * The current playlist is static state, so it is reset before each test. Load tests first save a
 * playlist into the app's private files. The cancel tests drive the service lifecycle by hand so
 * that CANCEL lands before or during the work.
 */
package com.brirenex.lguminangtrbruoffln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerPlaylistManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Turns a broadcast into one word plus an optional status, e.g. action prefix +
     * "broadcast.PLAYLIST_NOT_LOADED" with status STALE is recorded as "PLAYLIST_NOT_LOADED
     * STALE", and one without the extra as just "PLAYLIST_SAVED".
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_STATUS);
            broadcasts.add(action.substring(action.lastIndexOf('.') + 1) + (status == null ? "" : " " + status));
        }
    };

    @Before
    public void setUp() {
        // The current playlist is static, so it is cleared here to give each test no current
        // playlist unless the test sets one.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        // Only these five actions are recorded; a broadcast with any other action never reaches
        // the receiver and does not appear in the run() result.
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED",
                "PLAYLIST_NOT_LOADED", "ERROR"}) {
            filter.addAction(AudioplayerPlaylistManager.getPrefix() + "broadcast." + action);
        }
        // A broadcast only matches a filter that holds every category the intent carries, so
        // adding DEFAULT lets intents that carry it still be recorded.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with the local manager only, and unregistered in tearDown, so receivers from
        // earlier tests do not record into a later test's list.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /**
     * Explicit intent naming the service class, which StartedServices.handle needs to find the
     * class; a null filename is used to reach the error paths.
     */
    private Intent intent(String action, String filename) {
        Intent intent = new Intent(action, null, app, AudioplayerPlaylistManager.class);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
        return intent;
    }

    /** Runs the intent and returns the broadcasts it sent and the status it left. */
    private String run(Intent intent) {
        broadcasts.clear();
        StartedServices.handle(intent);
        // Gives results in the form "[broadcasts] STATUS", such as "[PLAYLIST_SAVED] SAVED", so
        // each assertion checks what was sent and what was kept in one string.
        return broadcasts + " " + AudioplayerPlaylistManager.getStatus(app);
    }

    private static Playlist tagged() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "Title");
        expander.genre = "Jazz";
        expander.author = "Someone";
        return expander.expand(new String[] {"a.mp3", "b.ogg"}, new String[] {"A", "B"},
                new String[] {"first", null}, new String[] {"audio/mpeg", "audio/ogg"}).build();
    }

    @Test
    public void saveWritesWhatLoadReadsBack() {
        AudioplayerPlaylistManager.setCurrentPlaylist(tagged());
        // A null filename fails the save but leaves the current playlist in place, which is why
        // the next save with "p" can still succeed.
        assertEquals("[ERROR ERROR_SAVING] ERROR_SAVING", run(intent(AudioplayerPlaylistManager.ACTION_SAVE, null)));
        assertEquals("[PLAYLIST_SAVED] SAVED", run(intent(AudioplayerPlaylistManager.ACTION_SAVE, "p")));

        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        assertEquals("[PLAYLIST_LOADED] FRESH", run(intent(AudioplayerPlaylistManager.ACTION_LOAD, "p")));
        Playlist loaded = AudioplayerPlaylistManager.getCurrentPlaylist();
        // Fields that were never set come back as null, not as empty strings.
        assertArrayEquals(new String[] {"id", "Title", null, "Jazz", "Someone", null},
                new String[] {loaded.id, loaded.title, loaded.description, loaded.genre, loaded.author, loaded.copyright});
        assertEquals(2, loaded.tracks.size());
        Playlist.Track b = loaded.tracks.get(1);
        assertArrayEquals(new String[] {"b.ogg", "B", null, "audio/ogg"},
                new String[] {b.file, b.title, b.description, b.type});
    }

    @Test
    public void loadRefusesAPlaylistOlderThanTheMaxAge() throws InterruptedException {
        AudioplayerPlaylistManager.setCurrentPlaylist(tagged());
        run(intent(AudioplayerPlaylistManager.ACTION_SAVE, "p"));
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        // The pause makes the saved file at least 5 ms old, so with a max age of 2 ms the load
        // sees age 5 > 2 and refuses it as STALE.
        Thread.sleep(5);

        Intent load = intent(AudioplayerPlaylistManager.ACTION_LOAD, "p");
        load.putExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 2L);
        assertEquals("[PLAYLIST_NOT_LOADED STALE] STALE", run(load));
        // A refused load leaves no current playlist.
        assertNull(AudioplayerPlaylistManager.getCurrentPlaylist());
        // The activity's load intent accepts any age.
        assertEquals("[PLAYLIST_LOADED] FRESH", run(AudioplayerPlaylistManager.createLoadIntent(app, "p")));
    }

    @Test
    public void loadWithoutAPlaylistFile() throws IOException {
        // A missing file is reported as NOT_LOADED with NOT_FOUND, while a null filename gives an
        // ERROR broadcast instead.
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND] NOT_FOUND",
                run(intent(AudioplayerPlaylistManager.ACTION_LOAD, "missing")));
        assertEquals("[ERROR ERROR_LOADING] ERROR_LOADING", run(intent(AudioplayerPlaylistManager.ACTION_LOAD, null)));

        // openFileOutput writes into the app's private files, which is where the load reads its
        // playlist from.
        try (FileOutputStream out = app.openFileOutput("other", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        // A file in another format fails the loader: an error, no longer loading.
        assertEquals("[PLAYLIST_NOT_LOADED ERROR_LOADING] ERROR_LOADING",
                run(intent(AudioplayerPlaylistManager.ACTION_LOAD, "other")));
        assertNull(AudioplayerPlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void expandNeedsACurrentPlaylist() {
        // Expanding with no current playlist is an error, whatever the filename.
        assertEquals("[ERROR ERROR_EXPANDING] ERROR_EXPANDING",
                run(intent(AudioplayerPlaylistManager.ACTION_EXPAND, "p")));
    }

    /**
     * The three tracks expected after expanding come from these four array resources, passed by
     * id.
     */
    private Intent expandIntent() {
        Intent expand = intent(AudioplayerPlaylistManager.ACTION_EXPAND, "p");
        expand.putExtra(AudioplayerPlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        expand.putExtra(AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        expand.putExtra(AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        expand.putExtra(AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        return expand;
    }

    @Test
    public void expandHandsTheExpandedPlaylistToAudioService() throws ReflectiveOperationException {
        AudioplayerPlaylistManager.setCurrentPlaylist(new Playlist("id", "Title"));
        assertEquals("[PLAYLIST_EXPANDED] EXPANDED", run(expandIntent()));
        // AudioService keeps its queue in a private static field, so the test reads it by
        // reflection; assertSame shows the very object is handed over.
        Field queue = AudioService.class.getDeclaredField("queue");
        queue.setAccessible(true);
        assertSame(AudioplayerPlaylistManager.getCurrentPlaylist(), queue.get(null));
        assertEquals(3, AudioplayerPlaylistManager.getCurrentPlaylist().tracks.size());
    }

    @Test
    public void cancelBeforeExpandEndsCancelled() {
        AudioplayerPlaylistManager.setCurrentPlaylist(new Playlist("id", "Title"));
        Intent expand = expandIntent();
        // create() runs onCreate but not the worker, so CANCEL can be delivered to this same
        // instance before the expand is handled.
        ServiceController<AudioplayerPlaylistManager> controller =
                Robolectric.buildService(AudioplayerPlaylistManager.class, expand).create();
        controller.get().onStartCommand(intent(AudioplayerPlaylistManager.ACTION_CANCEL, null), 0, 1);
        // Cleared after the cancel so that only what the expand sends is counted.
        broadcasts.clear();
        controller.get().onHandleIntent(expand);
        controller.destroy();
        // Destroying the service and idling the main looper delivers the broadcasts the expand
        // posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ERROR CANCELLED_EXPANDING] CANCELLED_EXPANDING",
                broadcasts + " " + AudioplayerPlaylistManager.getStatus(app));
    }

    /** Receives a CANCEL, as Android would start it, as soon as it opens a file to read. */
    public static class CancelledWhileReading extends AudioplayerPlaylistManager {
        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            // The file is opened first, so the cancel arrives while a load is already under way
            // rather than before it.
            FileInputStream in = super.openFileInput(name);
            onStartCommand(new Intent(ACTION_CANCEL, null, this, AudioplayerPlaylistManager.class), 0, 2);
            return in;
        }
    }

    @Test
    public void cancelWhileLoading() {
        AudioplayerPlaylistManager.setCurrentPlaylist(tagged());
        run(intent(AudioplayerPlaylistManager.ACTION_SAVE, "p"));
        AudioplayerPlaylistManager.setCurrentPlaylist(null);

        broadcasts.clear();
        Intent load = intent(AudioplayerPlaylistManager.ACTION_LOAD, "p");
        // Built directly, because StartedServices.handle would build the class named in the
        // intent's component, which is the base AudioplayerPlaylistManager.
        ServiceController<CancelledWhileReading> controller =
                Robolectric.buildService(CancelledWhileReading.class, load).create();
        controller.get().onHandleIntent(load);
        controller.destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[ERROR CANCELLED_LOADING] CANCELLED_LOADING",
                broadcasts + " " + AudioplayerPlaylistManager.getStatus(app));
        // A cancelled load does not set a current playlist.
        assertNull(AudioplayerPlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void statusReadersReadTheStatusTheServiceKeeps() {
        // Before any status has been written, getStatus gives UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, AudioplayerPlaylistManager.getStatus(app));
        for (PlaylistStatus status : PlaylistStatus.values()) {
            // Writes each status name straight into the preferences file and key that the service
            // keeps, committing it so it is stored before the readers run.
            app.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager",
                    Context.MODE_PRIVATE).edit().putString("STATUS", status.name()).commit();
            boolean expanding = status == PlaylistStatus.EXPANDING;
            assertEquals(status, AudioplayerPlaylistManager.getStatus(app));
            // isLoading holds for LOADING and EXPANDING, isExpanding only for EXPANDING, and
            // isSavingOrExpanding for SAVING and EXPANDING; the status name labels any failing
            // case.
            assertEquals(status.name(), expanding || status == PlaylistStatus.LOADING, AudioplayerPlaylistManager.isLoading(app));
            assertEquals(status.name(), expanding, AudioplayerPlaylistManager.isExpanding(app));
            assertEquals(status.name(), expanding || status == PlaylistStatus.SAVING,
                    AudioplayerPlaylistManager.isSavingOrExpanding(app));
        }
    }
}
