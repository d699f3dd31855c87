/*
 * Runs playlist requests in the background: it loads a playlist from a file, expands the currently
 * loaded playlist with tracks listed in string-array resources, and saves the current playlist to
 * a file, reporting each outcome through local broadcasts. onHandleIntent handles the queued LOAD,
 * EXPAND and SAVE intents one at a time on a worker thread. onStartCommand acts on CANCEL on the
 * main thread as soon as it arrives, flagging the running loader or expander. The playlist
 * produced by a load or expand is kept in a static field that getCurrentPlaylist exposes. Each
 * setStatus call also writes the status to private SharedPreferences, where readStatus and the
 * isLoading-style helpers read it.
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

public class Audioplayer_1597072370_638e1e9921_PlaylistManager extends IntentService {

    private static final String ACTION_LOAD = prefix() + "action.LOAD";
    static final String ACTION_SAVE = prefix() + "action.SAVE";
    private static final String ACTION_CANCEL = prefix() + "action.CANCEL";
    private static final String ACTION_EXPAND = prefix() + "action.EXPAND";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = prefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = prefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = prefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = prefix() + "broadcast.PLAYLIST_SAVED";
    protected static final String BROADCAST_ERROR = prefix() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * prefix() without its trailing dot, so the name ends in "PlaylistManager".
     */
    private static final String PREF_NAME = prefix().substring(0, prefix().length()-1);
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * Each request replaces these, and the main-thread cancel paths read them, so a cancel reaches
     * whichever loader or expander was created last.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the stored status; broadcastError and the NOT_LOADED broadcast send its
     * name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1597072370_638e1e9921_PlaylistManager() {
        super("Audioplayer_1597072370_638e1e9921_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the writer created in savePlaylist, so it is not marked
        // cancelled during a save.
        if(status != PlaylistStatus.SAVING) {
            if(loader != null && (loader.isStarted() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isRunning() || expander.isStarted()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default of 24*60*60*1000 = 86,400,000 ms is one day; loadIntent always passes 0
            // instead, which turns the age check off.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24*60*60*1000L);
            if(filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAge);
            // Any cancel flag wins over the result, so even a successfully read playlist is
            // discarded and reported as CANCELLED_LOADING.
            if(cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else {
                if(playlist != null) {
                    if(playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced only on a successful load; failures
                        // keep the previous one.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
                else {
                    // The status here is the one loadPlaylist left, such as NOT_FOUND, STALE or
                    // ERROR_LOADING, so receivers can tell why nothing loaded.
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
        } else
        if(ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist playlist;
            final Playlist expanded;
            Playlist ret = null;

            // The playlist to expand must have already been loaded
            playlist = currentPlaylist;
            if(playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistID = playlist.id;

            // A missing extra yields 0, which is not a resource ID, so every one of the four
            // arrays must be supplied.
            final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final boolean save;
            final String filename;

            filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test; if saving is requested, savePlaylist then rejects
            // it and reports ERROR_SAVING.
            save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // Catches a cancel that arrived before the expansion started.
            if(cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            else if(playlist != null) {
                final Resources r = getResources();
                if (r != null) {
                    // The expander takes only id and title; author, description, source and
                    // artwork are copied next so the expanded playlist keeps the loaded one's
                    // metadata.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if(expander != null) {
                        final String[] files = r.getStringArray(filesResID);
                        final String[] titles = r.getStringArray(titlesResID);
                        final String[] descriptions = r.getStringArray(descriptionsResID);
                        final String[] trackTypes = r.getStringArray(trackTypesResID);
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.source = playlist.source;
                        expander.artwork = playlist.artwork;
                        expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                        ret = expanded;
                    }
                }
            }

            // A cancel during expansion takes priority over any result.
            if(expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
            }
            else if(ret != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist before the broadcast goes out and
                // before the static playlist is replaced.
                AudioService.onPlaylistExpanded(ret);

                if(ret != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = ret;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, ret.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                // Saving follows the broadcast, so receivers see EXPANDED before SAVING and then
                // SAVED or ERROR_SAVING.
                if(save)
                    savePlaylist(ret, filename);
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
            }
        } else
        if(ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever is current; with nothing loaded, savePlaylist reports ERROR_SAVING.
            final Playlist playlist = currentPlaylist;

            savePlaylist(playlist, filename);
        }
        else if(ACTION_CANCEL.equals(action))
        {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * Returns the playlist or null; on null the status says why: NOT_FOUND, STALE or
     * ERROR_LOADING, or it is left unchanged on cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        if(loader == null)
            return null;

        Playlist ret = null;
        try {
            // Taken before the read, so time spent reading does not count toward the playlist's
            // age.
            final long now = System.currentTimeMillis();
            loader.read(this, filename);
            // On cancel the status is left unchanged here; onHandleIntent decides what to report.
            // A failed read sets ERROR_LOADING.
            if(loader.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if(loader.isCancelled() || loader.hasFailed())
                return null;
            final long age = now - loader.timestamp;
            // Example: maxAge 86,400,000 and a timestamp 90,000,000 ms ago give an age above the
            // limit, so STALE; a timestamp in the future gives a negative age, also STALE; maxAge
            // 0 skips the check.
            if(maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            ret = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService is told about the new playlist from this worker thread.
            AudioService.onPlaylistLoaded(ret);
        } catch(FileNotFoundException x) {
            // Caught before IOException because FileNotFoundException is its subclass.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException x) {
            x.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return ret;
    }

    /**
     * Reuses the loader field for writing, so a cancel during a save also sets this writer's
     * state. Invalid input or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null)
                return;
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Filename and playlist ID are added only when non-null; the status is the one current at the
     * call.
     */
    private void broadcastError(String filename, String playlistID) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if(playlistID != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void setStatus(PlaylistStatus st) {
        status = st;
        // Stored on each change, so other components can see the state without binding to the
        // service.
        storeStatus(KEY_STATUS, st);
    }

    private void storeStatus(String key, PlaylistStatus val) {
            final SharedPreferences prefs =
                    getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            if(prefs != null) {
                final  SharedPreferences.Editor pe = prefs.edit();
                if(pe != null) {
                    pe.putString(key, val.name());
                    // commit writes synchronously, so the stored status is up to date before the
                    // request continues.
                    pe.commit();
                }
            }
    }

    /**
     * Returns UNKNOWN if no status was ever stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(KEY_STATUS)) {
            final String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            ret = PlaylistStatus.valueOf(statusName);
        }

        return ret;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper c) {
        final PlaylistStatus s = readStatus(c);
        // EXPANDING counts as loading as well.
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper c) {
        final PlaylistStatus s = readStatus(c);
        return (s == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper c) {
        final PlaylistStatus s = readStatus(c);
        // EXPANDING also counts as saving, since an expand can end with a save.
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds a LOAD request for the given file with the age check turned off.
     */
    static Intent loadIntent(Context context, String filename) {
            final Intent ret = new Intent(ACTION_LOAD, null, context,
                    Audioplayer_1597072370_638e1e9921_PlaylistManager.class);

            ret.putExtra(EXTRA_FILENAME, filename);
            // A maximum age of 0 accepts a playlist of any age
            ret.putExtra(EXTRA_MAX_AGE, 0L);

            return ret;
    };

    /**
     * Shared prefix for the action strings and the preferences name.
     */
    public static String prefix() {
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072370_638e1e9921.PlaylistManager.";
    }

    /**
     * Lets other code replace the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist play) {
        currentPlaylist = play;
    }
}
