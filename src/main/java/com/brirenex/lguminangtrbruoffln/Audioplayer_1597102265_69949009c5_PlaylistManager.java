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

/***********************************************************
 * DEFINITION OF THE SERVICE
 ************************************************************/

public class Audioplayer_1597102265_69949009c5_PlaylistManager extends IntentService //com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager
{
    /***********************************************************
     * CONSTANTS AND DATA
     ************************************************************/

    private static final String ACTION_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.";

    /**
     * The status lives in shared preferences so that the static getStatus helpers can read it from
     * any context, without a reference to the running service.
     */
    private static final String PREFERENCES_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    private static final String LOAD_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.action.LOAD";
    private static final String EXPAND_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.action.EXPAND";
    private static final String SAVE_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.action.SAVE";
    private static final String CANCEL_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.action.CANCEL";

    private static final String PLAYLIST_LOADED_BROADCAST_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST_ACTION = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102265_69949009c5.PlaylistManager.broadcast.ERROR";

    private static final String FILENAME_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String STATUS_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILES_RES_ID_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_PARAM = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives a single request and is shared by load, expand, save and setLoaded.
     * Each successful load or expand replaces it before broadcasting.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Mirrors the persisted status. broadcastError and the not-loaded broadcast read it, so it
     * must be set before those calls.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /***********************************************************
     * STATIC METHODS
     ************************************************************/

