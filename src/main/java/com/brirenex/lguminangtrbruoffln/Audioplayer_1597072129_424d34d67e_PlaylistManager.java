/*
 * Runs playlist work on an IntentService worker thread: load intents read a playlist file and
 * accept it only if it is fresh enough, expand intents build a fuller playlist from four
 * string-array resources and may save it afterwards, and save intents write the current playlist
 * to a file. The result is kept in a static current playlist shared with package code and
 * announced to in-process receivers through local broadcasts. Each status change goes to a
 * volatile field and to SharedPreferences, so the static helpers can report loading or saving from
 * any context. Cancel intents act at once on the main thread, ahead of the queued work.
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

public class Audioplayer_1597072129_424d34d67e_PlaylistManager extends IntentService {

    /**
     * Private preferences file in which setStatus stores the last status under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072129_424d34d67e.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    private static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";

    /**
     * Broadcast action suffixes; each is sent with getActionPrefix() in front and
     * CATEGORY_DEFAULT, so receivers must register the full prefixed name.
     */
    private static final String
        PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED",
        PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED",
        PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED",
        PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED",
        ERROR = "broadcast.ERROR";

    /**
     * Extra keys shared by incoming intents and outgoing broadcasts; EXTRA_MAX_AGE_MS holds
     * milliseconds.
     */
    private static final String
        EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
        EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
        EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
        EXTRA_MAX_AGE_MS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Keys for the string-array resource ids an expand intent carries; each reads as 0 when
     * absent.
     */
    private static final String
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Incoming action suffixes, matched against getActionPrefix() plus the suffix.
     */
    private static final String
        ACTION_LOAD = "action.LOAD",
        ACTION_EXPAND = "action.EXPAND",
        ACTION_SAVE = "action.SAVE",
        ACTION_CANCEL = "action.CANCEL";

    public Audioplayer_1597072129_424d34d67e_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Audioplayer_1597072129_424d34d67e_PlaylistManager");
    }

    public static String getActionPrefix() {
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072129_424d34d67e.PlaylistManager.";
    }

    /**
     * Static so it outlives each service instance; load and expand replace it, and save reads it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Set by a cancel intent; checked after a load finishes and before an expand starts.
     */
    private volatile boolean cancelled = false;
    /**
     * Mirror of the last status written to preferences; broadcastError and the not-loaded
     * broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file however old it is; an intent without this
     * extra would get the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(getActionPrefix() + ACTION_LOAD, null, context, Audioplayer_1597072129_424d34d67e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; stored values are enum names written by
     * writeStatus, so valueOf maps them back.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts here, since an expand intent may end in savePlaylist.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained before any intent is handled, so every broadcast below can use it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while saving, so a write in progress is not cut off when the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isStarted() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a load or expand still running on the worker thread.
        if(intent != null) {
            String action = intent.getAction();

            if ((getActionPrefix() + ACTION_CANCEL).equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (86,400,000 ms) when the extra is missing.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);

                // A missing or empty filename fails before any loader is made; setStatus comes
                // first because broadcastError sends the current status.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // cancel
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // currentPlaylist is left unchanged and no loaded broadcast is sent, even
                        // if loadPlaylist returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            final Intent statusIntent = new Intent();
                            statusIntent.setAction(getActionPrefix() + PLAYLIST_LOADED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast is sent, so receivers
                            // that read it see the new playlist.
                            currentPlaylist = newPlaylist;
                            statusIntent.putExtra(EXTRA_FILENAME, filename);
                            statusIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            localBroadcastManager.sendBroadcast(statusIntent);
                        }
                    } else {
                        // The status extra is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(getActionPrefix() + PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(notLoadedIntent);
                    }

                }
            } else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
                // EXPANDING makes both isLoading and isSaving report true until a later status is
                // written.
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so all later checks see one playlist even if the static field
                // is replaced meanwhile.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlist_id = null;

                if(playlist != null) {
                    playlist_id = playlist.id;

                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename still passes this test,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean save_after_expanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked once before the resource reads; a cancel arriving during expansion
                    // reaches the expander through onStartCommand instead.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // Each id must name a string-array resource; the four arrays go to
                                // expand in this order.
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descriptions_res_id);
                                String[] track_types = resources.getStringArray(track_types_res_id);
                                // Metadata is copied from the source playlist so the expanded one
                                // keeps it.
                                expander.title = playlist.title;
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.genre = playlist.genre;
                                expandedPlaylist = expander.expand(files, titles, descriptions, track_types).build();
                            }
                        }
                    }

                    // cancel
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        // currentPlaylist is switched to the expanded one just below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent statusIntent = new Intent();
                            statusIntent.setAction(getActionPrefix() + PLAYLIST_EXPANDED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            statusIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(statusIntent);
                        }

                        // Saving runs after the expanded broadcast on the same worker thread,
                        // moving status through SAVING to SAVED or ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist_id);
                }
            } else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever is current; with nothing loaded, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if((getActionPrefix() + ACTION_CANCEL).equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the read succeeds and the file is fresh enough; otherwise
     * null, with status left as STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the loader was
     * cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // Taken before reading, so the age is measured from the start of the load.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with a max age of 86,400,000 a file stamped 90,000,000 ms ago is
                    // STALE; a max age of 0 accepts any age; a timestamp later than now gives a
                    // negative age and is STALE unless the max age is 0 or less.
                    if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent swaps currentPlaylist and
                        // broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Checked before any loader is made, so no file is touched on bad input.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field; because status is already SAVING, onDestroy leaves this
            // loader running.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is updated first, then the preferences copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(STATUS_KEY, status);
    }

    private void broadcastError(String filename, String id) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(getActionPrefix() + ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before the call, so callers must call setStatus first.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastSaved(String filename) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(getActionPrefix() + PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(savedIntent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor settings_editor = settings.edit();
            if (settings_editor != null) {
                settings_editor.putString(key, status.name());
                // commit writes synchronously, so readStatus from another component sees the new
                // value once this returns.
                settings_editor.commit();
            }
        }
    }

}
