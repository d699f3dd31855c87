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
 * PlaylistManager loads, expands and saves a playlist in the background.
 * Results are sent out as local broadcasts containing the playlist's file
 * name and/or ID.
 *
 * The type of work it does is controlled by the action string of the
 * intent sent to the service.
 */
public class Audioplayer_1597113582_2eb7d60df3_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives this service instance. An EXPAND or SAVE handled after the
     * service was stopped and recreated in the same process still finds the last loaded or
     * expanded playlist. It is replaced only after a successful load or expansion.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Written on the worker thread and read from onDestroy() on the main thread, hence volatile.
     * setStatus() also persists it for readStatus().
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from onStartCommand() on the main thread and read by the worker thread. Never cleared,
     * so after one cancel every later LOAD or EXPAND handled by this instance reports a
     * cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by every load and every save, so it refers to whichever of the two ran last.
     * onStartCommand() and onDestroy() cancel through it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public static String getActionPrefix() {
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113582_2eb7d60df3.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    private static final String ACTION_PREFIX = getActionPrefix();
    /**
     * Action for loading a playlist when this service is started.
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * Action for expanding a playlist when this service is started.
     */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /**
     * Action for saving a playlist when this service is started.
     */
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * Action for cancelling playlist loading or expanding when this service is started.
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcast sent when a playlist is loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast sent when a playlist could not be loaded, e.g. because it
     * is too old, missing or unreadable.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when a playlist is fully expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast sent when a playlist is saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast sent when playlist loading, expanding or saving fails
     * or is cancelled before it completes.
     */
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * File name, e.g. of a playlist to load.
     */
    public static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";

    /**
     * Name of the current status of the manager.
     */
    public static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

    /**
     * Resource ID of the string array of files to expand.
     */
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Playlist ID
     */
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Boolean indicating whether a playlist should be saved after expanding it, true or false.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Max age in milliseconds of a loaded playlist to accept.  Zero or less
     * accepts a playlist of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Read the status of the manager as last saved to the shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN when no status has ever been saved.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(
                                                "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113582_2eb7d60df3.PlaylistManager",
                                                Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            String statusStr = settings.getString(
                                    "STATUS", PlaylistStatus.UNKNOWN.name());
            currentStatus = PlaylistStatus.valueOf(statusStr);
        }
        return currentStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if playlist is being loaded (or expanded).
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving(), since an expansion may end
        // by saving.
        return (currentStatus == PlaylistStatus.LOADING ||
                currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING ||
                currentStatus == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1597113582_2eb7d60df3_PlaylistManager() {
        super("Audioplayer_1597113582_2eb7d60df3_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent intent = new Intent(
                            ACTION_LOAD, null, context, Audioplayer_1597113582_2eb7d60df3_PlaylistManager.class)
                            .putExtra(EXTRA_FILENAME, playlistFile)
                            .putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the saver, so it is not marked cancelled.
        if (status != PlaylistStatus.SAVING &&
            loader != null && (loader.isRunning() || loader.isStarted())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isStarted())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads, expands or saves a playlist depending on the intent's action.
     *
     * @param intent The intent with the action string and other info about the
     * playlist, e.g. filename
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so an empty name moves from LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxOldness = intent.getLongExtra(
                                                EXTRA_MAX_AGE_MILLISECS,
                                                86400000L);
                // Null and empty names are both rejected.
                if (playlistFile != null && !"".equals(playlistFile)) {
                    Playlist loadedPlaylist = loadPlaylist(playlistFile, maxOldness);

                    // A cancel request may have arrived via onStartCommand()
                    // while the playlist was being loaded.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        // Cancellation wins over a successful load. The playlist is dropped, not
                        // stored, and only an error broadcast goes out. A cancelled expander left
                        // from an earlier EXPAND in this instance also lands here.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED)
                                 .addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so receivers calling
                            // getLoadedPlaylist() see the new playlist.
                            setLoadedPlaylist(loadedPlaylist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile)
                                 .putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                            BROADCAST_PLAYLIST_NOT_LOADED)
                                       .addCategory(Intent.CATEGORY_DEFAULT)
                                       .putExtra(EXTRA_STATUS, status.name())
                                       .putExtra(EXTRA_FILENAME, playlistFile);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on a playlist already loaded or expanded in this process. With
                // none, it reports ERROR_EXPANDING without a file name or ID.
                Playlist playlist = Audioplayer_1597113582_2eb7d60df3_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResID    = intent.getIntExtra(
                                                EXTRA_FILES_RES_ID, 0);
                    int titlesResID   = intent.getIntExtra(
                                                EXTRA_TITLES_RES_ID, 0);
                    int descrsResID   = intent.getIntExtra(
                                                EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(
                                                EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name turns saving off. A null name leaves it on, and savePlaylist()
                    // then rejects it with ERROR_SAVING.
                    boolean saveAfterwards = "".equals(playlistFile) == false &&
                                             intent.getBooleanExtra(
                                                    EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this intent ran skips expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files       = res.getStringArray(filesResID);
                                String[] titles      = res.getStringArray(titlesResID);
                                String[] descrs      = res.getStringArray(descrsResID);
                                String[] trackTypeStrs = res.getStringArray(trackTypesResID);
                                expander.source = playlist.source;
                                expander.title = playlist.title;
                                expander.description = playlist.description;
                                expander.type = playlist.type;
                                expandedPlaylist = expander.expand(
                                                    files,
                                                    titles, descrs, trackTypeStrs).build();
                            }
                        }
                    }
                    // A cancel request may have arrived via onStartCommand()
                    // while the playlist was being expanded.
                    if (expander != null && expander.isCancelled()) {
                        // Checked after expand() returns, so a cancel during expansion discards
                        // any result it produced.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED)
                                 .addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist means a later SAVE writes the expanded
                            // version.
                            setLoadedPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The status then moves on from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING. A second broadcast follows the EXPANDED one.
                        if (saveAfterwards) {
                            savePlaylist(expandedPlaylist, playlistFile);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever getLoadedPlaylist() holds. With none, savePlaylist() reports
                // ERROR_SAVING.
                savePlaylist(Audioplayer_1597113582_2eb7d60df3_PlaylistManager.getLoadedPlaylist(), 
                             intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Load a playlist from a file.
     *
     * @param playlistFile Name of playlist file
     * @param maxAgeInms Maximum age of the loaded playlist to accept; zero or
     * less accepts a playlist of any age
     * @return the loaded playlist, or null if it wasn't loaded
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeInms) {
        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load(), so the age counts from the start of loading and a slow load
                // does not add to it.
                final long nowInms = System.currentTimeMillis();
                loader.read(this, playlistFile);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageInms = nowInms - loader.timestamp;
                    // A negative age means a timestamp in the future and is also STALE. With the
                    // one-day limit of 86400000 ms, a playlist stamped 90000000 ms ago is STALE
                    // and one stamped 3600000 ms ago is FRESH. A limit of zero or less skips both
                    // checks.
                    if (maxAgeInms > 0 && (ageInms < 0 || ageInms > maxAgeInms)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException fileNotFound) {
                // Caught before IOException, its superclass, so a missing file is NOT_FOUND rather
                // than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Persisted on every change so that readStatus() in other components sees the current
        // state.
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String playlistFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED)
             .addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void savePlaylist(Playlist saveThisPlaylist,
                              String playlistFile) {
        // Rejects the request before touching the loader field, so an invalid save never replaces
        // the loader.
        if (saveThisPlaylist == null || playlistFile == null ||
            "".equals(playlistFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFile, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Reuses the loader field, so a cancel from onStartCommand() now marks this saver
        // cancelled.
        loader = new Playlist.PlaylistLoader(saveThisPlaylist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, playlistFile);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(playlistFile);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFile, null);
        }
    }

    private void saveStatus(String key, PlaylistStatus keyValue) {
        SharedPreferences settings = getSharedPreferences(
                                        "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113582_2eb7d60df3.PlaylistManager",
                                        Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor serviceStatus = settings.edit();
            if (serviceStatus != null) {
                serviceStatus.putString(key, keyValue.name());
                // commit() writes synchronously, so the status is stored before this method
                // returns.
                serviceStatus.commit();
            }
        }
    }

    /**
     * broadcastError()
     * @param playlistFile Filename of playlist that couldn't be loaded or saved
     * @param playlistId   ID of playlist that couldn't be expanded
     *
     * The status is not set here; the broadcast carries the current status.
     */
    private void broadcastError(String playlistFile, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATUS, status.name());
        if (playlistFile != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);     
    }

    /**
     * Process cancellations as soon as the intent arrives, before queued
     * intents are handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread as soon as the intent arrives. IntentService handles intents
            // one at a time, so a CANCEL queued behind a running LOAD or EXPAND would otherwise
            // wait until that work finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start ID stops the service regardless of other queued
                // intents. onDestroy() then cancels the loader and expander again.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on. If it is handled, it does nothing in
        // onHandleIntent().
        return super.onStartCommand(intent, flags, startId);
    }
}