    // Creates an Intent to load the given playlist with a max age of 0, which
    // disables the staleness check.
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1597102265_69949009c5_PlaylistManager.class);
        intent.putExtra(FILENAME_PARAM, filename);

        // A max age of 0 or less makes loadPlaylist accept content of any age.
        final long maxAgeMillis = 0;
        intent.putExtra(MAX_AGE_PARAM, maxAgeMillis);

        return intent;
    }

    /**
     * @param wrapper context wrapper.
     *
     * @return the current playlsit status.
     */

    static PlaylistStatus getStatus(ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY))
        {
            // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
            // name. setStatus only ever stores status.name(), which keeps this valid.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;

    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * @param context
     *
     * @return true if the playlist manager is currently expanding a playlist, false
     * otherwise.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context
     *
     * @return true if the playlist manager is currently loading or expanding a playlist,
     * false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context
     *
     * @return true if the playlist manager is currently saving or expanding a playlist,
     * false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /***********************************************************
     * PRIVATE METHODS - INSTANCE
     ************************************************************/

    private void setStatus(PlaylistStatus status)
    {
        // The field is updated first, so a broadcast sent right after this call reports the same
        // status that getStatus returns.
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    /**
     * Stores the playlist that is currently loaded so that it can be expanded or
     * saved later without having to load it again.
     *
     * @param playlist the playlist that is currently loaded by the client of the
     *                 playlist manager.
     */
    static void setLoaded(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before any broadcast that follows.
                editor.commit();
            }
        }
    }

    // Returns the currently loaded playlist, or null if none has been loaded yet.
    //
    // Return:
    //  the currently loaded playlist.
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_PARAM, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set last, so callers set the error status before calling
        // this.
        intent.putExtra(STATUS_PARAM, status.name());
        if (filename != null)
            intent.putExtra(FILENAME_PARAM, filename);
        if (playlistId != null)
            intent.putExtra(PLAYLIST_ID_PARAM, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename skips the save and ends in ERROR_SAVING
        // below.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.write(this, filename);
                // SAVED is set before the broadcast so receivers that query getStatus see the
                // final state.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                // Falls through to the ERROR_SAVING path below.
                e.printStackTrace();
            }
        }
        // Something went wrong... Set the appropriate status and notify the client
        // that there was an error, with the filename but without a playlist ID.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // Loads a playlist from its stored representation.
    //
    // Param:
    //  filename      - the name of the file where the playlist is stored.
    //  maxAgeMillis  - the max age of the data in milliseconds. A value of 0 or less
    //                  disables the check; otherwise the status is set to STALE if the
    //                  data is older than this time.
    //
    // Return:
    //  The loaded playlist.
    //
    // Returns null if the playlist could not be loaded or is stale.

    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The timestamp is taken before loading, so the time spent loading does not add to
                // the computed age.
                long loadStartMillis = System.currentTimeMillis();

                loader.read(this, filename);

                // A cancelled load sets no status here and returns null. onHandleIntent then
                // decides between CANCELLED_LOADING and the not-loaded broadcast. A failed load
                // sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // The playlist loader had been successfully loaded and had not been
                    // cancelled, either explicitly or because of an error. Check the age
                    // of the content in order to determine if it can be considered as
                    // stale.
                    long ageMillis = loadStartMillis - loader.timestamp;
                    // Example: with the one-day default of 86400000 ms, content stored two days
                    // earlier has an age of 172800000 ms and is STALE. A negative age, meaning a
                    // timestamp after the load started, also counts as stale unless the check is
                    // disabled.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis))
                    {
                        // The playlist was successfully loaded and is not stale.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Hand the playlist to the audio service for it to be immediately
                        // available.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        // The stored content is older than the max age. Set the
                        // corresponding status.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // This catch must stay before the IOException one, because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /***********************************************************
     * INTENT SERVICE IMPLEMENTATION
     ************************************************************/

    @Override public void onCreate()
    {
        super.onCreate();
        // Results go only to receivers registered within this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // Called by the framework each time a request for this service is passed to
    // startService.
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action))
            {
                // LOADING is set before the filename is checked, so an empty filename briefly
                // shows LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(FILENAME_PARAM);
                // Defaults to one day.
                final long maxAgeMillis = intent.getLongExtra(MAX_AGE_PARAM, 86400000L);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Any one of the three cancellation signals turns the result into
                // CANCELLED_LOADING, even if a playlist was produced.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    // The load playlist operation was cancelled by the client.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {
                    // Notify the client that the playlist was loaded.
                    if (playlist != null)
                    {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so receivers can fetch it through
                        // getLoadedPlaylist.
                        loadedPlaylist = playlist;
                        playlistLoadedIntent.putExtra(FILENAME_PARAM, filename);
                        playlistLoadedIntent.putExtra(PLAYLIST_ID_PARAM, playlist.id);
                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                    }
                }
                else
                {
                    // Notify the client that the playlist could not be loaded.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries STALE, NOT_FOUND or ERROR_LOADING.
                    playlistNotLoadedIntent.putExtra(STATUS_PARAM, status.name());
                    playlistNotLoadedIntent.putExtra(FILENAME_PARAM, filename);
                    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
            }
            else if (EXPAND_ACTION.equals(action))
            {
                Playlist playlist = null;

                this.setStatus(PlaylistStatus.EXPANDING);

                // Expand the currently loaded playlist. We need to have a loaded playlist
                // in order to be able to do this.
                Playlist currentPlaylist = loadedPlaylist;
                if (currentPlaylist != null)
                {
                    // A missing extra yields 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four ids must be supplied.
                    int fileNamesResId = intent.getIntExtra(FILES_RES_ID_PARAM, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_PARAM, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_PARAM, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_PARAM, 0);
                    final String filename = intent.getStringExtra(FILENAME_PARAM);
                    // An empty filename disables saving. A null filename still enables it, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_PARAM, false);

                    if (cancelled)
                    {
                        // The expand playlist operation was cancelled by the client.
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null)
                            {
                                String[] fileNames = resources.getStringArray(fileNamesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The playlist-level fields are carried over so the expanded
                                // playlist keeps the original metadata.
                                expander.title = currentPlaylist.title;
                                expander.album = currentPlaylist.album;
                                expander.author = currentPlaylist.author;
                                expander.description = currentPlaylist.description;
                                playlist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Catches a cancel that arrived while addTracks was running. No EXPANDED
                    // broadcast is sent in that case.
                    if (expander != null && expander.isCancelled())
                    {
                        // The audio item loads were cancelled.
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }

                    if (playlist != null)
                    {
                        // Notify the audio service that the playlist was expanded.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        // Notify the client that the playlist was expanded.
                        if (playlist != null)
                        {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so getLoadedPlaylist returns the
                            // expanded playlist to receivers.
                            loadedPlaylist = playlist;
                            playlistExpandedIntent.putExtra(PLAYLIST_ID_PARAM, playlist.id);
                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }

                        // Any errors from saving that could have occurred do not prevent us
                        // from broadcasting the fact that the playlist was expanded.
                        if (saveAfterExpanding)
                        {
                            // Runs after the EXPANDED broadcast. The status then moves on to
                            // SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        // Notify the client that the playlist could not be expanded. Make sure that
                        // we broadcast the ID of the original playlist, not the expanded one.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    }
                }
                else
                {
                    // No playlist currently loaded. Broadcast the information in a way that
                    // the client will be able to figure out what is going on.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (SAVE_ACTION.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(FILENAME_PARAM);
                // With no loaded playlist this ends in ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            }
            else if (CANCEL_ACTION.equals(action))
            {
                // Handled in onStartCommand.
            }
        }
    }

    // Called for intents, such as the CANCEL intent, that do not get queued and that need
    // to be processed immediately.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (CANCEL_ACTION.equals(action))
            {
                // onStartCommand runs on the main thread before the intent is queued, so
                // cancellation reaches an operation already running on the worker thread.
                cancelled = true;

                if (loader != null)
                {
                    // Marks the loader cancelled so that loadPlaylist and onHandleIntent see
                    // loader.isCancelled().
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Stop the service once the running operations have been told to stop.
                this.stopSelf();
            }
        }

        // This queues every intent, CANCEL included, and onHandleIntent ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A loader in use while SAVING is left untouched, so a save in progress is not cancelled
        // by shutdown.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isStarted() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /***********************************************************
     * CONSTRUCTION AND INITIALIZATION
     ************************************************************/

    // Creates the service that loads, expands and saves playlists in the background.
    // It does not communicate directly with the user interface but reports its results
    // through local broadcasts.
    public Audioplayer_1597102265_69949009c5_PlaylistManager()
    {
        // The name given to the worker thread.
        super("Audioplayer_1597102265_69949009c5_PlaylistManager");
    }
}
