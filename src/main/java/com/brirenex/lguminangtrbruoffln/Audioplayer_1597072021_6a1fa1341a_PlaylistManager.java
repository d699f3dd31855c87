/*
 * An IntentService that handles load, expand and save requests for a playlist one at a time on its
 * worker thread and reports each outcome as a local broadcast. Every step records a PlaylistStatus
 * both in a volatile field and in private SharedPreferences, so static helpers such as getStatus
 * and isLoading can answer from any context. A loaded or expanded playlist is kept in the static
 * loadedPlaylist, which later EXPAND and SAVE requests read, so those need a prior LOAD or
 * setLoadedPlaylist call. Cancel requests are caught in onStartCommand on the main thread, which
 * flags the service and cancels the current loader or expander.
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

public class Audioplayer_1597072021_6a1fa1341a_PlaylistManager extends IntentService {
    private static final String PKG = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.PlaylistManager.";
    private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.PlaylistManager";
    /**
     * Extra keys use this prefix, which differs from the one getPackagePrefix returns, so senders
     * and receivers must use the EXTRA_ constants instead of building keys from that prefix.
     */
    private static final String EXTRA_PKG = "com.brirenex.lguminangtrbruoffln.PlaylistManager.";
    public static final String ACTION_LOAD = PKG + "action.LOAD";
    public static final String ACTION_EXPAND = PKG + "action.EXPAND";
    public static final String ACTION_SAVE = PKG + "action.SAVE";
    public static final String ACTION_CANCEL = PKG + "action.CANCEL";
    public static final String BROADCAST_ERROR = PKG + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = PKG + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PKG + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PKG + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PKG + "broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_FILENAME = EXTRA_PKG + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PKG + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PKG + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PKG + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PKG + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PKG + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PKG + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PKG + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PKG + "extra.SAVE_AFTER_EXPANDING";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Written by onStartCommand on the main thread and read on the worker thread; volatile makes
     * the write visible there.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each load or save on the worker thread, and reached from the main thread by
     * onStartCommand and onDestroy to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the stored status; broadcastError and the not-loaded broadcast send its name, so
     * status must be set before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Passing 0 as the maximum age makes loadPlaylist accept a copy of any age, whereas an intent
     * without the extra gets the one-day limit applied in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1597072021_6a1fa1341a_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // Force load
        return i;
    }
    /**
     * Returns null when the read is cancelled, fails, finds no file, hits an IOException or finds
     * a stale copy. Each case except cancel sets its own status first.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMilliseconds) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from when the request started, not
                // from when reading ended.
                final long now = System.currentTimeMillis();
                loader.read(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    Playlist result = null;
                    // A non-positive maximum accepts any age; otherwise the stored timestamp must
                    // lie between now minus the maximum and now. With a limit of 86400000, a copy
                    // written 2 hours earlier has age 7200000 and is fresh, one written 25 hours
                    // earlier has age 90000000 and is stale, and a timestamp in the future gives a
                    // negative age and is stale too.
                    if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent stores it
                        // and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                    // A stale copy returns null with status STALE, which onHandleIntent then
                    // reports in the not-loaded broadcast.
                    return result;
                } else if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }
    /**
     * Reads the persisted status, so it works from any context even when the service is not
     * running, and gives UNKNOWN when nothing is stored. A stored string that is not a constant
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }
    public static String getPackagePrefix() {
        return PKG;
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE requests work on, without
     * going through LOAD.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }


    /**
     * A null playlist or a null or empty file name skips the write and ends in ERROR_SAVING with
     * an error broadcast, as does an IOException from the write; only a completed write gives
     * SAVED and the saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist for writing and takes over the loader field, which
            // onDestroy leaves alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // Returning here keeps a successful save from falling through to the error path
                // below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }
    /**
     * Updates the in-memory status and the stored one together, so static queries and broadcasts
     * agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }
    private void broadcastPlaylistSaved(final String fileName) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED); 
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(i);
    }
    private void saveStatusPref(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call right after setStatus already
                // sees the new value.
                editor.commit();
            }
        }
    }
    private void broadcastError(final String fileName, final String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is whatever setStatus stored last, so callers set the failure status
        // before calling this.
        i.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            i.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(i);
    }
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }
    private static Playlist loadedPlaylist;
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both return
     * true.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1597072021_6a1fa1341a_PlaylistManager() {
        super("Audioplayer_1597072021_6a1fa1341a_PlaylistManager");
    }

    /**
     * Every broadcast helper uses this manager, and IntentService runs onCreate before any intent
     * reaches onHandleIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            // The loader is cancelled by setting its state directly, and only when it has started
            // or is running; the expander below is cancelled whatever the status.
            if (loader != null && (loader.isRunning() || loader.isStarted()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isStarted()))
            expander.cancel();
        super.onDestroy();
    }
    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so load, expand and
     * save never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so a missing name moves from
                // LOADING straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a copy older than 86400000 ms is treated as stale and not
                // loaded.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // One day
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Any cancellation signal sends the cancelled-loading error instead of a
                    // result; the expander field keeps the last expand's expander, so one
                    // cancelled earlier also counts here.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null)
                        {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so receivers can fetch it with
                                // getLoadedPlaylist.
                                loadedPlaylist = playlist;
                                i.putExtra(EXTRA_FILENAME, fileName);
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        }
                        else
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING, as set by
                            // loadPlaylist, letting receivers tell an old copy from a missing or
                            // unreadable one.
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from the static loadedPlaylist; if none exists it ends in
                // ERROR_EXPANDING with an error broadcast carrying no id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist p = loadedPlaylist;
                if (p != null) {
                    final String playlistId = p.id;
                    Playlist playlist = null;
                    // An absent extra leaves id 0, which is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException; callers must supply
                    // all four arrays.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test, so a save requested without a
                    // name still runs and ends in ERROR_SAVING inside savePlaylist.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before any work starts ends the request here, reporting
                    // the id of the loaded playlist.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else if (p != null) {
                        final Resources r = getResources();
                        if (r != null) {
                            // A fresh expander copies the loaded playlist's id, title and
                            // metadata; storing it in the field lets onStartCommand and onDestroy
                            // cancel it while it runs.
                            expander = new Playlist.PlaylistExpander(p.id, p.title);
                            if (expander != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                expander.description = p.description;
                                expander.album = p.album;
                                expander.author = p.author;
                                expander.artwork = p.artwork;
                                // The four arrays go in as parallel lists, and build yields a new
                                // playlist rather than changing p.
                                playlist = expander.expand(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // Cancellation is checked first, so a playlist built just before a cancel is
                    // discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later SAVE
                            // writes the expanded version.
                            loadedPlaylist = playlist;
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        // Saving afterwards moves the status from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, fileName);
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
                // Saves whatever loadedPlaylist holds; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches an operation
     * already running on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // The cancel intent is still passed on to super and queued, where onHandleIntent
            // ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
