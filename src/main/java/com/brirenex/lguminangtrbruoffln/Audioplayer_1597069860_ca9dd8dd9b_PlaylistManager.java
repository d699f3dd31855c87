/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a playlist file, EXPAND builds
 * a fuller playlist from string-array resources and the current playlist's metadata, and SAVE
 * writes a playlist to a file. Each step records a PlaylistStatus in the volatile field and in
 * SharedPreferences, so other components can poll it through readStatus, isLoading, isSaving and
 * isExpanding. Results go out as local broadcasts whose action and extra names are built from two
 * prefixes, and a loaded or expanded playlist replaces the static current playlist before its
 * broadcast is sent. CANCEL is intercepted in onStartCommand on the main thread, because queued
 * intents run one at a time, and it flags the active loader or expander.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager extends IntentService
{
    /**
     * Last status set by this instance. It is volatile because the worker thread writes it while
     * onDestroy on the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by onStartCommand on the main thread and read on the worker thread. Only a CANCEL
     * intent sets it and nothing here clears it, so every later EXPAND on this instance stops
     * before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Shared by all instances and by other components through getCurrentPlaylist. It is replaced
     * whenever a load or expansion succeeds, and EXPAND and SAVE both act on it.
     */
    private static Playlist currentPlaylist;

    /**
     * Kept so onStartCommand and onDestroy can mark the running read or write cancelled from the
     * main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The expander of the latest EXPAND, kept so a cancel or onDestroy can stop it while it runs.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Local broadcasts stay within this app's process.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager()
    {
        super("Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent aimed at this class that carries the filename and a zero
     * maximum age.
     */
    static Intent createLoadIntent(Context uiContext, String filename)
    {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
                                   uiContext, Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager.class);
        intent.putExtra(getExtraPrefix() + "FILENAME", filename);

        // A maximum age of zero disables the staleness check
        intent.putExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * Reads the file through a fresh loader and returns the playlist. It returns null when the
     * file is stale, missing or unreadable, or when the read was cancelled, and the status records
     * which. On success AudioService is told of the playlist before the caller broadcasts it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The time is taken before reading, so a slow read does not add to the file's
                // measured age.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled read that did not fail matches neither branch, so the status stays
                // LOADING and null is returned, and onHandleIntent then reports the cancel.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example with the one-day default of 86400000 ms: a file stamped two days ago
                    // gives fileAge 172800000, which is over the limit, so the status becomes
                    // STALE and null is returned. A timestamp in the future gives a negative age
                    // and is also stale.
                    long fileAge = now-loader.timestamp;

                    if (maxAgeMillisecs > 0L && (fileAge < 0L || fileAge > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException excp)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException excp)
            {
                excp.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The prefix is this class's package plus a fixed segment. The extra-name prefix from
     * getExtraPrefix uses a different segment, so the two cannot be swapped.
     */
    public static String getActionPrefix()
    {
        StringBuilder prefix = new StringBuilder();
        prefix.append(Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager.class.getPackage().getName());
        prefix.append(".Audioplayer_1597069860_ca9dd8dd9b.PlaylistManager.");

        return prefix.toString();
    }

    /**
     * Called on the worker thread for one queued intent at a time and dispatched on the action
     * name. A null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
                // A missing max-age extra defaults to 86400000 ms, which is one day. Intents from
                // createLoadIntent carry 0, which skips the staleness check.
                final long maxAge = intent.getLongExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename fails at once, and its error broadcast carries no
                // playlist id.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a cancel is reported as
                    // CANCELLED_LOADING even if a playlist was produced. Otherwise a null playlist
                    // goes out as PLAYLIST_NOT_LOADED, carrying the STALE, NOT_FOUND or
                    // ERROR_LOADING status that loadPlaylist set.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (playlist != null)
                    {
                        sendPlaylistLoadedBroadcast(filename, playlist);
                    }
                    else
                    {
                        sendPlaylistNotLoadedBroadcast(filename);
                    }
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // This local shadows the static field and holds the same value.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null)
                {
                    // The id is kept so error broadcasts sent after expansion can name the
                    // playlist.
                    final String plist_id = currentPlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra(getExtraPrefix() + "FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(getExtraPrefix() + "TITLES_RES_ID", 0);
                    int descrsResId = intent.getIntExtra(getExtraPrefix() + "DESCRIPTIONS_RES_ID", 0);
                    int trTypesResId = intent.getIntExtra(getExtraPrefix() + "TRACK_TYPES_RES_ID", 0);
                    final String saveFile = intent.getStringExtra(getExtraPrefix() + "FILENAME");
                    // Saving happens only when the flag is true and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = !"".equals(saveFile) &&
                                          intent.getBooleanExtra(getExtraPrefix() + "SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;
                    // If a cancel has already arrived, expansion is skipped and
                    // CANCELLED_EXPANDING is reported with the playlist id.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // The expander starts from the current playlist's id and title and is
                            // given its description, artwork, author and genre below, so the
                            // expanded playlist keeps them.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null)
                            {
                                // The four arrays are passed to expand in this order, and build
                                // produces the result.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descrsResId);
                                String[] track_types = res.getStringArray(trTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.author = currentPlaylist.author;
                                expander.genre = currentPlaylist.genre;

                                playlist = expander.expand(files, titles, descriptions, track_types)
                                           .build();
                            }
                        }
                    }

                    // As in LOAD, a cancel that arrived while expand ran is checked before the
                    // result.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, plist_id);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // This is the expanded playlist; the static field is replaced in
                        // sendPlaylistExpandedBroadcast.
                        AudioService.onPlaylistExpanded(playlist);
                        sendPlaylistExpandedBroadcast(playlist);

                        // The save runs after the broadcast, so receivers get PLAYLIST_EXPANDED
                        // before any PLAYLIST_SAVED or save error.
                        if (save)
                        {
                            savePlaylist(playlist, saveFile);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, plist_id);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
                // When there is no current playlist or no filename, savePlaylist reports
                // ERROR_SAVING itself.
                savePlaylist(currentPlaylist, filename);
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives and before it is queued, so a CANCEL can
     * reach a load or expansion that is already running. It sets the flag, marks the loader
     * cancelled, cancels the expander and asks the service to stop. The CANCEL intent still goes
     * to the superclass and reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the persisted status, so it works from any context without a reference to the service.
     * EXPANDING counts as loading.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Sets the playlist that later EXPAND and SAVE requests will act on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Writes the playlist through a loader built around it. A null playlist or a null or empty
     * filename sets ERROR_SAVING and sends an error broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, final String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The field is replaced so onDestroy sees this writer, and onDestroy leaves it alone
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    // SAVED and PLAYLIST_SAVED follow only if write returns without an
                    // IOException. Other exceptions are not caught here.
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSavedBroadcast(filename);
                }
                catch (IOException excp)
                {
                    excp.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;      // Would have saved the result of expanding
    }
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Updates the field and persists the status at once, so readStatus callers in other components
     * see each step.
     */
    private void setStatus(PlaylistStatus s)
    {
        status = s;
        saveStatus(getStatusName(), s);
    }

    private void sendPlaylistSavedBroadcast(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()+"broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(getExtraPrefix()+"FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Extra names are the package plus .PlaylistManager.extra. followed by a key, for example
     * FILENAME.
     */
    private static String getExtraPrefix()
    {
        return Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager.class.getPackage().getName()+
               ".PlaylistManager.extra.";
    }

    private String getStatusName()
    {
        return "STATUS";
    }

    /**
     * Stores the enum constant's name under the given key. commit writes synchronously, so the
     * value is stored before setStatus returns.
     */
    private void saveStatus(String name, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(
                                      Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager.class.getPackage().getName()+
                                      ".Audioplayer_1597069860_ca9dd8dd9b.PlaylistManager",
                                      Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null)
            {
                prefsEd.putString(name, status.name());
                prefsEd.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. Otherwise valueOf converts the stored name
     * back, which needs it to be a PlaylistStatus constant name, as saveStatus writes.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                                      Audioplayer_1597069860_ca9dd8dd9b_PlaylistManager.class.getPackage().getName()+
                                      ".Audioplayer_1597069860_ca9dd8dd9b.PlaylistManager",
                                      Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            retval = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return retval;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader that is running or started is marked cancelled unless the status is SAVING, so a
     * write in progress is not flagged. A running or started expander is always cancelled.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isRunning() || loader.isStarted()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isStarted()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    private void sendPlaylistNotLoadedBroadcast(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why no playlist came, such as STALE or NOT_FOUND.
        intent.putExtra(getExtraPrefix()+"STATUS", status.name());
        intent.putExtra(getExtraPrefix()+"FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()+"broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static playlist is replaced before sending, so a receiver that calls
        // getCurrentPlaylist sees the new one.
        currentPlaylist = playlist;
        intent.putExtra(getExtraPrefix()+"FILENAME", filename);
        intent.putExtra(getExtraPrefix()+"PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String filename, final String plist_id)
    {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()+"broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells which step failed. Filename and playlist id are added only when
        // non-null, so receivers must allow for either to be missing.
        intent.putExtra(getExtraPrefix()+"STATUS", status.name());
        if (filename!= null)
        {
            intent.putExtra(getExtraPrefix()+"FILENAME", filename);
        }
        if (plist_id != null)
        {
            intent.putExtra(getExtraPrefix()+"PLAYLIST_ID", plist_id);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void sendPlaylistExpandedBroadcast(Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()+"broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Replaces the current playlist so later EXPAND and SAVE requests act on the expanded one.
        currentPlaylist = playlist;
        intent.putExtra(getExtraPrefix()+"PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(intent);
    }
}
