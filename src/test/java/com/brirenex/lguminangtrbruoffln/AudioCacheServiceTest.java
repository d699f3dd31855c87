/*
 * Drives AudioCacheService through the AudioCacheApi its binder returns, with downloads served by
 * a loopback HTTP server. It checks the in-memory items, the saved cache files, the recorded local
 * broadcasts and the foreground notification. setUp mounts storage, makes AsyncTask work run
 * inline, starts a server that answers any path with BODY, and registers a receiver that keeps the
 * last part of each broadcast action. It then creates and binds the service. Requests that start
 * further services are followed by StartedServices.run before assertions. The /slow path holds
 * back its second half until release opens, so a download can be cancelled mid-transfer.
 */
package com.brirenex.lguminangtrbruoffln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** AudioCacheService bound as the app binds it; the test runs each service it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final byte[] BODY = "ID3 an audio track".getBytes();

    /**
     * The server counts this down once the first half of a /slow answer has been flushed, so the
     * cancelling step knows bytes have already arrived.
     */
    private final CountDownLatch halfSent = new CountDownLatch(1);
    /**
     * The /slow handler waits on this before sending the rest. tearDown also counts it down, so a
     * handler still waiting does not hold its thread for the full timeout.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Holds action suffixes in arrival order. Steps that compare the exact list clear it first, so
     * broadcasts from earlier steps do not count.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private HttpServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheApi api;
    private BroadcastReceiver receiver;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs AsyncTask background work on the calling thread, so it has finished by the time the
        // call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free loopback port, which url reads back; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each exchange its own thread, so a /slow handler blocked on release
        // does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .html are answered as HTML and everything else as audio/mpeg. The
            // HTML case is the one expected to end a download in ERROR.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // For /slow, the declared length is twice what is sent before the wait: BODY is 18
            // bytes, so 36 are announced and 18 are delivered until release opens.
            exchange.sendResponseHeaders(200, path.startsWith("/slow") ? 2 * BODY.length : BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
                if (path.startsWith("/slow")) {
                    // Flushing pushes the first 18 bytes to the client before halfSent signals
                    // that they were sent.
                    out.flush();
                    halfSent.countDown();
                    // The 5-second bound lets the exchange finish even if release is never counted
                    // down; the second half is written either way.
                    release.await(5, TimeUnit.SECONDS);
                    out.write(BODY);
                }
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so the interrupt is wrapped in an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        });
        server.start();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The greedy pattern removes everything up to the last dot, so
                // ".../AudioCache.broadcast.DOWNLOADED" is recorded as "DOWNLOADED".
                events.add(intent.getAction().replaceFirst(".*\\.", ""));
            }
        };
        IntentFilter filter = new IntentFilter();
        // A filter matches only intents whose every category it lists, so the default category is
        // added in case broadcasts carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only these seven actions are recorded; any other broadcast from the service is ignored.
        for (String action : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR"})
            filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCache.broadcast." + action);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // create runs onCreate only. The API is taken from the binder that onBind returns, the
        // same route a bound client uses.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        api = ((LocalBinder<AudioCacheApi>) controller.get().onBind(new Intent(app, AudioCacheService.class))).getService();
    }

    @After
    public void tearDown() {
        // Unregistering first keeps broadcasts sent during shutdown out of events. The service is
        // destroyed before release opens, and the server stops last with no delay.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.destroy();
        release.countDown();
        server.stop(0);
    }

    private String url(String name) {
        // Built from the address and port the server actually bound, since the port is picked at
        // start.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + name;
    }

    private CacheItem savedItem(String cacheFile, String key) throws Exception {
        // Reads the cache file from disk, so the checks see what the service wrote rather than its
        // in-memory map.
        return AudioCacheLoader.read(app, cacheFile).getItem(key);
    }

    @Test
    public void downloadEndsDownloadedKeptAndSavedThenIsAlreadyInCache() throws Exception {
        // Names the current cache "dl", the file name that savedItem reads the result back from.
        api.switchCache("dl");
        StartedServices.run();
        assertTrue(api.startDownload(url("track.mp3"), false, false, null));
        StartedServices.run();
        String path = api.getItemPath(url("track.mp3"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
        assertTrue(path.startsWith(api.getCacheDirectory()));
        CacheItem saved = savedItem("dl", url("track.mp3"));
        assertEquals(CacheItem.Status.DOWNLOADED, saved.status);
        assertTrue(saved.keep);
        assertEquals(path, saved.path);
        assertTrue(events.containsAll(List.of("DOWNLOADING", "DOWNLOADED", "SAVED")));
        // Once the download has finished and been saved, the service must have left the foreground
        // state.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        events.clear();
        // A second request for a URL that is already downloaded broadcasts only ALREADY_IN_CACHE,
        // and the item then reads READY.
        assertTrue(api.startDownload(url("track.mp3"), false, false, null));
        StartedServices.run();
        assertEquals(List.of("ALREADY_IN_CACHE"), events);
        assertEquals(CacheItem.Status.READY, api.getCacheItem(url("track.mp3")).status);

        // A download started after the already-cached answer must still complete and leave the
        // foreground again.
        api.startDownload(url("next.mp3"), false, false, null);
        StartedServices.run();
        assertEquals(CacheItem.Status.DOWNLOADED, savedItem("dl", url("next.mp3")).status);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void htmlAnswerEndsInErrorAndNoStorageStartsNothing() throws Exception {
        api.switchCache("ns");
        StartedServices.run();
        assertTrue(api.startDownload(url("page.html"), false, false, null));
        StartedServices.run();
        // The HTML answer ends the item in ERROR and leaves behind neither a final nor a temporary
        // file.
        assertEquals(CacheItem.Status.ERROR, api.getCacheItem(url("page.html")).status);
        assertTrue(events.contains("ERROR"));
        assertFalse(new File(api.getItemPath(url("page.html"))).exists());
        assertFalse(new File(api.getItemTempPath(url("page.html"))).exists());

        // With storage removed, downloadFile refuses and starts no service at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(api.downloadFile(url("other.mp3")));
        assertNull(shadowOf(app).getNextStartedService());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(api.downloadFile(url("other.mp3")));
        StartedServices.run();
        assertEquals(CacheItem.Status.DOWNLOADED, savedItem("ns", url("other.mp3")).status);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // After a successful download, no download notification may remain posted.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void cancelStopsRunningDownloadAndLowersCount() throws Exception {
        assertTrue(api.startDownload(url("slow.mp3"), false, false, null));
        // The download intent is taken out by hand, not through StartedServices.run, so its
        // blocking work can run on a separate thread while cancellation happens here.
        Intent download = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        // Cancels only after the first 18 bytes have gone out, so the download is caught in the
        // middle.
        assertTrue(halfSent.await(5, TimeUnit.SECONDS));
        api.cancelDownload(url("slow.mp3"));
        // The cancel request arrives as another service intent. Passing it to the running
        // downloader's onStartCommand with start id 2 delivers it while onHandleIntent is still
        // blocked.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Lets the server send the rest so the worker can leave its read; join waits at most 5
        // seconds.
        release.countDown();
        worker.join(5000);
        // Runs what was posted to the main looper, so the cancelled state is in place before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheItem.Status.CANCELLED, api.getCacheItem(url("slow.mp3")).status);
        assertFalse(new File(api.getItemTempPath(url("slow.mp3"))).exists());
        assertFalse(new File(api.getItemPath(url("slow.mp3"))).exists());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void deletingCachedFileDeletesItAndBroadcastsDeleted() throws Exception {
        api.startDownload(url("track.mp3"), false, false, null);
        StartedServices.run();
        File file = new File(api.getItemPath(url("track.mp3")));
        assertTrue(file.exists());
        events.clear();
        assertTrue(api.deleteCachedFile(url("track.mp3")));
        // Idling the main looper delivers the DELETED broadcast; events must then hold exactly
        // that one action.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(List.of("DELETED"), events);
        assertFalse(api.getCacheItem(url("track.mp3")).keep);
    }

    @Test
    public void switchingSavesOldCacheAndLoadsNewOne() throws Exception {
        // A map holding one entry for b.mp3 is written as cache file sw-new before the service
        // switches to it. No status listener is attached.
        AudioCacheMap stored = new AudioCacheMap(8, null);
        stored.setPath("http://host/b.mp3", "/files/b.mp3");
        AudioCacheSaver.write(app, "sw-new", stored);
        api.switchCache("sw-old");
        StartedServices.run();
        api.setItemState("http://host/a.mp3", CacheItem.Status.QUEUED);
        // Switching away must save sw-old with the QUEUED item and load sw-new, whose items then
        // replace the old ones in memory.
        api.switchCache("sw-new");
        StartedServices.run();
        assertEquals(CacheItem.Status.QUEUED, savedItem("sw-old", "http://host/a.mp3").status);
        assertEquals("/files/b.mp3", api.getItemPath("http://host/b.mp3"));
        assertFalse(api.isItemLoaded("http://host/a.mp3"));
        assertTrue(events.containsAll(List.of("SAVED", "LOADED")));

        // Switches queue up without running in between. After the last switch to sw-next, a
        // LOAD_CACHE command sent straight to the service with start id 1 must still produce
        // LOADED.
        AudioCacheSaver.write(app, "sw-next", stored);
        api.switchCache("sw-next");
        api.switchCache("sw-new");
        StartedServices.run();
        api.switchCache("sw-next");
        events.clear();
        controller.withIntent(new Intent("com.brirenex.lguminangtrbruoffln.AudioCache.action.LOAD_CACHE")).startCommand(0, 1);
        StartedServices.run();
        assertTrue(events.contains("LOADED"));
    }

    @Test
    public void finishedDownloadOfFormerCacheIsRecordedInItsFile() throws Exception {
        api.switchCache("up-1");
        StartedServices.run();
        api.startDownload(url("track.mp3"), false, false, null);
        // The download is queued under up-1, and the switch to up-2 happens before it runs. Its
        // result must still be written to up-1's file and stay out of the now-current map.
        api.switchCache("up-2");
        StartedServices.run();
        CacheItem recorded = savedItem("up-1", url("track.mp3"));
        assertEquals(CacheItem.Status.DOWNLOADED, recorded.status);
        assertTrue(new File(recorded.path).exists());
        assertFalse(api.isItemLoaded(url("track.mp3")));
        assertTrue(events.contains("DOWNLOADED"));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        // An HTML download that will fail is queued before switching back to up-1. Even so, the
        // error path must stop the foreground state and clear the notification.
        api.startDownload(url("page.html"), false, false, null);
        api.switchCache("up-1");
        StartedServices.run();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void mergeAndDeleteFoldsOtherCacheInAndMarksMissingOneNotFound() throws Exception {
        AudioCacheMap other = new AudioCacheMap(8, null);
        other.setPath("http://host/c.mp3", "/files/c.mp3");
        AudioCacheSaver.write(app, "mg-other", other);
        api.switchCache("mg-current");
        StartedServices.run();
        // mg-other is merged into the current cache and its file deleted. mg-missing has no file.
        api.mergeAndDeleteCache("mg-other");
        api.mergeAndDeleteCache("mg-missing");
        StartedServices.run();
        assertEquals("/files/c.mp3", api.getItemPath("http://host/c.mp3"));
        assertFalse(app.getFileStreamPath("mg-other").exists());
        // Once mg-missing was found absent, a second request for it starts no service.
        api.mergeAndDeleteCache("mg-missing");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void saveCacheOnlyIfChangedSavesOnlyAfterChange() throws Exception {
        api.switchCache("oc");
        StartedServices.run();
        // With ONLY_IF_CHANGED set, a save is requested only when the cache changed since it was
        // loaded or last saved.
        Intent save = new Intent("com.brirenex.lguminangtrbruoffln.AudioCache.action.SAVE_CACHE")
            .putExtra("com.brirenex.lguminangtrbruoffln.extra.ONLY_IF_CHANGED", true);
        controller.withIntent(save).startCommand(0, 1);
        // Right after loading, nothing has changed, so no save service is started.
        assertNull(shadowOf(app).getNextStartedService());
        api.setItemState("http://host/d.mp3", CacheItem.Status.QUEUED);
        controller.withIntent(save).startCommand(0, 2);
        StartedServices.run();
        assertTrue(events.contains("SAVED"));
        assertTrue(app.getFileStreamPath("oc").exists());
    }

    @Test
    public void entryFallingOutOfFullMapLosesItsFileUnlessKept() throws Exception {
        File kept = File.createTempFile("kept", ".mp3");
        File dropped = File.createTempFile("dropped", ".mp3");
        List<String> deleted = new ArrayList<>();
        // The first argument is 1. The listener records each key with the result it receives, so
        // "k2true" means k2 was reported with true.
        AudioCacheMap map = new AudioCacheMap(1, (key, path, result) -> deleted.add(key + result));
        // k1 is marked keep. Adding k2 pushes k1 out, and adding k3 pushes k2 out, so the listener
        // is called for k2 only and the kept file of k1 survives.
        map.setPath("k1", kept.getPath());
        map.setKeep("k1", true);
        map.setPath("k2", dropped.getPath());
        map.setPath("k3", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        assertFalse(dropped.exists());
        assertEquals(List.of("k2true"), deleted);
        assertFalse(map.isLoaded("k1") || map.isLoaded("k2"));
    }
}
