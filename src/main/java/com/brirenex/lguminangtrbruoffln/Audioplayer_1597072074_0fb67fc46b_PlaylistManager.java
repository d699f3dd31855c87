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
import java.util.concurrent.TimeUnit;

/**
 * A helper that manages loading (fetching), saving and expanding playlists.
 * Commands are provided via Intents passed to the startService() method.
 * Progress can be checked via Intents broadcast from the manager upon
 * termination of the action provided by startService(). A CANCEL action
 * is provided that cancels an ongoing action.
 */
public class Audioplayer_1597072074_0fb67fc46b_PlaylistManager extends IntentService {

    /*
     * Static members and static interface.
     */

    // Prefix of the actions and broadcasts handled by the manager.
    private static final String PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072074_0fb67fc46b.PlaylistManager.";

    // Currently loaded playlist.
    private static Playlist currentPlaylist = null;

    // Status of the playlist manager.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Volatile to ensure that all threads read it consistently.
    private volatile boolean cancelled;

    // The loader currently loading the playlist.
    private volatile Playlist.PlaylistLoader loader = null;

    // The expander currently expanding the playlist.
    private volatile Playlist.PlaylistExpander expander = null;

    // Local broadcast manager, used to dispatch "broadcast" Intents.
    private LocalBroadcastManager broadcastManager;

    /**
     * Gets the action prefix prepended to all PlaylistManager actions.
     *
     * @return Returns the action prefix prepended to all PlaylistManager actions.
     */
    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Gets the playlist which is currently loaded.
     *
     * @return Returns the playlist which is currently loaded (may be null);
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets a value indicating whether the PlaylistManager is currently expanding the playlist.
     *
     * @return Returns true if the PlaylistManager is currently expanding the playlist, false if not.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so this reports the last value any instance wrote to
        // preferences rather than a live in-memory flag.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets a value indicating whether the PlaylistManager is currently loading the playlist.
     *
     * @return Returns true if the PlaylistManager is currently loading the playlist, false if not.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving(), so both checks return true
        // while a playlist is being expanded.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets a value indicating whether the PlaylistManager is currently saving the playlist.
     *
     * @return Returns true if the PlaylistManager is currently saving the playlist, false if not.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates an Intent to load a playlist.
     *
     * @return Returns an Intent to load a playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(PREFIX + "action.LOAD", null, context, Audioplayer_1597072074_0fb67fc46b_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns the staleness check in loadPlaylist() off, so a playlist loaded
        // this way is never STALE. Without this extra, the 24-hour default applies.
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Save the current PlaylistManager status to the preferences.
     *
     * @param key    Preference key.
     * @param status Playlist status.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        // The preferences file is PREFIX without its trailing dot. readStatus() must use the same
        // name. commit() writes synchronously, so the status is stored before any broadcast that
        // follows.
        SharedPreferences prefs = getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Loads the PlaylistManager status from the preferences.
     *
     * @param context Context.
     * @return Playlist status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // Default return value.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Get the preferences.
        SharedPreferences prefs = context.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);

