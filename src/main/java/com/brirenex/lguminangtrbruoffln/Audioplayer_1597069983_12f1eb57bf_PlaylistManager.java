/*
 * Runs playlist load, expand and save requests as an IntentService, one intent at a time on its
 * worker thread, and reports each outcome as a local broadcast. setStatus records progress in two
 * places: the status field, which broadcasts copy into EXTRA_STATUS, and a private
 * SharedPreferences entry, which the static readStatus, isLoading, isSaving and isExpanding read
 * without a service instance. A successful load or expand replaces the static currentPlaylist, and
 * expand and save take that playlist as their input, so one must be loaded or set through
 * setCurrentPlaylist first. Cancel intents are handled in onStartCommand, which flags the running
 * loader or expander; onHandleIntent checks those flags after each step.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous loading, expanding and
 * saving of playlists.
 * 
 * Status updates are broadcast via the LocalBroadcastManager.
 */
public class Audioplayer_1597069983_12f1eb57bf_PlaylistManager extends IntentService {

    // Actions
    private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "action.CANCEL";
    private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "action.EXPAND";
    private static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "action.LOAD";
    private static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "action.SAVE";

    // Broadcasts
    public static final String BROADCAST_ERROR = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "broadcast.ERROR";
    /**
     * These actions are sent through LocalBroadcastManager, so only receivers registered with it
     * in the same process get them.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager."
                    + "broadcast.PLAYLIST_SAVED";

    // Extras
    public static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.FILENAME";
    /**
     * This extra and the three *_RES_ID extras after it are read only by the expand action, as
     * string-array resource ids.
     */
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.TRACK_TYPES_RES_ID";
    /**
     * Age limit in milliseconds for a load: 0 or less turns the staleness test off, and a missing
     * extra means DEFAULT_MAX_AGE_MILLISECS, one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.STATUS";
    /**
     * Read only by the expand action: an empty filename turns it off, while a null filename lets
     * the save run and end in ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager."
                    + "extra.SAVE_AFTER_EXPANDING";

    // Default values
    public static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    // SharedPreferences
    private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf.PlaylistManager";
    /**
     * The single preferences key holding the last status name; readStatus reads it back with
     * valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    // Members
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and every save; onStartCommand and onDestroy read it from the main
     * thread while the worker thread uses it, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by expandPlaylist before expanding, so it can be cancelled while the expansion is still
     * running.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel intent; onHandleIntent checks it before expanding and after loading.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives each service instance and getCurrentPlaylist can return it
     * to callers that have no instance.
     */
    private static Playlist currentPlaylist;

    /*
     * Constructors
     */
    public Audioplayer_1597069983_12f1eb57bf_PlaylistManager() {
            // IntentService uses this name for its worker thread.
            super("Audioplayer_1597069983_12f1eb57bf_PlaylistManager");
    }

    /*
     * PlaylistManager.createLoadIntent
     * 
     * Creates and returns an Intent to load a playlist from the given file
     * regardless of its age.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
            // The intent targets this service explicitly; max age 0 makes loadPlaylist skip its
            // staleness test, so a readable file loads however old its timestamp is.
            Intent intent = new Intent(ACTION_LOAD, null, ctx,
                            Audioplayer_1597069983_12f1eb57bf_PlaylistManager.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
            return intent;
    }

    /*
     * PlaylistManager.getCurrentPlaylist
     * 
     * Returns the playlist currently managed by the PlaylistManager, or null
     * if no playlist has been loaded or created
     */
    static Playlist getCurrentPlaylist() {
            return currentPlaylist;
    }

    public static String getPrefix() {
            // Matches the prefix of the action and broadcast names; the extra keys use a shorter
            // prefix.
            return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069983_12f1eb57bf" + ".PlaylistManager.";
    }

