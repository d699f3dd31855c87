package com.brirenex.lguminangtrbruoffln;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app and prints what its screen shows: the titles of the playlist. The app's files
 * dir is kept in target/device/files between runs, as a device keeps its storage. Run it with
 * mvn -B -ntp -q test -Dtest=AudioplayerStart -Dsurefire.failIfNoSpecifiedTests=false
 * (the name keeps it out of the plain mvn test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerStart {

    private static final File STORAGE = new File("target/device/files");

    @Test
    public void start() throws IOException {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        copy(STORAGE, filesDir);

        StartedServices.bindAudioCache();
        AudioplayerActivity activity = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        StartedServices.run();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView playlistView = activity.findViewById(R.id.playlist);
        for (int i = 0; i < playlistView.getChildCount(); i++) {
            System.out.println(((TextView) playlistView.getChildAt(i)).getText());
        }
        System.out.println("(playlist status: " + AudioplayerPlaylistManager.getStatus(activity) + ")");

        STORAGE.mkdirs();
        copy(filesDir, STORAGE);
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
