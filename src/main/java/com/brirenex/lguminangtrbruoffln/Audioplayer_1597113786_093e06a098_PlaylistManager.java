/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus in a volatile
 * field and under the STATUS key of private SharedPreferences, so the static readStatus,
 * isLoading, isExpanding and isBusySaving can answer anywhere. The last loaded or expanded
 * Playlist sits in a static field that EXPAND and SAVE consume, so a successful LOAD or a
 * setLoadedPlaylist call must come first. CANCEL acts in onStartCommand on the main thread: it
 * raises a flag, cancels the current loader and expander, and stops the service.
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
 * A Service that manages loading, expanding and saving of Playlists using Intents.
 *
 * The results are sent as local broadcasts. After a successful load or expansion,
 * the Playlist can be retrieved by calling getLoadedPlaylist().
 */
public class Audioplayer_1597113786_093e06a098_PlaylistManager extends IntentService
{
    /**
     * Whether or not the manager was cancelled while busy loading etc.
     */
    private volatile boolean cancelled;


    /**
     * Loads and saves a Playlist.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Expands a Playlist.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Builds a LOAD intent that accepts the saved Playlist however old it is. Without the MAX_AGE
     * extra, onHandleIntent would apply its default of one day (86400000 ms).
     */
    static Intent createLoadIntent(Context packageContext, String playlistFilename)
    {
        // The explicit component sends the intent straight to this service, and ACTION_LOAD routes
        // it to the load branch of onHandleIntent; an empty or null filename there ends in
        // ERROR_LOADING.
        Intent intent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1597113786_093e06a098_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // 0: a Playlist of any age is accepted
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }


    /**
     * The processing status of the Manager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Sends the Manager's broadcasts to its clients.
     */
    private LocalBroadcastManager broadcastManager;


    /**
     * The loaded playlist.
     */
    private static Playlist loadedPlaylist;


