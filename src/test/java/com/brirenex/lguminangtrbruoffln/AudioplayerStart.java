/*
 * The steps run in a set order. First the saved storage is copied in so the activity's load finds
 * the playlist kept from the last run. Then the two services are bound before the activity is
 * built, so its bindService calls connect to those instances. After setup, StartedServices.run
 * handles the intents the activity started. At the end the files dir is copied back so the next
 * run starts from this run's state.
 */
package com.brirenex.lguminangtrbruoffln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app and prints what its screen shows: the titles of the playlist. The app's files
 * dir is kept in target/device/files between runs, as a device keeps its storage. The tracks come
 * from the stand-in media server (stubs/mediaserver), started on loopback for the run; the setting
 * media_server_url points the app at it. -Dtap=N taps track N (from 1) and prints what plays;
 * -Dlongpress=N long-presses track N and prints what dialog 2 shows. Run it with
 * mvn -B -ntp -q test -Dtest=AudioplayerStart -Dsurefire.failIfNoSpecifiedTests=false -Dtap=1 -Dlongpress=1
 * (the name keeps it out of the plain mvn test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerStart {

    /**
     * Relative to the working directory the tests run from.
     */
    private static final File STORAGE = new File("target/device/files");

    @Test
    public void start() throws IOException {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // Must come before the activity is built, since its start loads the playlist from these
        // files.
        copy(STORAGE, filesDir);
        // The device's part: mounted storage, a worker that runs tasks as they come, and media
        // that the player can play.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once on the calling thread instead of waiting to be stepped.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports a 60000 ms duration and no preparation delay, so any file the
        // player is given counts as playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Port 0 lets the system choose a free port, which baseUrl then reports.
        MediaServer server = new MediaServer(new File("stubs/media"), 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AudioplayerActivity.MEDIA_SERVER_URL, server.baseUrl()).commit();
        System.out.println("(media server: " + server.baseUrl() + ")");

        StartedServices.bind(AudioCacheService.class);
        StartedServices.bind(AudioService.class);
        AudioplayerActivity activity = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        StartedServices.run();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView playlistView = activity.findViewById(R.id.playlist);
        // Only the children laid out on screen are printed, and each one is taken to be a
        // TextView.
        for (int i = 0; i < playlistView.getChildCount(); i++) {
            System.out.println(((TextView) playlistView.getChildAt(i)).getText());
        }
        System.out.println("(playlist status: " + AudioplayerPlaylistManager.getStatus(activity) + ")");

        // Integer.getInteger reads a system property; the default 0 skips the tap, and tap N uses
        // child and item N - 1.
        int tap = Integer.getInteger("tap", 0);
        if (tap > 0) {
            playlistView.getChildAt(tap - 1).performClick();
            StartedServices.run();
            AudioItem item = activity.items.get(tap - 1);
            String path = activity.audioCache.getItemPath(item.url);
            // It counts as playing only when the service plays and the player's data source is the
            // cache path of the tapped item.
            boolean playing = activity.audioService.isPlaying()
                    && shadowOf(activity.audioService.player).getDataSource().equals(DataSource.toDataSource(path));
            System.out.println(playing
                    ? "playing: " + item.title + " (" + path + ", " + new File(path).length() + " bytes from " + item.url + ")"
                    : "not playing: " + item.title + " (" + activity.errorMessage + ")");
        }
        int longPress = Integer.getInteger("longpress", 0);
        if (longPress > 0) {
            playlistView.getChildAt(longPress - 1).performLongClick();
            StartedServices.run();
            Dialog dialog = shadowOf(activity).getDialogById(2);
            // A missing dialog or a hidden one both print "track info not shown".
            if (dialog != null && dialog.isShowing()) {
                // names and ids are parallel arrays, read index by index.
                String[] names = {"title", "artist", "album", "genre", "comment", "url"};
                int[] ids = {R.id.info_title, R.id.info_artist, R.id.info_album, R.id.info_genre, R.id.info_comment, R.id.info_url};
                System.out.println("track info (dialog 2):");
                for (int i = 0; i < ids.length; i++) {
                    System.out.println("  " + names[i] + ": " + ((TextView) dialog.findViewById(ids[i])).getText());
                }
            } else {
                System.out.println("track info not shown");
            }
        }
        server.stop();

        // mkdirs makes the folder on the first run so the copy back has a target.
        STORAGE.mkdirs();
        copy(filesDir, STORAGE);
    }

    /**
     * Copies one level, replacing existing files; a source folder that does not exist gives null
     * from listFiles and copies nothing, which is the case on the first run.
     */
    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