    static boolean isExpanding(ContextWrapper ctx) {
            return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper ctx) {
            PlaylistStatus ps = readStatus(ctx);
            // EXPANDING counts as loading here and as saving in isSaving; an expand can end with a
            // save when EXTRA_SAVE_AFTER_EXPANDING is set.
            return (ps == PlaylistStatus.LOADING) ||
                            (ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper ctx) {
            PlaylistStatus ps = readStatus(ctx);
            return (ps == PlaylistStatus.SAVING) ||
                            (ps == PlaylistStatus.EXPANDING);
    }

    /*
     * PlaylistManager.setCurrentPlaylist
     */
    static void setCurrentPlaylist(Playlist pl)
    {
            // Supplies the playlist that the expand and save actions read.
            currentPlaylist = pl;
    }

	/*
     * PlaylistManager.onCreate
     */
    @Override
    public void onCreate() {
            super.onCreate();
            // Set in onCreate, which runs before any intent arrives; every broadcast helper sends
            // through it.
            broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

            // During a save the loader holds the playlist being written, so only a load in
            // progress is marked cancelled; a started or running expander is cancelled whatever
            // the status.
            if (status != PlaylistStatus.SAVING) {
                    if ((loader != null) &&
                                    (loader.isStarted() ||
                                                    loader.isRunning())) {
                            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                    }
            }
            if ((expander != null) &&
                            (expander.isStarted() ||
                            expander.isRunning())) {
                    expander.cancel();
            }
            super.onDestroy();
    }

    /*
     * PlaylistManager.onHandleIntent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                    final String action = intent.getAction();
                    if (ACTION_LOAD.equals(action)) {
                            // LOADING is set before the filename is checked, so isLoading reports
                            // true for the whole request.
                            setStatus(PlaylistStatus.LOADING);
                            final String filename =
                                            intent.getStringExtra(EXTRA_FILENAME);
                            long maxAgeMilliSecs =
                                            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                            DEFAULT_MAX_AGE_MILLISECS);
                            Playlist pl = null;
                            // A null or empty filename gives ERROR_LOADING; with null,
                            // broadcastError adds no filename extra.
                            if ((filename == null) ||
                                            "".equals(filename)) {
                                    setStatus(PlaylistStatus.ERROR_LOADING);
                                    broadcastError(filename, null);
                            } else {
                                    pl = loadPlaylist(filename,
                                                    maxAgeMilliSecs);
                                    // A cancel seen here overrides the result, even a non-null
                                    // playlist that loadPlaylist has already passed to
                                    // AudioService, and is reported as CANCELLED_LOADING.
                                    if (cancelled ||
                                                    ((loader != null) &&
                                                    loader.isCancelled()) ||
                                                    ((expander != null)
                                                    && expander.isCancelled())) {
                                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                                            broadcastError(filename, null);
                                    } else if (pl != null) {
                                            broadcastPlaylistLoaded(filename,
                                                            pl);
                                    } else {
                                            // The status extra carries the reason left by
                                            // loadPlaylist, such as STALE, NOT_FOUND or
                                            // ERROR_LOADING.
                                            broadcastPlaylistNotLoaded(
                                                            filename);
                                    }
                            }
                    } else if (ACTION_EXPAND.equals(action)) {
                            setStatus(PlaylistStatus.EXPANDING);
                            Playlist pl = currentPlaylist;
                            String playlistId = null;
                            if (pl != null) {
                                    playlistId = pl.id;
                                    // Each of the four ids defaults to 0 when its extra is absent;
                                    // expandPlaylist passes them straight to getStringArray, so
                                    // each must name a string-array resource.
                                    final int filesResId =
                                                    intent.getIntExtra(EXTRA_FILES_RES_ID,
                                                                    0);
                                    final int titlesResId =
                                                    intent.getIntExtra(
                                                                    EXTRA_TITLES_RES_ID,
                                                                    0);
                                    final int descriptionsResId =
                                                    intent.getIntExtra(
                                                                    EXTRA_DESCRIPTIONS_RES_ID,
                                                                    0);
                                    final int trackTypesResId =
                                                    intent.getIntExtra(
                                                                    EXTRA_TRACK_TYPES_RES_ID,
                                                                    0);
                                    final String filename =
                                                    intent.getStringExtra(
                                                                    EXTRA_FILENAME);
                                    // Example: filename "" gives false whatever the extra says;
                                    // filename null with the extra true gives true, and
                                    // savePlaylist then rejects the null name.
                                    final boolean saveAfterExpanding = (!"" .equals(
                                                    filename)) &&
                                                    intent.getBooleanExtra(
                                                                    EXTRA_SAVE_AFTER_EXPANDING,
                                                                    false);
                                    Playlist expanded;
                                    // A cancel that arrived before expansion returns at once,
                                    // without calling expandPlaylist.
                                    if (cancelled) {
                                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                                            broadcastError(null, playlistId);
                                            expanded = null;
                                            return;
                                    } else {
                                            expanded = expandPlaylist(pl,
                                                            filesResId,
                                                            titlesResId,
                                                            descriptionsResId,
                                                            trackTypesResId);
                                    }
                                    // Checked again because onStartCommand may cancel the expander
                                    // while expand runs on this thread.
                                    if ((expander != null) &&
                                            expander.isCancelled()) {
                                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                                            broadcastError(null,
                                                            playlistId);
                                    } else if (expanded != null) {
                                            // EXPANDED is stored before AudioService and the
                                            // receivers are told, so a status query from either
                                            // already sees it.
                                            setStatus(PlaylistStatus.EXPANDED);
                                            // AudioService receives the expanded playlist.
                                            // currentPlaylist becomes the expanded one inside
                                            // broadcastPlaylistExpanded.
                                            AudioService.onPlaylistExpanded(expanded);
                                            broadcastPlaylistExpanded(expanded);
                                            // Runs only after the expanded broadcast, so receivers
                                            // hear of the expansion before the save outcome.
                                            if (saveAfterExpanding) {
                                                    savePlaylist(expanded, filename);
                                            }
                                    } else {
                                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                                            broadcastError(null, playlistId);
                                    }
                            } else {
                                    // With no current playlist, playlistId is still null and the
                                    // error broadcast carries only the status.
                                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                                    broadcastError(null, playlistId);
                            }
                    } else if (ACTION_SAVE.equals(action)) {
                            setStatus(PlaylistStatus.SAVING);
                            // Saves whatever currentPlaylist holds; with no playlist or no
                            // filename, savePlaylist reports ERROR_SAVING.
                            savePlaylist(currentPlaylist, intent.getStringExtra(
                                            EXTRA_FILENAME));
                    } else if (ACTION_CANCEL.equals(action)) {
                            // Cancelling is handled in onStartCommand
                    }
            }
    }

    /*
     * PlaylistManager.onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            // Runs on the main thread before the intent is queued, so a cancel reaches the loader
            // and expander while onHandleIntent is still busy on the worker thread; the volatile
            // fields make the flags visible there.
            if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
                    cancelled = true;
                    if (loader != null) {
                            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                    }
                    if (expander != null) {
                            expander.cancel();
                    }
                    this.stopSelf();
            }
            // The cancel intent still goes to super and is queued; the ACTION_CANCEL branch in
            // onHandleIntent then does nothing.
            return super.onStartCommand(intent, flags, startId);
    }

    /*
     * PlaylistManager.expandPlaylist
     */
    private Playlist expandPlaylist(Playlist pl, int filesResId,
                    int titlesResId, int descriptionsResId, int trackTypesResId) {
            Playlist playlist = null;
            Resources res = this.getResources();
            // Returns null when the source playlist or the resources are missing, and
            // onHandleIntent turns that into ERROR_EXPANDING.
            if ((pl != null) &&
                            (res != null)) {
                    this.expander = new Playlist.PlaylistExpander(pl.id,
                                    pl.title);
                    if (this.expander != null) {
                            // The arrays are read from resources on the worker thread before
                            // expand starts.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(
                                            descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            // The expander starts with only the id and title, so folder, track
                            // path, cover path and artwork are copied across for the built
                            // playlist to keep them.
                            playlistExpander.folder = pl.folder;
                            playlistExpander.trackPath = pl.trackPath;
                            playlistExpander.coverPath = pl.coverPath;
                            playlistExpander.artwork = pl.artwork;
                            playlist = playlistExpander.expand(files,
                                            titles,
                                            descriptions,
                                            trackTypes).build();
                    }
            }
            return playlist;
    }

	/*
     * PlaylistManager.loadPlaylist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
            Playlist playlist = null;
            // A new loader per load means cancel and onDestroy always act on the current read.
            this.loader = new Playlist.PlaylistLoader();
            if ((loader != null)) {
                    try {
                            // Time is taken before reading, so the age is measured from when the
                            // load began.
                            final long now = System.currentTimeMillis();
                            loader.read(this, filename);
                            // A cancelled read leaves the status at LOADING and returns null;
                            // onHandleIntent then reports CANCELLED_LOADING.
                            if (loader.isCancelled()
                                            || loader.hasFailed()) {
                                    // Nothing to do for a cancel; a failed read is an error.
                                    if (loader.hasFailed()) {
                                            setStatus(PlaylistStatus.ERROR_LOADING);
                                    }
                            } else {
                                    long age = (now - loader.timestamp);
                                    // Example: with maxAge 86,400,000 (one day) and a timestamp
                                    // 90,000,000 ms before now, age 90,000,000 exceeds the limit,
                                    // giving STALE; a timestamp in the future gives a negative
                                    // age, also STALE; with maxAge 0 both tests are skipped.
                                    if ((maxAgeMilliSecs > 0L) &&
                                                    ((age < 0) ||
                                                    (age > maxAgeMilliSecs))) {
                                            setStatus(PlaylistStatus.STALE);
                                    } else {
                                            playlist = loader.createPlaylist(this);
                                            setStatus(PlaylistStatus.FRESH);
                                            // AudioService gets the playlist here, before
                                            // onHandleIntent broadcasts it and sets
                                            // currentPlaylist.
                                            AudioService.onPlaylistLoaded(playlist);
                                    }
                            }
                    }
                    catch (FileNotFoundException fnfe) {
                            // FileNotFoundException must be caught before its superclass
                            // IOException, which Java requires; it turns a missing file into
                            // NOT_FOUND instead of ERROR_LOADING.
                            setStatus(PlaylistStatus.NOT_FOUND);
                    }
                    catch (IOException ioe) {
                            ioe.printStackTrace();
                            setStatus(PlaylistStatus.ERROR_LOADING);
                    }
            }
            return playlist;
    }

	/*
     * PlaylistManager.readStatus
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
            // UNKNOWN when nothing has been written yet. The stored string must be a constant
            // name, since valueOf throws IllegalArgumentException otherwise; writeStatus stores
            // only name() values.
            PlaylistStatus status = PlaylistStatus.UNKNOWN;
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
                            Context.MODE_PRIVATE);
            if ((prefs != null) &&
                            prefs.contains(KEY_STATUS)) {
                    status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                                    PlaylistStatus.UNKNOWN.name()));
            }
            return status;
    }

	/*
     * PlaylistManager.savePlaylist
     */
    private void savePlaylist(Playlist pl, String filename) {
            // Needs a playlist and a non-empty filename; anything else skips straight to the error
            // below.
            if ((pl != null) && (filename != null) && !"".equals(filename)) {
                    setStatus(PlaylistStatus.SAVING);
                    // The writer replaces the loader field; onDestroy leaves it alone while the
                    // status is SAVING.
                    this.loader = new Playlist.PlaylistLoader(pl);
                    if (loader == null) {
                            return;
                    }
                    try {
                            loader.write(this, filename);
                            // Success returns here, so the error lines below run only on a
                            // rejected input or a failed write.
                            setStatus(PlaylistStatus.SAVED);
                            broadcastPlaylistSaved(filename);
                            return;
                    }
                    catch (IOException ioe) {
                            ioe.printStackTrace();
                    }
            }
            // Reached on a null playlist, a null or empty filename, or an IOException from write.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
    }

    private void broadcastError(String filename, String playlistId) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ERROR);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Takes the status set just before the call, so receivers read the reason from
            // EXTRA_STATUS.
            intent.putExtra(EXTRA_STATUS, status.name());
            if (filename != null) {
                    intent.putExtra(EXTRA_FILENAME, filename);
            }
            if (playlistId != null) {
                    intent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlistId);
            }
            broadcastManager.sendBroadcast(intent);
	}

	/*
     * PlaylistManager.broadcastPlaylistLoaded
     */
    private void broadcastPlaylistLoaded(String filename, Playlist pl) {
            if (pl != null) {
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist changes before sending, so a receiver that calls
                    // getCurrentPlaylist sees the new playlist.
                    currentPlaylist = pl;
                    intent.putExtra(EXTRA_FILENAME, filename);
                    intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcastManager.sendBroadcast(intent);
            }
	}

    /*
     * PlaylistManager.broadcastPlaylistExpanded
     */
    private void broadcastPlaylistExpanded(Playlist pl) {
            if (pl != null) {
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the source playlist with the expanded one before receivers are
                    // told, as on load.
                    currentPlaylist = pl;
                    intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcastManager.sendBroadcast(intent);
            }
    }

	/*
     * PlaylistManager.broadcastPlaylistNotLoaded
     */
    private void broadcastPlaylistNotLoaded(String filename) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Unlike the loaded broadcast, this one carries the status so receivers can tell a
            // stale file from a missing or unreadable one.
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(intent);
    }

    /*
     * PlaylistManager.broadcastPlaylistSaved
     */
    private void broadcastPlaylistSaved(String filename) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // No status extra; the action alone signals success.
            intent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(intent);
    }

    /*
     * PlaylistManager.setStatus
     */
    private void setStatus(PlaylistStatus status) {
            // The field serves this instance's broadcasts; the preferences serve the static
            // queries made from other components.
            this.status = status;
            writeStatus(KEY_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus value) {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                            Context.MODE_PRIVATE);
            if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                            editor.putString(key,
                                            value.name());
                            // commit writes synchronously, so readStatus sees the new value as
                            // soon as setStatus returns.
                            editor.commit();
                    }
            }
    }

}
