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

import static com.brirenex.lguminangtrbruoffln.PlaylistStatus.*;

/**
 * An {@link IntentService} subclass for managing the current playing list
 */
public class Audioplayer_1597102458_8c8a1e3fc2_PlaylistManager extends IntentService {

    /**
     * Key for the last status name in the PREFS_NAME preferences. readStatus reads it back, so the
     * static queries work without a running instance.
     */
    private static final String TAG_STATUS = "STATUS"; // NON-NLS
    private static final String ACTION_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102458_8c8a1e3fc2" +
            ".PlaylistManager.";
    private static final String PREFS_NAME =
            "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102458_8c8a1e3fc2.PlaylistManager";

    // static - so they can be inspected any time

    private static Playlist currentPlaylist;

    /**
     * Primary action: Load playlist from file
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Broadcast action (local): We have loaded the playlist
     */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast" +
            ".PLAYLIST_LOADED";

    /**
     * Secondary action: Expand the playlist from its resources (requires a current playlist)
     */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Broadcast action (local): We have expanded the playlist
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX +
            "broadcast.PLAYLIST_EXPANDED";

    /**
     * Primary action: save the current playlist to EXTRA_FILENAME. A missing playlist or a null or
     * empty filename ends in ERROR_SAVING and BROADCAST_ERROR.
     */
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Broadcast action (local): the playlist was saved. Carries EXTRA_FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX +
            "broadcast.PLAYLIST_SAVED";

    /**
     * An error occurred
     */
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Cancel the playlist load or expansion
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcast action (local): a load ended without a playlist and was not cancelled.
     * EXTRA_STATUS gives the status reached, such as STALE or NOT_FOUND.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX +
            "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Extra payload: filename (String)
     */
    public static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";

