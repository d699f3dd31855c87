/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A load reads a playlist file, rejects it if it is
 * older than the requested age, and on success makes it the static current playlist. An expand
 * builds a larger playlist from four string-array resources on top of the current playlist, and
 * may then save it. A save writes the current playlist to a file. Each step records a status in a
 * field and in private shared preferences, and a cancel intent is acted on in onStartCommand,
 * ahead of the queue.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Callers build intents with the ACTION names and EXTRA keys below, and receivers register for the
 * BROADCAST names.
 */
public class Audioplayer_1597069929_02128aea15_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.action.CANCEL";
    static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.broadcast.ERROR";
    static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int. It is used when a load
     * intent carries no max-age extra.
     */
    static final int DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Static so it outlives any one service instance. It is set by successful load and expand
     * broadcasts and by setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set only by a cancel intent on the main thread and read on the worker thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last status written to preferences; error and not-loaded broadcasts copy its
     * name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the running load or save, so that a cancel or onDestroy on another
     * thread can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Holds the expander of the latest expand for the same purpose; load results also check it for
     * cancellation.
     */
    private volatile Playlist.PlaylistExpander builder;

    public Audioplayer_1597069929_02128aea15_PlaylistManager() {
        super("Audioplayer_1597069929_02128aea15_PlaylistManager");
    }

    /**
     * Max age 0 makes loadPlaylist skip the age check, so a file named here loads however old it
     * is. Without this extra, onHandleIntent would apply the one-day default.
     */
    static Intent createLoadIntent(Context context, String newPlaylistFile) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597069929_02128aea15_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, newPlaylistFile);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing or unreadable, or when the header read was
     * cancelled or failed. A cancelled header sets no status here, so the status stays LOADING; a
     * failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
        Playlist playlist = null;
        PlaylistStatus newStatus;

        // Stored in the field before reading, so a cancel that arrives mid-read can mark this
        // loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from the moment the load began.
                long now = System.currentTimeMillis();

                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: now = 1,000,000 and a stored timestamp of 400,000 give an age of
                    // 600,000 ms, which any max of 600,000 or more accepts. A timestamp later than
                    // now gives a negative age and counts as stale.
                    long playlistAge = (now - loader.timestamp);

                    if (maxPlaylistAgeMillisecs > 0) {
                        /* Only evaluate the playlist age if needed */
                        if (playlistAge < 0 || playlistAge > maxPlaylistAgeMillisecs) {
                            /* Either the timestamp was corrupted or the playlist is too old */
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }

                    // The full playlist is built only after the age check passes. The audio
                    // service is told before the caller's broadcast goes out.
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // A missing file is recorded as NOT_FOUND rather than ERROR_LOADING, so the
                // not-loaded broadcast can tell the two apart.
                newStatus = PlaylistStatus.NOT_FOUND;
                setStatus(newStatus);
            }
            catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(newStatus);
            }
        }

        return playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents reach this method one after another on the worker thread, so load, expand and
        // save never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist;

            if (ACTION_LOAD.equals(action)) {
                // Published before any work, so isLoading and readStatus in other components see
                // the load as in progress.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives the one-day default; the 0 from createLoadIntent turns the
                // age check off.
                long maxPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);

                if (filename != null && !("".equals(filename))) {
                    playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);

                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING,
                    // even if a playlist was read. The builder field checked here is the one set
                    // by an expand handled earlier in this instance.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (builder == null || !builder.isCancelled())) {
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        }
                        else {
                            broadcastNotLoaded(filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                Resources res = null;
                boolean saveAfterExpanding = false;

                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a playlist already made current by a load or by
                // setCurrentPlaylist; without one it fails and sends no playlist id.
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    // The four ids must name string-array resources; an absent extra reads as 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Example: a filename of "" with the flag true gives false. A null filename
                    // passes this test, and savePlaylist later rejects it with ERROR_SAVING.
                    saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before expansion starts skips building entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        playlist = null;
                        return;
                    }
                    else if (currentPlaylist != null && (res = getResources()) != null) {
                        // The new expander replaces any earlier one in the field, so a cancel from
                        // now on reaches this expansion.
                        this.builder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (builder != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);

                            // Copying these fields from the current playlist carries its metadata,
                            // extras, settings and options into the expanded playlist.
                            builder.metadata = currentPlaylist.metadata;
                            builder.extras = currentPlaylist.extras;
                            builder.settings = currentPlaylist.settings;
                            builder.options = currentPlaylist.options;
                            playlist = builder.expand(files, titles, descriptions, trackTypes).build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                    // Cancellation is checked before the result, so a playlist built after a
                    // cancel is dropped with CANCELLED_EXPANDING.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // broadcastExpanded makes the result current, and the optional save below
                        // writes that same expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastExpanded(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVE always writes the static current playlist; if it is null or the filename is
                // missing, the save ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                /* Cancelling is handled in onStartCommand */
            }
        }
    }

    /**
     * Exactly one broadcast results. A successful write returns early after SAVED, while a null
     * playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        PlaylistStatus newStatus;

        if (playlist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // The writing loader shares the field with reads. onDestroy does not cancel it while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    newStatus = PlaylistStatus.SAVED;
                    setStatus(newStatus);
                    broadcastSaved(filename);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        newStatus = PlaylistStatus.ERROR_SAVING;
        setStatus(newStatus);
        broadcastError(filename, null);
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced before sending, so receivers that call
            // getCurrentPlaylist see the new one. A load that was cancelled or failed never
            // replaces it.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            // LocalBroadcastManager delivers only to receivers inside this process.
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart, or see LOADING
        // when the header read was cancelled.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell cancelled loads, expands and saves from failed ones.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Each of these extras is added only when known, so receivers must allow for either being
        // absent.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // Expanding also counts as loading.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // Also reports true while expanding.
        return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static, so code outside the service can poll the same preferences file that putStatus
     * writes. Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if(prefs.contains("STATUS")) {
                final String state = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                currentStatus = PlaylistStatus.valueOf(state);
            }
        }

        return currentStatus;
    }

    /**
     * Every status change goes through here, which keeps the field and the stored value in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is persisted
                // before the next step runs.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            // A loader that is saving is left to finish; any other running or started read is
            // marked cancelled.
            if (status != PlaylistStatus.SAVING && (loader.isRunning() || loader.isStarted())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (builder != null) {
            if (builder.isRunning() || builder.isStarted()) {
                builder.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }

                // The cancel intent is still handed to super below and queued, and onHandleIntent
                // then does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Equals the preferences file name plus a dot, and begins every ACTION and BROADCAST constant;
     * the EXTRA constants use a shorter prefix.
     */
    public static String getPrefix() {
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069929_02128aea15.PlaylistManager.";
    }
}