        // Only the "STATUS" key is read. valueOf() throws IllegalArgumentException if the stored
        // text does not name a PlaylistStatus constant, so renaming a constant affects values
        // already stored.
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }

        // Return the status.
        return status;
    }

    /**
     * Saves the specified playlist to the given file.
     *
     * @param p Playlist to save.
     */
    private void savePlaylist(Playlist p, String filename) {

        // Check for null.
        if (p == null || filename == null || "".equals(filename)) {
            // A null or empty filename is rejected before any write. If the filename is null, the
            // error broadcast carries no FILENAME extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that wraps the playlist. onDestroy() leaves the
            // loader alone while the status is SAVING, so this write is not cancelled there.
            loader = new Playlist.PlaylistLoader(p);
            try {
                if (loader != null) {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
            } catch (IOException e) {
                // Only IOException is mapped to ERROR_SAVING. Any other exception propagates out
                // of onHandleIntent.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Loads the playlist.
     *
     * @return Playlist or null if file does not exist, is stale or error reading.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        // Initialise.
        Playlist playlist = null;

        // Loaded playlist.
        loader = new Playlist.PlaylistLoader();

        // If loader created.
        if (loader != null) {

            // Try to load the playlist.
            try {
                // The time is taken before reading, so time spent reading the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled read returns null without changing the status, so it stays LOADING.
                // A failed read returns null with ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A maxAge of 0 or less skips this check. A timestamp in the future (age < 0)
                    // counts as stale. Example: with maxAge 86,400,000 (24 h), a file written 25 h
                    // ago gives age 90,000,000, so the status is STALE and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // stores it as the current playlist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first or missing files would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Return the playlist.
        return playlist;
    }

    /**
     * Sets the playlist on the service.
     *
     * @param p The playlist to set on the service.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Sets the status.
     *
     * @param status Playlist manager status.
     */
    private void setStatus(PlaylistStatus status) {

        // Set the status of the playlist manager.
        this.status = status;

        // Persist the new status.
        writeStatus("STATUS", this.status);
    }

    /**
     * Called by the system every time a client starts the service by calling {@link android.content.Context#startService(android.content.Intent)},
     * passing it an Intent specifying what operation to perform with the playlist manager.
     *
     * @param intent Intent specifying action to perform.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Handle according to the type of the Intent.
        if (intent != null) {
            // IntentService runs these intents one at a time on a single worker thread. CANCEL is
            // acted on from onStartCommand() on the main thread, which is why the shared fields
            // are volatile.
            String action = intent.getAction();

            // Load action.
            if ((PREFIX + "action.LOAD").equals(action)) {
                Playlist playlist;

                // Set the status.
                setStatus(PlaylistStatus.LOADING);

                // Get the filename to load.
                final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");

                // Get the maximum age in milliseconds.
                long ageMillisecs = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));

                // Do not try to load if filename is empty.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                }

                // Otherwise, try to load the playlist unless the playlist manager is now cancelled.
                else {
                    playlist = loadPlaylist(filename, ageMillisecs);

                    // Cancellation is checked after loading, so a cancel wins even when the
                    // playlist was read successfully. In that case the loaded playlist is
                    // discarded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    // If playlist is not null, loaded it successfully.
                    else if (playlist != null) {
                        Intent result = new Intent();
                        result.setAction(PREFIX + "broadcast.PLAYLIST_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist() see the new playlist.
                        Audioplayer_1597072074_0fb67fc46b_PlaylistManager.currentPlaylist = playlist;
                        result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
                        result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(result);
                    }

                    // Otherwise, it may have been stale or we may not have been able to load it.
                    else {
                        Intent result = new Intent();
                        result.setAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why loading failed: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the read was cancelled inside the loader.
                        result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", status.name());
                        result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(result);
                    }
                }
            }

            // Expand the current playlist.
            else if ((PREFIX + "action.EXPAND").equals(action)) {
                Playlist expandedPlaylist;

                // Set the status.
                setStatus(PlaylistStatus.EXPANDING);

                // Initialise.
                Playlist playlist = getCurrentPlaylist();

                // Without a current playlist there is nothing to expand.
                if (playlist == null) {
                    // This error broadcast carries neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = null;
                int filesId;
                int titlesId;
                int descriptionsId;
                int trackTypesId;
                String filename;
                boolean saveAfterExpanding;

                // Get the playlist and its id.
                if (playlist != null) {
                    playlistId = playlist.id;
                }

                // Get the properties of the new playlist.
                filesId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                titlesId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                descriptionsId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                trackTypesId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
                // An empty filename disables saving. A null filename passes this test, and
                // savePlaylist() then rejects it with ERROR_SAVING.
                saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Received cancel event, broadcast that expansion has been cancelled.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expandedPlaylist = null;
                    return;
                }

                // Current playlist may be null.
                else if (playlist == null) {
                    // Nothing to do, playlist is null.
                    expandedPlaylist = null;
                } else {
                    // Get the resources.
                    Resources res = getResources();
                    if (res == null) {
                        // Nothing to do
                        expandedPlaylist = null;
                    } else {
                        // Create the expander.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander == null) {
                            expandedPlaylist = null;
                        } else {
                            // Retrieve the arrays.
                            String[] filesArray = res.getStringArray(filesId);
                            String[] titlesArray = res.getStringArray(titlesId);
                            String[] descriptionsArray = res.getStringArray(descriptionsId);
                            String[] trackTypesArray = res.getStringArray(trackTypesId);

                            // Copy some properties to the expanded playlist.
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.album = playlist.album;
                            expander.genre = playlist.genre;

                            // Expand the playlist.
                            expandedPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                        }
                    }
                }


                // Cancel occurred at some point after loaded the playlist but before enqueueing expanded playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    Intent result = new Intent();
                    result.setAction(PREFIX + "broadcast.PLAYLIST_EXPANDED");
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before broadcasting, so receivers read the expanded playlist from
                    // getCurrentPlaylist().
                    Audioplayer_1597072074_0fb67fc46b_PlaylistManager.currentPlaylist = expandedPlaylist;
                    result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    broadcastManager.sendBroadcast(result);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Should we save the expanded playlist?
                if (saveAfterExpanding && expandedPlaylist != null) {
                    // Saving runs after the EXPANDED broadcast. The status then moves on to SAVING
                    // and then to SAVED or ERROR_SAVING.
                    savePlaylist(expandedPlaylist, filename);
                }
            } else if ((PREFIX + "action.SAVE").equals(action)) {

                // Received "save" action. Set the status.
                setStatus(PlaylistStatus.SAVING);

                // Save the playlist, throwing an error if we cannot.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME"));
            } else if ((PREFIX + "action.CANCEL").equals(action)) {

                // Nothing to do since cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Creates the service and names its worker thread.
     */
    public Audioplayer_1597072074_0fb67fc46b_PlaylistManager() {
        // Names the worker thread that runs onHandleIntent.
        super("Audioplayer_1597072074_0fb67fc46b_PlaylistManager");
    }

    /**
     * Called by the system when the service is first created. Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Record the broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called by the system when the service is started. This method delivers the command to the service,
     * executed after the command was sent by {@link android.content.Context#startService}.
     *
     * This function processes CANCEL actions immediately,
     * unlike the {@link android.app.IntentService#onHandleIntent(android.content.Intent)}.
     *
     * @param intent Intent
     * @param flags  Startup flags
     * @param startId Unique integer representing this specific request to start.
     * @return Returns the manner in which the system should treat the service upon completing its work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Received cancel action.
        if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            // This runs on the main thread as soon as CANCEL arrives, instead of waiting in the
            // queue behind the action in progress. The worker thread reads these flags when the
            // action finishes.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop. onDestroy() then cancels any loader or expander that is
            // still pending or running.
            stopSelf();
        }

        // Return the default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {

        // Stop the loader if we are not saving.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isStarted() || loader.isRunning())) {
            // Skipped while SAVING so that a write in progress is not cancelled during teardown.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Stop the expander if we are expanding.
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }

        // Let the base class perform its default onDestroy() behaviour.
        super.onDestroy();
    }

    /**
     * Notifies local subscribers that the playlist saved successfully.
     *
     * @param filename Saved playlist filename.
     */
    private void broadcastSaved(String filename) {
        Intent result = new Intent();
        result.setAction(PREFIX + "broadcast.PLAYLIST_SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcasts an error.
     * @param filename Associated filename.
     * @param playlistId Associated playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();
        result.setAction(PREFIX + "broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status is current, so callers set the error status before calling this
        // method.
        result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", status.name());
        // Null values are left out rather than stored, so receivers must treat a missing extra as
        // unknown.
        if (filename != null) {
            result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            result.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(result);
    }

}