    /**
     * Extra payload: maximum file age, in milliseconds
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra" +
            ".MAX_AGE_MILLISECS";

    /**
     * Extra payload: resource ID of the string array of track files
     */
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Extra payload: resource ID of the string array of track titles (parallels the array
     * given by {@link #EXTRA_FILES_RES_ID})
     */
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Extra payload: resource ID of the string array of track descriptions (parallels the array
     * given by {@link #EXTRA_FILES_RES_ID})
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager." +
            "extra.DESCRIPTIONS_RES_ID";

    /**
     * Extra payload: resource ID of the string array of track types. It parallels the array given
     * by EXTRA_FILES_RES_ID.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager." +
            "extra.TRACK_TYPES_RES_ID";

    /**
     * Extra payload (boolean, default false): save the expanded playlist to EXTRA_FILENAME. It is
     * ignored for an empty filename. A null filename still tries the save, which then reports
     * ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager." +
            "extra.SAVE_AFTER_EXPANDING";

    /**
     * Extra payload: Current status (name of a {@link PlaylistStatus}). <br>
     *     This is used when broadcasting the status when a broadcast is sent for an error
     *     state.
     */
    public static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

    /**
     * Extra payload: Uniquely identifying ID of the playlist loaded or expanded
     */
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

    /** volatile = probably does not need to be synchronized */
    private volatile PlaylistStatus status = UNKNOWN;

    /**
     * Set in onCreate, which runs before any intent is handled. Every broadcast from this service
     * goes through it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile. savePlaylist replaces it too.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Written on the worker thread and read on the main thread when cancelling, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by ACTION_CANCEL and never cleared. Any later load or expansion handled by this
     * instance reports itself cancelled.
     */
    private volatile boolean cancelled = false;

    public Audioplayer_1597102458_8c8a1e3fc2_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Audioplayer_1597102458_8c8a1e3fc2_PlaylistManager"); // NON-NLS
    }

    /**
     * Create an Intent to load a Playlist
     * @param filename filename
     * @return new Intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1597102458_8c8a1e3fc2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the age check, so a file of any age is accepted. If the extra is absent,
        // onHandleIntent uses 86400000 instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Load the specified file and make it the current Playlist
     * @param filename file to load Playlist from
     * @param maxAgeMillisecs If specified, the number of milliseconds that may have elapsed
     *                        since the file was last updated in order to still be considered "fresh".
     *                        That is, if the file is less than this many milliseconds old, it may be
     *                        loaded; otherwise, it will be considered "stale" and ignored.
     *                        Note: Set to 0 to ignore age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Stays null unless the load completed, was neither cancelled nor failed, and passed the
        // age check.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so a slow read does not add to the measured
                // age.
                long currentTime = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long playlistAge = currentTime - loader.timestamp;
                    // Example: maxAge 500 and timestamp 1000 ms before currentTime give age 1000 >
                    // 500, so STALE. A future timestamp gives a negative age, which is also STALE.
                    if ((maxAgeMillisecs > 0) &&
                            ((playlistAge < 0) || playlistAge > maxAgeMillisecs)) {
                        setStatus(STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent makes it
                        // current.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is only a status. onHandleIntent then sends
                // BROADCAST_PLAYLIST_NOT_LOADED.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status is stored. valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // check if the status preference is set
        if ((prefs != null) && (prefs.contains(TAG_STATUS)))
            status = PlaylistStatus.valueOf(
                    prefs.getString(TAG_STATUS, UNKNOWN.name()));
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the playlist that ACTION_EXPAND and ACTION_SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist to the specified file.
     * @param filename name of file to save as
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Invalid arguments and an IOException both end in ERROR_SAVING and BROADCAST_ERROR, with
        // no SAVED broadcast.
        boolean success = true;
        Context context = this;
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            success = false;
        }
        else {
            setStatus(SAVING);
            // Held in the shared field so a cancel can reach it. onDestroy leaves it alone while
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(context, filename);
                    setStatus(SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        if (!success) {
            // Set before broadcastError, because that broadcast copies the current status into
            // EXTRA_STATUS.
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void setStatus(PlaylistStatus status) {
        // Kept in memory for the broadcasts and persisted for the static queries.
        this.status = status;
        putStatus(TAG_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent eventIntent = new Intent();
        eventIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
        eventIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(eventIntent);
    }

    /**
     * Put status into preferences
     *
     * @param key   status tag
     * @param value status value
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus right after this sees the new
                // value. This runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Null filename or playlistId are left out of the intent rather than sent as null extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent eventIntent = new Intent();
        eventIntent.setAction(BROADCAST_ERROR);
        eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
        eventIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            eventIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(eventIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == EXPANDING;
    }

    /**
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == LOADING) || (status == EXPANDING);
    }

    /**
     * LOADING does not count as busy; only SAVING and EXPANDING do.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == SAVING) || (status == EXPANDING);
    }

    /**
     * Cancels a load in progress and an expansion that has started. A save is left to finish.
     */
    @Override
    public void onDestroy() {
        // Stop the load operation (only applies if something is going on)
        if ((status != SAVING) && (loader != null) && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoading reports true while the file is read.
                setStatus(LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra means 86400000 ms (24 × 60 × 60 × 1000, one day).
                // createLoadIntent passes 0 to skip the check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after loading, so a cancelled load reports CANCELLED_LOADING even if a
                // playlist was read. A cancelled expander left by an earlier intent counts as
                // well.
                if (cancelled || ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                    setStatus(CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist == null){
                    Intent eventIntent = new Intent();
                    eventIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    eventIntent.putExtra(EXTRA_STATUS, status.name());
                    eventIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(eventIntent);
                    return;
                }
                // playlist = not null
                Intent eventIntent = new Intent();
                eventIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Becomes current only after the cancel check passed.
                currentPlaylist = playlist;
                eventIntent.putExtra(EXTRA_FILENAME, filename);
                eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(eventIntent);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                Playlist workingPlaylist = currentPlaylist;
                if (workingPlaylist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured up front so the error broadcasts name the playlist being expanded.
                String workingPlaylistId = workingPlaylist.id;
                // All four resource extras are needed. A missing one leaves 0, and getStringArray
                // then throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving even if the flag is set.
                boolean saveEnabled = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist result;
                // A cancel that arrived before this intent skips the expansion entirely.
                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, workingPlaylist.id);
                    result = null;
                    return;
                } else if (workingPlaylist == null) {
                    result = null;
                } else {
                    Resources resources = getResources();
                    if (resources == null) {
                        result = null;
                    } else {
                        expander = new Playlist.PlaylistExpander(workingPlaylist.id,
                                workingPlaylist.title);
                        if (expander != null) {
                            String[] filenames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // currentTrack, position, shuffle and repeat carry over, so expansion
                            // does not reset playback state.
                            expander.currentIndex = workingPlaylist.currentIndex;
                            expander.position = workingPlaylist.position;
                            expander.shuffle = workingPlaylist.shuffle;
                            expander.repeatMode = workingPlaylist.repeatMode;
                            result = expander.expand(filenames, titles, descriptions, trackTypes).build();
                        } else {
                            result = null;
                        }
                    }
                }
                // Tested before result, so a cancelled expansion reports CANCELLED_EXPANDING
                // rather than ERROR_EXPANDING.
                if ((expander != null) && expander.isCancelled()) { // any chance the expander got cancelled
                                                                    // before it finished??
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, workingPlaylistId);
                    return;
                } else if (result == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, workingPlaylistId);
                    return;
                }
                // if we got here, playlist is expanded

                setStatus(EXPANDED);
                AudioService.onPlaylistExpanded(result);

                Intent eventIntent = new Intent();
                eventIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The expanded playlist becomes current before the save, and the save writes this
                // result.
                currentPlaylist = result;
                eventIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                broadcastManager.sendBroadcast(eventIntent);

                // Runs after the EXPANDED broadcast, so listeners see EXPANDED before SAVING and
                // SAVED.
                if (saveEnabled){
                    savePlaylist(result, filename);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again only when its arguments are valid. Otherwise it
                // moves straight to ERROR_SAVING.
                setStatus(SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so a cancel can reach a load or expansion in progress
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf(); // after stopping the loader/expander, get outta here
        }
        // The cancel intent is still queued through super. onHandleIntent then reaches it and does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
