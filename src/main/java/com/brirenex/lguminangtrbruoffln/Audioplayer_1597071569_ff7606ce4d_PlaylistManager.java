/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. onHandleIntent dispatches
 * by action: load reads a file through a PlaylistLoader and checks its age, expand builds a new
 * playlist from the shared current playlist and four string-array resources, and save writes the
 * current playlist to a file. Every status change goes both to a volatile field and to private
 * SharedPreferences, so the static getStatus helpers can read it from other components. A
 * successful load or expand replaces the static currentPlaylist, which other classes also set and
 * read. A cancel intent is acted on in onStartCommand by flagging the loader, the expander and the
 * cancelled field, which the worker checks after each stage.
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
 * Loads, expands and saves playlists in a background thread.
 *
 * Use {@link android.content.Intent}s to enclose work that is to be done. The service processes
 * each intent in response to a {@link Context#startService(Intent)} call. Load intents are created
 * with {@link #createLoadIntent(Context, String)}.
 *
 * Results of work are reported with local broadcasts of the following actions:
 * <ul>
 * <li>{@link #BR_ACTION_PREFIX}{@code .broadcast.PLAYLIST_LOADED}</li>
 * <li>{@link #BR_ACTION_PREFIX}{@code .broadcast.PLAYLIST_NOT_LOADED}</li>
 * <li>{@link #BR_ACTION_PREFIX}{@code .broadcast.PLAYLIST_SAVED}</li>
 * <li>{@link #BR_ACTION_PREFIX}{@code .broadcast.PLAYLIST_EXPANDED}</li>
 * <li>{@link #BR_ACTION_PREFIX}{@code .broadcast.ERROR}</li>
 * </ul>
 */

public class Audioplayer_1597071569_ff7606ce4d_PlaylistManager extends IntentService {

    /**
     * Prefix of the action and broadcast strings below; getPrefix returns it to other classes.
     */
    private static final String INTERNAL_PREFIX =
            "com.brirenex.lguminangtrbruoffln.Audioplayer_1597071569_ff7606ce4d.PlaylistManager.";

    private static final String ACTION_PREFIX = INTERNAL_PREFIX + "action.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    /**
     * BR_EXTRA_PREFIX holds the same string, and broadcasts also carry the file name under
     * EXTRA_FILENAME, so request extras and broadcast extras share one set of keys.
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Maximum playlist age in milliseconds. Zero or a negative value accepts a playlist of any age
     * (see loadPlaylist). createLoadIntent puts 0, while onHandleIntent falls back to 86400000
     * (one day) when the extra is absent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * This and the next three extras are resource ids of string arrays for expanding, each read
     * with a default of 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Read only when the file name extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BR_ACTION_PREFIX = INTERNAL_PREFIX + "broadcast.";
    private static final String BR_ACTION_LOADED = BR_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BR_ACTION_NOT_LOADED = BR_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BR_ACTION_SAVED = BR_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String BR_ACTION_EXPANDED = BR_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BR_ACTION_ERROR = BR_ACTION_PREFIX + "ERROR";

    private static final String BR_EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";
    private static final String BR_EXTRA_ID = BR_EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String BR_EXTRA_STATUS = BR_EXTRA_PREFIX + "STATUS";

    /**
     * Name of the private preferences file; the status is stored in it under STATUS_KEY as the
     * enum constant's name.
     */
    private static final String PREFS_NAME =
            "com.brirenex.lguminangtrbruoffln.Audioplayer_1597071569_ff7606ce4d.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it outlives a single service instance. It is written by setCurrentPlaylist and
     * after a successful load or expand, and read by expand and save requests.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread. broadcastError and the not-loaded broadcast read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by the worker for each load or save request; onStartCommand and onDestroy read it
     * to cancel a load in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel intent and stays true for this service instance, so load and expand
     * requests handled afterwards report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate; every broadcast method depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1597071569_ff7606ce4d_PlaylistManager() {
        // The string names the worker thread.
        super("Audioplayer_1597071569_ff7606ce4d_PlaylistManager");
    }

    /**
     * A max age of 0 makes any stored playlist count as fresh.
     */
    static Intent createLoadIntent(Context context, String playlistName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1597071569_ff7606ce4d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * This returns a playlist only when it is fresh. For a stale playlist the status is STALE and
     * the result is null. If the loader failed, the status is ERROR_LOADING. If it was cancelled,
     * the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist freshPlaylist = null;

        // A new loader for each call, kept in the field so a cancel intent or onDestroy can mark
        // it cancelled.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            PlaylistStatus playlistStatus;

            try {
                // The start time is taken before reading, so the time spent reading does not add
                // to the playlist's age.
                long timeAtStart = System.currentTimeMillis();

                loader.read(this, fileName);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: loader.timestamp is 1000 ms before the start and maxAge is
                    // 86400000, so the age 1000 lies in range and the playlist is fresh. A
                    // timestamp after the start gives a negative age, which is stale unless maxAge
                    // is 0 or less.
                    long playlistAge = timeAtStart - loader.timestamp;
                    if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
                        freshPlaylist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist before onHandleIntent sends
                        // BR_ACTION_LOADED.
                        AudioService.onPlaylistLoaded(freshPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // When read returns normally the status has already been set above, or left
                // unchanged for a cancelled loader, so null skips the setStatus call further down.
                playlistStatus = null;
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND without printing a stack trace.
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }

            if (playlistStatus != null) {
                // A non-null playlistStatus means we don't have a fresh playlist to broadcast
                setStatus(playlistStatus);
            }
        }

        return freshPlaylist;
    }

    /**
     * Gets the last reported status of the service. Since this method reads directly from persisted
     * data, it should always return the same status regardless of whether the service is currently
     * running
     *
     * @return the last reported status of the service as stored in the app's private storage
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when there are no preferences or no stored key.
        String statusString = PlaylistStatus.UNKNOWN.name();
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                statusString = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            }
        }
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // PlaylistStatus constant.
        return PlaylistStatus.valueOf(statusString);
    }

    public static String getPrefix() {
        return INTERNAL_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the playlist that later expand and save requests act on.
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {

        // A null playlist, a null name or an empty name falls through to ERROR_SAVING and an error
        // broadcast carrying that name.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist for writing. It is kept in the field, and onDestroy
            // does not cancel it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input or when write throws an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // Each change is kept in memory for broadcasts and persisted for the static status
        // helpers.
        status = newStatus;
        putStatus(STATUS_KEY, newStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BR_ACTION_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so a getStatus call made right
                // after sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The current status name is always included; fileId goes under EXTRA_FILENAME and playlistId
     * under BR_EXTRA_ID, each only when non-null.
     */
    private void broadcastError(String fileId, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BR_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(BR_EXTRA_STATUS, status.name());
        if (fileId != null) {
            intent.putExtra(EXTRA_FILENAME, fileId);
        }
        if (playlistId != null) {
            intent.putExtra(BR_EXTRA_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Based on the persisted status, so the answer does not depend on whether a service
        // instance exists.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts here and in isSavingOrExpanding.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so the broadcast methods can use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isStarted() || loader.isRunning())) {
            // Unless a save is in progress, cancel the loader while it is still loading or
            // unpacking.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // The expander is cancelled whatever the current status is.
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding returns true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist freshPlaylist = null;
                if (fileName != null && !"".equals(fileName)) {
                    freshPlaylist = loadPlaylist(fileName, maxAge);

                    // Checked after the read even if a playlist came back; CANCELLED_LOADING then
                    // replaces FRESH and no loaded broadcast is sent. An expander from an earlier
                    // expand request that was cancelled also counts.
                    if (cancelled || ((loader != null) && (loader.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (freshPlaylist != null) {
                    if (freshPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BR_ACTION_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared field changes before the broadcast is sent, so a receiver
                        // calling getCurrentPlaylist gets the new playlist.
                        currentPlaylist = freshPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(BR_EXTRA_ID, freshPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null result that was not cancelled leaves the status STALE, NOT_FOUND or
                    // ERROR_LOADING, and receivers tell these apart through BR_EXTRA_STATUS.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BR_ACTION_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(BR_EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static reference is read once, so a later setCurrentPlaylist does not change
                // the source of this request.
                Playlist srcPlaylist = currentPlaylist;
                String playlistId;
                Resources resources;
                Playlist dstPlaylist = null;
                boolean saveAfterExpanding = false;

                if (srcPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = srcPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name also passes this test; the flag is then read, and a later
                    // save with the null name ends in ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    }
                    // Cancellation from an earlier cancel intent is detected here, before any
                    // resources are read.
                    if (cancelled) {
                        // Returns here, so the checks below don't report the outcome again
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.id);
                        return;
                    } else if ((srcPlaylist != null)
                            && ((resources = this.getResources()) != null)) {
                        // Kept in the field so a cancel intent or onDestroy can call cancel on it
                        // while it expands.
                        expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.title);
                        if (expander != null) {
                            String[] filenameStrings
                                    = resources.getStringArray(filesResId);
                            String[] titleStrings
                                    = resources.getStringArray(titlesResId);
                            String[] trackDescriptionStrings
                                    = resources.getStringArray(descriptionsResId);
                            String[] trackTypeStrings
                                    = resources.getStringArray(trackTypesResId);

                            // The expander receives the source playlist's metadata, settings,
                            // description and extras; the tracks come from the string arrays.
                            expander.metadata = srcPlaylist.metadata;
                            expander.settings = srcPlaylist.settings;
                            expander.description = srcPlaylist.description;
                            expander.extras = srcPlaylist.extras;

                            dstPlaylist =
                                    expander.expand(filenameStrings, titleStrings,
                                            trackDescriptionStrings, trackTypeStrings).build();
                        }
                    }
                }

                // A cancel that arrived during expand discards the result even if a playlist was
                // built.
                if ((this.expander != null) && (this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.id);
                    return;
                }

                if (dstPlaylist != null) {
                    // EXPANDED is set before AudioService is told about the new playlist.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist before the shared field switches
                    // to it.
                    AudioService.onPlaylistExpanded(dstPlaylist);
                    if (dstPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BR_ACTION_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // As with a load, the shared field switches before the broadcast is sent.
                        currentPlaylist = dstPlaylist;
                        broadcastIntent.putExtra(BR_EXTRA_ID, dstPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // The status then moves from EXPANDED to SAVING and ends as SAVED or
                    // ERROR_SAVING.
                    if (saveAfterExpanding) {
                        String fileName = intent.getStringExtra(EXTRA_FILENAME);
                        savePlaylist(dstPlaylist, fileName);
                    }
                } else {
                    // Reached when no playlist was built, for example when getResources returned
                    // null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The playlist to save is the shared current one; the intent supplies only the
                // file name.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here because onStartCommand runs as soon as the intent arrives, whereas
            // onHandleIntent would only see it after the running request finishes.
            if (ACTION_CANCEL.equals(action)) {
                // Set first, so the worker's checks after loadPlaylist or expand see the
                // cancellation.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Once the service stops, onDestroy repeats the cancellation for any loader or
                // expander still started or running.
                stopSelf();
            }
        }
        // The superclass queues every intent, the cancel intent included, which onHandleIntent
        // later ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
