/*
 * Runs playlist work on the IntentService worker thread: loading a saved playlist file, expanding
 * the current playlist from string-array resources, and saving it. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so the static query methods
 * can read progress from any ContextWrapper without a service instance. Results go out as local
 * broadcasts. The loaded and expanded broadcasts also replace the static currentPlaylist, which
 * the expand and save actions take as their input. A cancel intent is caught in onStartCommand on
 * the main thread, where it flags the running loader or expander, while onHandleIntent checks
 * those flags after the work returns.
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

public class Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.action.CANCEL";

    private static final String PLAYLIST_LOADED = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR = "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.example.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.example.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

    private static final String STATUS = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, computed in int arithmetic, which stays well
     * under Integer.MAX_VALUE; it is the max age used when a load intent carries no age extra.
     */
    private static final long DAY_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Shared by every instance and by static callers; it is set by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and read as the input of expand and save.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These fields are written on the worker thread and read on the main thread in onStartCommand
     * and onDestroy; volatile makes the writes visible across the two threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and cleared nowhere in this class, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager() {
        super("Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the writer built in savePlaylist, so a loader is
        // marked cancelled here only when the status is not SAVING.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isStarted())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isStarted())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored yet; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctxw.getSharedPreferences(getPrefsName(), MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    // Loads an existing playlist from a given filename, regardless of its age.
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A value of 0 skips the age test in loadPlaylist (maxAgeMilliSecs <= 0), unlike the
        // one-day default that applies when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // The cancel test comes before the result test, so a playlist that finished
                    // loading is still reported as CANCELLED_LOADING if a cancel arrived
                    // meanwhile; the expander test reads whatever expander an earlier request left
                    // in the field.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (playlist != null) {
                        // Sending this broadcast is also what makes the loaded playlist the
                        // currentPlaylist.
                        sendLoadedBroadcast(filename, playlist);
                    } else {
                        // The status left by loadPlaylist goes out with the broadcast: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent bcast = new Intent();
                        bcast.setAction(PLAYLIST_NOT_LOADED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        bcast.putExtra(EXTRA_STATUS, status.name());
                        bcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(bcast);
                    }
                } else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager.currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (p != null) {
                    playlistId = p.id;
                    // Each resource id reads as 0 when its extra is missing, so callers must
                    // supply all four arrays.
                    int idFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int idTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int idDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int idTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveTo = intent.getStringExtra(EXTRA_FILENAME);
                    // A null saveTo passes this test; savePlaylist then reports ERROR_SAVING for
                    // it.
                    boolean saveAfter = (!"".equals(saveTo) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled || p == null) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, p.id);
                        return;
                    } else {
                        Resources r = getResources();
                        if (r != null) {
                            // The expander is stored in the field before expand runs, so a cancel
                            // intent or onDestroy can reach it during the expansion.
                            expander = new Playlist.PlaylistExpander(p.id, p.title);
                            if (expander != null) {
                                String[] files = r.getStringArray(idFilesResId);
                                String[] titles = r.getStringArray(idTitlesResId);
                                String[] descriptions = r.getStringArray(idDescriptionsResId);
                                String[] trackTypes = r.getStringArray(idTrackTypesResId);
                                // Id, title and the four metadata fields are copied from the
                                // current playlist; the arrays are handed to expand and the result
                                // is built into a new Playlist.
                                expander.description = p.description;
                                expander.album = p.album;
                                expander.author = p.author;
                                expander.genre = p.genre;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // AudioService hears of the new playlist before the broadcast goes out. A
                        // save that follows moves the status on to SAVING and then to SAVED or
                        // ERROR_SAVING and sends its own broadcast, so a listener sees EXPANDED
                        // first and the save result second.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        sendExpandedBroadcast(expandedPlaylist);
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, saveTo);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // With no current playlist the error broadcast carries a null playlist id, so
                    // only the status goes out.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; if nothing has been loaded, expanded or
                // set, savePlaylist reports ERROR_SAVING.
                savePlaylist(Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before IntentService queues the intent, so a
            // cancel reaches the loader or expander while onHandleIntent is still busy with an
            // earlier intent on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id stops the service regardless of pending start
                // requests, and onDestroy then flags any loader or expander still running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, so it later reaches onHandleIntent,
        // which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    // Keeps the status in memory and in the shared preferences.
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        storeStatus(STATUS, status);
    }

    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent bcast = new Intent();
            bcast.setAction(PLAYLIST_LOADED);
            bcast.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before the broadcast is sent, so a receiver that calls
            // getCurrentPlaylist gets the new playlist.
            currentPlaylist = playlist;
            bcast.putExtra(EXTRA_FILENAME, filename);
            bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(bcast);
        }
    }

    private void sendSavedBroadcast(String filename) {
        Intent bcast = new Intent();
        bcast.setAction(PLAYLIST_SAVED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        bcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcast);
    }

    private void sendExpandedBroadcast(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent bcast = new Intent();
            bcast.setAction(PLAYLIST_EXPANDED);
            bcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            bcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(bcast);
        }
    }

    /**
     * Callers set the status first, because the broadcast carries the current status name as its
     * only account of what went wrong.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadCast = new Intent();
        broadCast.setAction(PLAYLIST_ERROR);
        broadCast.addCategory(Intent.CATEGORY_DEFAULT);
        broadCast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadCast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadCast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadCast);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the read, so a slow read does not add to the age.
                // Example: with the one-day limit, a file stamped 30 hours before now has an age
                // of 108,000,000 ms, which is above 86,400,000, so the status becomes STALE and
                // null is returned.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled or failed read returns null. A cancel leaves the status at
                // LOADING; a failure sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A negative age, meaning a timestamp later than now, counts as stale unless
                    // the limit is switched off.
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent runs its cancel test
                        // and sends the broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename ends in ERROR_SAVING; a null filename is
        // simply left out of the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused for writing, which is why onDestroy looks at the SAVING
            // status before flagging it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
    }

    /**
     * storeStatus writes this preferences file and readStatus reads it, both under the STATUS key.
     */
    private static String getPrefsName() {
        return "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager";
    }

    public static String getPrefix() {
        return "com.example.lguminangtrbruoffln.Audioplayer_1597104350_bd6d9c4e5b.PlaylistManager.";
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(getPrefsName(), MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so once setStatus returns, readStatus in another
                // component already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Lets other code choose the playlist that the next expand or save intent works on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1597104350_bd6d9c4e5b_PlaylistManager.currentPlaylist = currentPlaylist;
    }
}
