/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, driven by action intents, and reports each outcome through in-process local broadcasts.
 * Every stage records a PlaylistStatus in a volatile field and in a private SharedPreferences
 * file, so static helpers such as readStatus and isExpanding can answer from any component without
 * a service reference. A loaded or expanded playlist is kept in a static field that other classes
 * read or replace through the static accessors. Expansion works on that stored playlist, so a load
 * must succeed first. Cancel requests act in onStartCommand on the main thread and flag the
 * running loader or expander while the worker is busy.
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
 * Manages playlists
 */
public class Audioplayer_1597071634_d136a9f525_PlaylistManager extends IntentService {

    /**
     * All action and broadcast names derive from this prefix; with its trailing dot stripped it
     * also names the SharedPreferences file used by readStatus and writeStatus.
     */
    public static final String ACTION_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597071634_d136a9f525.PlaylistManager.";

    /**
     * Actions handled by onHandleIntent; CANCEL is acted on earlier in onStartCommand and then
     * ignored when it reaches the worker.
     */
    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    /**
     * Outcome broadcasts go through LocalBroadcastManager, so only receivers in this process see
     * them; each carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String DATA_PREFIX = ACTION_PREFIX;
    /**
     * Key under which the status enum name is stored; readStatus parses it back with
     * PlaylistStatus.valueOf.
     */
    private static final String DATA_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel; savePlaylist also reuses loader as its writer.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the stored status; broadcastError and the not-loaded broadcast read this field
     * rather than the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared, so it stays true for the rest of this service
     * instance's life and later load or expand requests it handles report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1597071634_d136a9f525_PlaylistManager() {
        super(Audioplayer_1597071634_d136a9f525_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a playlist from this intent
     * is accepted however old its file is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent result = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1597071634_d136a9f525_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored yet; the stored value is an enum name
     * written by writeStatus.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus result;
        PlaylistStatus temp = PlaylistStatus.UNKNOWN;
        SharedPreferences data = contextWrapper.getSharedPreferences(DATA_PREFIX.substring(0, DATA_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if ((data != null) && data.contains(DATA_STATUS)) {
            temp = PlaylistStatus.valueOf(data.getString(DATA_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        result = temp;
        return result;
    }

    /**
     * These helpers let callers test the state without binding to the service, using whatever
     * status was last committed.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final boolean result;
        final PlaylistStatus status = readStatus(contextWrapper);
        result = (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
        return result;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final boolean result;
        final PlaylistStatus status = readStatus(contextWrapper);
        result = (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
        return result;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final boolean result;
        result = readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field also holds the writer made by savePlaylist, so a save in progress is
        // not marked cancelled; a load or expansion still running is.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread while onHandleIntent may still be busy on the
        // worker, so cancelling here reaches the running loader or expander instead of waiting in
        // the queue.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on to IntentService and later reaches onHandleIntent,
        // which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously, so a readStatus call made right after sees the new value.
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        SharedPreferences data = getSharedPreferences(DATA_PREFIX.substring(0, DATA_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (data != null) {
            SharedPreferences.Editor editor = data.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the field and the stored value in step; every status change in this class goes through
     * here.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        writeStatus(DATA_STATUS, status);
    }

    /**
     * The status extra tells receivers which failure occurred, for example ERROR_SAVING versus
     * CANCELLED_EXPANDING; filename and id are added only when known.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit defaults to 86400000 ms, one day;
                // createLoadIntent always passes 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename ends the request with ERROR_LOADING before any file
                // access.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Checked after loadPlaylist returns, so a cancel that arrived mid-read overrides
                // any result, even a playlist loadPlaylist already passed to AudioService.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    // loading or expanding has been cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // EXPANDING is stored even when no playlist is loaded; the final else below then
                // replaces it with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs a non-empty filename; a null filename still passes this test
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before expansion starts skips building the expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    // Each id names a string array resource; the four arrays are
                                    // passed to expand together.
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // expand the loaded playlist
                                    expander.currentIndex = playlist.currentIndex;
                                    expander.shuffle = playlist.shuffle;
                                    expander.repeatMode = playlist.repeatMode;
                                    expander.position = playlist.position;
                                    expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation takes precedence over any result the expander returned.
                    if ((expander != null) && expander.isCancelled()) {
                        // expanding has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist; currentPlaylist switches
                        // to it just below.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // The expanded playlist, not the one first loaded, is written to the file
                        // named in the intent.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; savePlaylist reports ERROR_SAVING if none is
                // loaded or the filename is null or empty.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so age is measured from the start of the
                // request.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    final long age = now - loader.timestamp;
                    // Example: timestamp 4000 and now 10000 give age 6000; with a limit of 5000
                    // the file is STALE, while a limit of 0 or less accepts any age. A negative
                    // age, from a timestamp in the future, is stale whenever a positive limit is
                    // set.
                    if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis))) {
                        playlist = loader.createPlaylist(this);
                        // Only a fresh playlist is built and handed to AudioService; a stale one
                        // is never built.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // This local shadows the field: it stays ERROR_SAVING for bad input and becomes null only
        // after a successful write, which decides whether an error is broadcast below.
        PlaylistStatus status = PlaylistStatus.ERROR_SAVING;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds a writer for this playlist, which onDestroy leaves alone
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    status = null;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    status = PlaylistStatus.ERROR_SAVING;
                }
            }
        }
        if (status != null) {
            setStatus(status);
            broadcastError(filename, null);
        }
    }

    /**
     * Sent only after the write succeeded and the status became SAVED.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

}
