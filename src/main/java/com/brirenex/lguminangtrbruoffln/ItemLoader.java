/*
 * Gets a local file for an AudioItem's URL through an AudioCacheApi. It takes the file straight
 * from the cache when present, or starts a download and listens on LocalBroadcastManager for the
 * AudioCache broadcasts that decide the outcome. Each load that starts a download registers its
 * own DownloadReceiver, and the receiver unregisters itself when it reports.
 */
package com.brirenex.lguminangtrbruoffln;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/** Loads an {@link AudioItem}'s track and reports a {@link LoadResult} or an error. */
final class ItemLoader {

    /**
     * Prefix of the AudioCache broadcast actions. load appends the action names to it.
     */
    private static final String BROADCAST = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.";

    private static final String EXTRA = "com.brirenex.lguminangtrbruoffln.extra.";

    /** Receives the result of a load, or an error message with its code (-1, -2 or -3). */
    interface LoadCallback {

        void onResult(LoadResult loadResult);

        void onError(String message, int code);
    }

    private ItemLoader() {
    }

    /** The track's file in the download cache, or null while the cache holds none. */
    static File cachedFile(AudioCacheApi audioCache, String url) {
        // The cache may still list a path whose file is gone, so the file's existence is checked
        // as well.
        final File file = audioCache.containsItem(url) ? new File(audioCache.getItemPath(url)) : null;
        return file != null && file.exists() ? file : null;
    }

    /**
     * Reports the item's cached file, or has the cache download it and reports the file it brings:
     * -1 when the download fails, -2 when it is cancelled, -3 when there is no storage for it.
     * Called on the main thread, where the callback runs too.
     */
    static void load(Context context, AudioCacheApi audioCache, AudioItem item, LoadCallback callback) {
        final File file = cachedFile(audioCache, item.url);
        if (file != null) {
            callback.onResult(new LoadResult(file));
            return;
        }
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before the download starts, so broadcasts that follow the
        // start reach it.
        final DownloadReceiver receiver = new DownloadReceiver(broadcastManager, item.url, callback);
        final IntentFilter filter = new IntentFilter();
        // The receiver treats DOWNLOADED and ALREADY_IN_CACHE alike, as success for a matching
        // FROM_URI.
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "STATUS_CHANGE", "ERROR"}) {
            filter.addAction(BROADCAST + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(receiver, filter);
        // False means no download started. The receiver is removed, and storage availability picks
        // code -1 or -3.
        if (!audioCache.startDownload(item.url, false, false, null)) {
            broadcastManager.unregisterReceiver(receiver);
            if (Storage.isAvailable()) {
                callback.onError("Unable to download " + item.url, -1);
            } else {
                callback.onError("No storage for " + item.url, -3);
            }
        }
    }

    /** Waits for the outcome of one download and reports it once. */
    private static final class DownloadReceiver extends BroadcastReceiver {
        private final LocalBroadcastManager broadcastManager;
        private final String url;
        private final LoadCallback callback;

        /** Set when the download failed: the ERROR broadcast that follows carries the message. */
        private boolean failed;

        DownloadReceiver(LocalBroadcastManager broadcastManager, String url, LoadCallback callback) {
            this.broadcastManager = broadcastManager;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // ERROR is acted on only after a STATUS_CHANGE reported ERROR for this URL. Its FILE
            // extra is then passed on as the message, with code -1.
            if ((BROADCAST + "ERROR").equals(action)) {
                if (failed) {
                    broadcastManager.unregisterReceiver(this);
                    callback.onError(intent.getStringExtra(EXTRA + "FILE"), -1);
                }
            } else if ((BROADCAST + "STATUS_CHANGE").equals(action)) {
                // STATUS_CHANGE names its URL in FILE and its status as a CacheItem.Status name.
                // Statuses other than ERROR and CANCELLED are ignored.
                if (url.equals(intent.getStringExtra(EXTRA + "FILE"))) {
                    final String status = intent.getStringExtra(EXTRA + "STATUS");
                    if (CacheItem.Status.ERROR.name().equals(status)) {
                        failed = true;
                    } else if (CacheItem.Status.CANCELLED.name().equals(status)) {
                        // Unregistering before each callback means the receiver reports at most
                        // once.
                        broadcastManager.unregisterReceiver(this);
                        callback.onError("Download cancelled: " + url, -2);
                    }
                }
            } else if (url.equals(intent.getStringExtra(EXTRA + "FROM_URI"))) {
                broadcastManager.unregisterReceiver(this);
                callback.onResult(new LoadResult(new File(intent.getStringExtra(EXTRA + "TO_PATH"))));
            }
        }
    }
}