    /**
     * Returns the current status of the Manager.
     *
     * @param context the Context to use.
     * @return the status or {@link PlaylistStatus#UNKNOWN}.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // UNKNOWN is returned until setStatus has written a STATUS entry at least once, and also
        // when the preferences object is null; once written, the value outlives the service
        // because SharedPreferences persist it.
        PlaylistStatus statusReturn = PlaylistStatus.UNKNOWN;

        // This preferences name must stay identical to the one in persistStatus, or statuses would
        // be written and read in different files.
        SharedPreferences savedPrefs = context.getSharedPreferences(
            "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113786_093e06a098.PlaylistManager",
            MODE_PRIVATE
        );

        if (savedPrefs != null)
        {
            if (savedPrefs.contains("STATUS"))
            {
                String statusName = savedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant, for example after a constant is renamed.
                statusReturn = PlaylistStatus.valueOf(statusName);
            }
        }

        return statusReturn;
    }


    /**
     * Check if the manager is currently expanding a Playlist.
     *
     * @param context the Context to use.
     * @return {@code true} if so.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        // This reads the persisted value, not the field, so it reflects the last setStatus even
        // from another component. Once an expansion ends it reports false, because the status has
        // moved on to EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING or a save status.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    /**
     * Check if the manager is currently loading a Playlist.
     *
     * @param context the Context to use.
     * @return {@code true} if so.
     */
    static boolean isLoading(ContextWrapper context)
    {
        // The status is read once, so both comparisons test the same value even if the worker
        // thread changes it in between.
        PlaylistStatus status = readStatus(context);
        // An expansion also counts as loading, so clients waiting for a load also wait for an
        // expansion.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }


    /**
     * Check if the manager is too busy saving a Playlist.
     *
     * @param context the Context to use.
     * @return {@code true} if so.
     */
    static boolean isBusySaving(ContextWrapper context)
    {
        // As in isLoading, a single read serves both comparisons.
        PlaylistStatus status = readStatus(context);
        // An expansion counts as busy saving because it may end by saving the expanded Playlist.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /**
     * Returns a constant used for prefixing Actions.
     *
     * @return the prefix.
     */
    public static String getActionPrefix()
    {
        // The action and broadcast names are built from this prefix. Changing it changes every
        // action and broadcast that clients match on.
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113786_093e06a098.PlaylistManager.";
    }


    /**
     * The action prefix for broadcast Intents.
     */
    private static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";

    /**
     * File extra for saving/loading Playlists.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";


    /**
     * Creates a new PlaylistManager.
     */
    public Audioplayer_1597113786_093e06a098_PlaylistManager()
    {
        // The name of the IntentService worker thread. All intents are handled one at a time on
        // that thread.
        super("Audioplayer_1597113786_093e06a098_PlaylistManager");
    }


    /**
     * Broadcasts an error/status message.
     *
     * @param filename
     *          the filename to include.
     * @param playlistId
     *          the playlist ID to include, if any.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intentRet = new Intent();
        intentRet.setAction(BROADCAST_PREFIX + "ERROR");
        intentRet.addCategory(Intent.CATEGORY_DEFAULT);

        // The current status tells receivers which step failed, for example ERROR_SAVING or
        // CANCELLED_LOADING.
        intentRet.putExtra(EXTRA_STATUS, status.name());

        // Null values are left out rather than sent as null extras: the EXPAND branch passes a
        // null filename, and the LOAD and SAVE branches pass a null id.
        if (filename != null)
        {
            intentRet.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intentRet.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intentRet);
    }


    /**
     * Broadcasts the message that a Playlist was saved.
     *
     * @param filename
     *          the filename to include.
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intentRet = new Intent();
        intentRet.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intentRet.addCategory(Intent.CATEGORY_DEFAULT);

        // Unlike in broadcastError, the filename is added without a null check; savePlaylist calls
        // this only after rejecting null and empty names.
        intentRet.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intentRet);
    }


    /**
     * Saves a Manager status in the Manager's Preferences.
     * It can be retrieved by calling {@link #readStatus(android.content.ContextWrapper)}.
     */
    private void persistStatus(String statusKey, PlaylistStatus status)
    {
        // This uses the service itself as the Context, while readStatus takes one from the caller;
        // both name the same file, and SharedPreferences of a given name are shared across the
        // application.
        SharedPreferences savedPrefs = getSharedPreferences(
            "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113786_093e06a098.PlaylistManager",
            MODE_PRIVATE
        );

        if (savedPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = savedPrefs.edit();

            if (prefsEditor != null)
            {
                // In this class only setStatus calls this, always with the key STATUS that
                // readStatus looks up.
                prefsEditor.putString(statusKey, status.name());
                // commit() writes synchronously, so readStatus called from another component sees
                // the new status as soon as this returns.
                prefsEditor.commit();
            }
        }
    }


    /**
     * Sets the internal and persisted status of the Manager.
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field is set before persisting so the broadcasts that follow can include the new
        // status.
        this.status = status;

        persistStatus("STATUS", status);
    }


    /**
     * Loads a Playlist from a given file.
     * This is a long-running operation.
     *
     * @param filename
     *          the filename.
     * @param nMaxPlaylistAgeMillisecs
     *          the maximum age in milliseconds of the Playlist. If it exceeds that, {@code null} will be returned.
     * @return the Playlist loaded from the file or {@code null}.
     */
    private Playlist loadPlaylist(String filename, long nMaxPlaylistAgeMillisecs)
    {
        // This stays null on every path except an accepted load: cancellation, failure, staleness
        // and both exceptions all return null.
        Playlist playlist = null;

        // The new loader replaces the previous one in the volatile field, so onStartCommand and
        // onDestroy reach the loader of this read while it runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The age is measured from the moment loading started. With a maximum of 86400000
                // ms, a file stamped 90000000 ms earlier is STALE.
                long startTimeMillis = System.currentTimeMillis();

                // This runs on the IntentService worker thread; the two exception types it can
                // throw are mapped to NOT_FOUND and ERROR_LOADING below.
                loader.read(this, filename);

                // If the loader was cancelled or failed, no exception is thrown and null is
                // returned. A cancel leaves the status LOADING; a failure sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    //
                    // loading was neither cancelled nor failed
                    //
                    long playlistAge = startTimeMillis - loader.timestamp;

                    // A maximum of 0 or less accepts any age. A timestamp in the future gives a
                    // negative age, which is stale whenever a maximum applies.
                    if ((nMaxPlaylistAgeMillisecs <= 0) || (playlistAge >= 0 && playlistAge <= nMaxPlaylistAgeMillisecs))
                    {
                        // createPlaylist runs only after the age check passes, so a stale file
                        // never yields a Playlist object.
                        playlist = loader.createPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        // The status is set to FRESH before AudioService is notified, so
                        // readStatus already reports FRESH from that point on.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        // A stale file returns null, and onHandleIntent then sends
                        // PLAYLIST_NOT_LOADED with STALE as its status, unless a cancel was
                        // flagged meanwhile.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first; Java rejects a subclass catch placed after its superclass catch.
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


    /**
     * Saves a Playlist to a given file.
     * This is a long-running operation.
     * The status is updated accordingly.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // An empty filename is rejected as well as null. The status goes straight to ERROR_SAVING
        // without this method setting SAVING, which covers a null loadedPlaylist in the SAVE
        // branch and in a save after expanding.
        if (playlist == null || filename == null || "".equals(filename))
        {
            // someone called this without the required arguments

            setStatus(PlaylistStatus.ERROR_SAVING);

            // The filename may be null here, and broadcastError then leaves out the FILENAME
            // extra.
            broadcastError(filename, null);

            return;
        }

        // SAVING is set before the loader is replaced, so onDestroy leaves this save running.
        setStatus(PlaylistStatus.SAVING);

        // This loader is built around the Playlist to write, unlike the no-argument loader that
        // loadPlaylist creates for reading, and it replaces any loader left from an earlier load.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader != null)
        {
            try
            {
                loader.write(this, filename);

                // SAVED is persisted before the broadcast, so a receiver that calls readStatus or
                // isBusySaving already sees the save as finished.
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);

                // Returning here keeps the success path from falling through to the ERROR_SAVING
                // lines at the end.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            return;
        }

        // This is reached after write throws an IOException; other exceptions propagate out of
        // savePlaylist without a status change.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }


    /**
     * The id of the playlist that this Manager creates or loads.
     */
    static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The status of the Manager.
     */
    private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

    /**
     * Action for loading a Playlist.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    /**
     * Action for expanding a Playlist.
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * Action for saving a Playlist.
     */
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Action for cancelling the current Manager operation.
     */
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";


    /**
     * Called when the Manager is about to be shut down by Android.
     */
    @Override
    public void onDestroy()
    {
        // Only the loader is spared during a save. A running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING)
        {
            // don't interrupt it while it saves
            if (loader != null && (loader.isStarted() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isStarted() || expander.isRunning()))
        {
            expander.cancel();
        }

        // IntentService's own cleanup runs only after both workers have been flagged as cancelled.
        super.onDestroy();
    }


    /**
     * Handles the Intents sent to the Service.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The intent can be null, so it is checked before reading its action.
        if (intent == null)
        {
            return;
        }

        // An action that matches none of the four constants falls through every branch and is
        // ignored without any status change or broadcast.
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action))
        {
            // LOADING is persisted before the filename is checked, so isLoading answers true until
            // ERROR_LOADING or a load result replaces it.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a maximum age of one day. createLoadIntent passes 0 instead,
            // which means no limit.
            final long nMaxAgeMillisecs = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (filename == null || "".equals(filename))
            {
                // someone called this without the required arguments

                setStatus(PlaylistStatus.ERROR_LOADING);

                // Because the filename may be null here, this error broadcast can arrive without a
                // FILENAME extra.
                broadcastError(filename, null);

                return;
            }

            // this is where the hard work happens:
            Playlist playlist = loadPlaylist(filename, nMaxAgeMillisecs);

            // The cancel flags are set on the main thread by onStartCommand and are checked here
            // only after loading. A playlist that was loaded but then cancelled is dropped.
            if (cancelled   || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled()))
            {
                // The expander test looks at whatever expander an earlier EXPAND left in the
                // field, so a cancelled expansion can also mark a later LOAD as cancelled. Either
                // way, this replaces the status loadPlaylist set, FRESH included, and
                // loadedPlaylist keeps its previous value.
                setStatus(PlaylistStatus.CANCELLED_LOADING);

                broadcastError(filename, null);

                return;
            }

            if (playlist != null)
            {
                if (playlist != null)
                {
                    Intent intentRet = new Intent();
                    intentRet.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                    intentRet.addCategory(Intent.CATEGORY_DEFAULT);

                    // The field is static, so the Playlist stays available through
                    // getLoadedPlaylist after this service is destroyed.
                    loadedPlaylist = playlist;

                    // Receivers get the filename and the Playlist id, not the Playlist itself;
                    // they fetch it through getLoadedPlaylist.
                    intentRet.putExtra(EXTRA_FILENAME, filename);
                    intentRet.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    broadcastManager.sendBroadcast(intentRet);
                }
            }
            else
            {
                // This is sent for a stale, missing or unreadable file, while bad arguments and
                // cancellations use the ERROR broadcast instead.
                Intent intentRet = new Intent();
                intentRet.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                intentRet.addCategory(Intent.CATEGORY_DEFAULT);

                // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                intentRet.putExtra(EXTRA_STATUS, status.name());
                intentRet.putExtra(EXTRA_FILENAME, filename);

                broadcastManager.sendBroadcast(intentRet);
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
            // EXPANDING is persisted first, so isExpanding, isLoading and isBusySaving all report
            // true until one of the outcome statuses below replaces it.
            setStatus(PlaylistStatus.EXPANDING);

            // A local copy keeps the same Playlist for the whole expansion, even if
            // setLoadedPlaylist replaces the static field meanwhile.
            Playlist playlistLoaded = loadedPlaylist;

            if (playlistLoaded == null)
            {
                // no Playlist was loaded

                setStatus(PlaylistStatus.ERROR_EXPANDING);

                // No filename or Playlist id is known at this point, so the error broadcast
                // carries only the ERROR_EXPANDING status.
                broadcastError(null, null);

                return;
            }

            // variables needed for expansion
            String playlistId = playlistLoaded.id;
            // Every resource ID defaults to 0. getStringArray throws Resources.NotFoundException
            // for an ID that does not exist.
            final int nFilesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
            final int nTitlesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int nDescriptionsResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int nTrackTypesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename still passes this check. savePlaylist then rejects it and sets
            // ERROR_SAVING.
            boolean bSaveAfterExpanding = (!"".equals(filename)) &&
                intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist playlistExpanded = null;

            // The flag is checked once, before the resources are read; a cancel that arrives later
            // is seen only through expander.isCancelled after expansion.
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                // The loaded Playlist's id is included so receivers can tell which expansion was
                // cancelled; the filename is left out.
                broadcastError(null, playlistLoaded.id);

                return;
            }
            // this is where the hard work happens:
            else if (playlistLoaded != null)
            {
                Resources rsrc = getResources();
                if (rsrc != null)
                {
                    // The expander is stored in the volatile field before it runs, so
                    // onStartCommand and onDestroy can cancel it mid-expansion; it starts from the
                    // loaded Playlist's id and title.
                    expander = new Playlist.PlaylistExpander(
                        playlistLoaded.id, playlistLoaded.title);

                    if (expander != null)
                    {
                        // All four arrays are read before expansion starts. A missing resource ID
                        // throws here, and nothing in this class catches it, so the persisted
                        // status remains EXPANDING.
                        String[] files = rsrc.getStringArray(nFilesResId);
                        String[] titles = rsrc.getStringArray(nTitlesResId);
                        String[] descriptions = rsrc.getStringArray(nDescriptionsResId);
                        String[] trackTypes = rsrc.getStringArray(nTrackTypesResId);

                        // Author, version, description and language are copied from the loaded
                        // Playlist so the expanded one keeps that metadata; id and title came in
                        // through the constructor.
                        expander.author = playlistLoaded.author;
                        expander.version = playlistLoaded.version;
                        expander.description = playlistLoaded.description;
                        expander.language = playlistLoaded.language;

                        // The arrays are passed in the order files, titles, descriptions, track
                        // types, and build turns the expansion into the Playlist that later
                        // replaces loadedPlaylist.
                        playlistExpanded = expander.expand(
                            files, titles, descriptions, trackTypes)
                                .build()
                        ;
                    }
                }
            }

            // A cancellation takes precedence over a result: the expanded Playlist is discarded
            // and loadedPlaylist is left unchanged.
            if (expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, playlistLoaded.id);

                return;
            }

            if (playlistExpanded != null)
            {
                // EXPANDED is persisted and AudioService is told before the broadcast goes out, so
                // receivers already see the new status.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlistExpanded);

                if (playlistExpanded != null)
                {
                    Intent intentRet = new Intent();
                    intentRet.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                    intentRet.addCategory(Intent.CATEGORY_DEFAULT);

                    // The expanded Playlist replaces the loaded one, so a later SAVE writes the
                    // expanded version.
                    loadedPlaylist = playlistExpanded;

                    // Only the id is sent; receivers read the expanded Playlist itself through
                    // getLoadedPlaylist.
                    intentRet.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);

                    broadcastManager.sendBroadcast(intentRet);
                }

                if (bSaveAfterExpanding)
                {
                    // Saving overwrites EXPANDED with SAVED or ERROR_SAVING and sends its own
                    // broadcast.
                    savePlaylist(playlistExpanded, filename);
                }
            }
            else
            {
                // This is reached when getResources returned null or the expansion produced no
                // Playlist. The error carries the id of the Playlist that was to be expanded,
                // captured before expansion began.
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            // The status is set before the filename is read. savePlaylist sets SAVING again, or
            // ERROR_SAVING if the Playlist or filename is missing.
            setStatus(PlaylistStatus.SAVING);

            // A missing extra gives null, which savePlaylist turns into ERROR_SAVING and an error
            // broadcast without a filename; a null loadedPlaylist ends the same way.
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // this is where the hard work happens:
            savePlaylist(loadedPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // nop. Cancelling is handled in onStartCommand().
        }
    }


    /**
     * Called by Android when a client calls {@link android.content.Context#startService(android.content.Intent)}.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is still busy with an earlier intent. The flag is never cleared,
        // so it also affects every later intent handled by this instance.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            // A cancel during a save reaches the save's loader here too, because this check,
            // unlike onDestroy, does not look at the status.
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            // cancel is called whether or not the expander is running, unlike onDestroy, which
            // first checks isStarted or isRunning.
            if (expander != null)
            expander.cancel();

            // Stopping the service leads to onDestroy, which cancels whatever loader or expander
            // is still pending or running.
            stopSelf();
        }

        // The super call queues the intent for onHandleIntent. Without it no action would ever be
        // handled; a CANCEL intent still reaches onHandleIntent and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Called by Android when the service starts, before onStartCommand() is called.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // This must be set before any intent is handled, because every broadcast goes through this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    /**
     * Returns the Playlist that was last loaded or expanded.
     */
    static Playlist getLoadedPlaylist()
    {
        // This is null until a LOAD or EXPAND succeeds or setLoadedPlaylist is called; a
        // cancelled, stale or failed LOAD leaves the previous value in place.
        return loadedPlaylist;
    }

    /**
     * Replaces the Playlist that a later SAVE or EXPAND intent works on.
     */
    static void setLoadedPlaylist(Playlist newPlaylist)
    {
        // A null argument makes a later EXPAND end in ERROR_EXPANDING and a later SAVE in
        // ERROR_SAVING.
        loadedPlaylist = newPlaylist;
    }
}
