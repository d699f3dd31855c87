/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It handles one
 * intent at a time in onHandleIntent and reports each outcome with a local broadcast. Every status
 * change goes through setStatus, which keeps the status in a field and also commits it to private
 * shared preferences, so readStatus and the is... helpers can check progress from other
 * components. A loaded or expanded playlist is published in the process-wide static
 * currentPlaylist, and EXPAND and SAVE work on whatever it holds at that moment. Cancellation
 * arrives through onStartCommand on the main thread, which flags the running loader or expander
 * and then calls stopSelf.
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

public class Audioplayer_1597070660_26fd639205_PlaylistManager extends IntentService
{
    /**
     * Extra keys are built from this prefix, while action strings come from getActionPrefix, which
     * uses PREFERENCES_NAME. Receivers must match each set against its own prefix.
     */
    private static final String BASE_ACTION_NAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager"; 
    
    // Preference fields
    private static final String PREFERENCES_NAME = 
            "com.brirenex.lguminangtrbruoffln.Audioplayer_1597070660_26fd639205" 
                    + ".PlaylistManager";
    /**
     * Key in the preferences file under which setStatus stores the status enum name. readStatus
     * parses it back with valueOf.
     */
    private static final String STATUS_FIELD = "STATUS";
    
    // Actions
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * getActionPrefix can run during static initialization because PREFERENCES_NAME is a
     * compile-time constant, so it is already set when these fields are built.
     */
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    
    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers registered in this
     * process get them. Each one carries CATEGORY_DEFAULT.
     */
    public static final String ACTION_BROADCAST_PLAYLIST_LOADED = getActionPrefix() + 
            "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + 
            "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + 
            "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = getActionPrefix() + 
            "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_BROADCAST_ERROR = getActionPrefix() + 
            "broadcast.ERROR";
    
    // Extras
    public static final String EXTRA_FILENAME = BASE_ACTION_NAME + ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = BASE_ACTION_NAME + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = BASE_ACTION_NAME + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = BASE_ACTION_NAME + 
            ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = BASE_ACTION_NAME + 
            ".extra.TRACK_TYPES_RES_ID";
    /**
     * Carries the PlaylistStatus constant's name as a string, not the enum itself.
     */
    public static final String EXTRA_STATUS = BASE_ACTION_NAME + ".extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = BASE_ACTION_NAME + ".extra.PLAYLIST_ID";
    /**
     * A long value. A value of 0 or less turns the age check in loadPlaylist off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = BASE_ACTION_NAME + 
            ".extra.MAX_AGE_MILLISECS";
    /**
     * Read only when the expand intent's filename is not the empty string. The save then goes
     * through savePlaylist, which turns a null filename into ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = BASE_ACTION_NAME + 
            ".extra.SAVE_AFTER_EXPANDING";
    
    // Default values
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    
    // Statics within a process
    private static Playlist currentPlaylist;
    
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * broadcastError and the NOT_LOADED broadcast send its current name.
     */
    private volatile PlaylistStatus status;
    /**
     * Assigned in onCreate, which runs before any intent is handled, so every broadcast helper can
     * use it.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Replaced on each load and each save. onStartCommand and onDestroy cancel through it from the
     * main thread, so it is volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by ACTION_CANCEL in onStartCommand. Once true it stays true for this service
     * instance, so a later load in the same instance also ends as CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    
    public Audioplayer_1597070660_26fd639205_PlaylistManager()
    {
        super("Audioplayer_1597070660_26fd639205_PlaylistManager");
        
        // Only the in-memory value starts as UNKNOWN. Preferences keep the last committed status
        // until the first setStatus call, so readStatus may return a value left by an earlier run.
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Builds an explicit ACTION_LOAD intent aimed at this service. Its maximum age of 0 means
     * loads started this way never come back STALE.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(Audioplayer_1597070660_26fd639205_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1597070660_26fd639205_PlaylistManager.class);

        String next;
        
        next = EXTRA_FILENAME;
        intent.putExtra(next, filename);
        
        next = EXTRA_MAX_AGE_MILLISECS;
        // loadPlaylist treats a maximum age of 0 or less as no limit. An intent
        // without this extra gets the default of 86,400,000 ms (24 h) instead.
        intent.putExtra(next, 0L);
        
        return intent;
    }
    
    /**
     * Returns null when the loader is cancelled or failed, or the file is stale, missing or
     * unreadable. Status is set for failed, stale, missing and unreadable; otherwise it stays as
     * the caller left it. Only a fresh load notifies AudioService.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist result = null;
        // A new loader replaces the previous one, so a cancel from onStartCommand reaches this
        // read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The clock is read before loader.read, so the age is measured from the moment
                // reading started.
                long nowMillisecs = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled read leaves the status unchanged and returns null. onHandleIntent
                // then sees loader.isCancelled() and reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // A positive maximum age rejects playlists saved too long ago or in the future
                    long ageMillisecs = nowMillisecs - loader.timestamp;
                    // Example with the default 86,400,000 ms: a file stamped 3,600,000 ms ago has
                    // that age and loads as FRESH. One stamped 90,000,000 ms ago is STALE. One
                    // stamped 1,000 ms in the future has age -1000 and is also STALE.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && 
                            ageMillisecs <= maxAgeMillisecs))
                    {
                        // AudioService is told before onHandleIntent stores the playlist in
                        // currentPlaylist and broadcasts PLAYLIST_LOADED.
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                    else
                    {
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
                // FileNotFoundException is a subclass of IOException, and it is caught first so a
                // missing file maps to NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    /**
     * Writes the list through a PlaylistLoader built from it. The status goes to SAVING, then
     * SAVED, and a PLAYLIST_SAVED broadcast follows. A null list, a null or empty filename, or an
     * IOException all end as ERROR_SAVING with an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist list, String filename)
    {
        boolean savePlaylist = false;
        
        if (list != null && filename != null && !"".equals(filename))
        {
            savePlaylist = true;
        }
        
        if (savePlaylist)
        {
            setStatus(PlaylistStatus.SAVING);
            
            // While the status is SAVING, onDestroy does not mark this loader as cancelled.
            loader = new Playlist.PlaylistLoader(list);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                broadcastPlaylistSaved(filename);
                // Returning here skips the ERROR_SAVING path below, which is reached only by
                // invalid input or a failed write.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        Intent result = new Intent();
        String next;
        
        next = ACTION_BROADCAST_PLAYLIST_SAVED;
        result.setAction(next);
        
        next = Intent.CATEGORY_DEFAULT;
        result.addCategory(next);
        
        next = EXTRA_FILENAME;
        result.putExtra(next, filename);
        
        broadcaster.sendBroadcast(result);
    }
    
    /**
     * The status extra is taken from the field, so each caller must set the failure status before
     * calling this. The filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent error = new Intent();
        String next;
        
        next = ACTION_BROADCAST_ERROR;
        error.setAction(next);
        
        next = Intent.CATEGORY_DEFAULT;
        error.addCategory(next);
        
        next = EXTRA_STATUS;
        error.putExtra(next, status.name());
        
        if (filename != null)
        {
            next = EXTRA_FILENAME;
            error.putExtra(next, filename);
        }
        if (playlistId != null)
        {
            next = EXTRA_PLAYLIST_ID;
            error.putExtra(next, playlistId);
        }

        broadcaster.sendBroadcast(error);
    }

    /**
     * Reads the status last committed by any instance of the service. It returns UNKNOWN if
     * nothing was ever written. valueOf throws IllegalArgumentException if the stored string names
     * no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        String sharedPreferenceName = PREFERENCES_NAME;
        int mode = Context.MODE_PRIVATE;
        SharedPreferences settings = context.getSharedPreferences(sharedPreferenceName, mode);
        if (settings != null)
        {
            String field = STATUS_FIELD;
            String statusString;
            if (settings.contains(field))
            {
                statusString = settings.getString(field, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusString);
            }
        }

        return result;
    }

    /**
     * commit writes synchronously on the calling thread, which is the worker thread for every
     * setStatus call in this service.
     */
    private void saveStatus(String field, PlaylistStatus status)
    {
        String sharedPreferenceName = PREFERENCES_NAME;
        int mode = Context.MODE_PRIVATE;
        SharedPreferences settings = getSharedPreferences(sharedPreferenceName, mode);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                String statusName = status.name();
                editor.putString(field, statusName);
                editor.commit();
            }
        }
    }
    
    /**
     * Gives PREFERENCES_NAME plus a dot, so ACTION_LOAD is that name followed by "action.LOAD".
     */
    public static String getActionPrefix()
    {
        String actionPrefix = PREFERENCES_NAME + ".";
                        
        return actionPrefix;
    }
    
    /**
     * A plain static with no synchronization. The worker thread writes it in onHandleIntent, and
     * any caller can write it through setCurrentPlaylist.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    /**
     * Checks the persisted status rather than the field, so it works without a reference to the
     * running service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        boolean result = false;

        if (status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }
    
    /**
     * True while a LOAD or EXPAND intent is being handled, because both set their status first
     * thing.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        boolean result = false;

        if (status == PlaylistStatus.LOADING 
                || status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        boolean result = false;

        if (status == PlaylistStatus.SAVING 
                || status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }

    /**
     * The field and the preferences are updated together so that broadcasts and readStatus report
     * the same value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS_FIELD, status);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is flagged as cancelled only while it is started or running and no save is in
        // progress. Expansion is cancelled whenever it is active.
        if (status != PlaylistStatus.SAVING && 
                loader != null && (loader.isStarted() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if (expander != null && (expander.isStarted() || expander.isRunning()))
        {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and dispatches on the action.
     * Intents with an unknown action, and CANCEL intents, do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted first, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                String filename;
                String next;
                long maxAgeMillisecs = DEFAULT_MAX_AGE_MILLISECS;
                
                next = EXTRA_FILENAME;
                filename = intent.getStringExtra(next);
                
                next = EXTRA_MAX_AGE_MILLISECS;
                // An intent without this extra gets the 24 h default. createLoadIntent always
                // sends 0.
                maxAgeMillisecs = 
                        intent.getLongExtra(next, DEFAULT_MAX_AGE_MILLISECS);
                
                // A null or empty filename fails at once without creating a loader.
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Checked after loadPlaylist returns, so a cancel that lands after a fresh load
                // still reports CANCELLED_LOADING, and the playlist is not stored in
                // currentPlaylist. An expander cancelled during an earlier expand in this instance
                // also counts.
                if (cancelled 
                        || (loader != null && loader.isCancelled()) 
                        || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // The status sent can be NOT_FOUND, STALE or ERROR_LOADING.
                    if (playlist == null)
                    {
                        Intent broadcast = new Intent();
                        next = ACTION_BROADCAST_PLAYLIST_NOT_LOADED;
                        broadcast.setAction(next);
                        
                        next = Intent.CATEGORY_DEFAULT;
                        broadcast.addCategory(next);
                        
                        next = EXTRA_STATUS;
                        broadcast.putExtra(next, status.name());
                        
                        next = EXTRA_FILENAME;
                        broadcast.putExtra(next, filename);
                        
                        broadcaster.sendBroadcast(broadcast);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Intent result = new Intent();
                            String next2;
                            
                            next2 = ACTION_BROADCAST_PLAYLIST_LOADED;
                            result.setAction(next2);
                            
                            next2 = Intent.CATEGORY_DEFAULT;
                            result.addCategory(next2);
                            
                            // Published before the broadcast, so receivers can read it through
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            
                            next2 = EXTRA_FILENAME;
                            result.putExtra(next2, filename);

                            next2 = EXTRA_PLAYLIST_ID;
                            result.putExtra(next2, playlist.id);
                            
                            broadcaster.sendBroadcast(result);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                
                // Expands whatever currentPlaylist holds. If it is null, the result is
                // ERROR_EXPANDING with neither a filename nor an id in the broadcast.
                Playlist original = currentPlaylist;
                Playlist expanded = null;
                String id = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename;
                boolean saveAfterExpanding = false;
                String next;
                
                if (original != null)
                {
                    id = original.id;
                    
                    next = EXTRA_FILES_RES_ID;
                    // If a resource id extra is missing, its value stays 0, and getStringArray
                    // rejects 0 with Resources.NotFoundException.
                    filesResId = intent.getIntExtra(next, 0);
                    
                    next = EXTRA_TITLES_RES_ID;
                    titlesResId = intent.getIntExtra(next, 0);
                    
                    next = EXTRA_DESCRIPTIONS_RES_ID;
                    descriptionsResId = intent.getIntExtra(next, 0);
                    
                    next = EXTRA_TRACK_TYPES_RES_ID;
                    trackTypesResId = intent.getIntExtra(next, 0);
                    
                    next = EXTRA_FILENAME;
                    filename = intent.getStringExtra(next);
                    // A null filename also passes this check.
                    if (!"".equals(filename))
                    {
                        next = EXTRA_SAVE_AFTER_EXPANDING;
                        saveAfterExpanding = 
                                intent.getBooleanExtra(next, false);
                    }
                    
                    // This catches a cancel that arrived before the expander was created.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    }
                    else
                    {
                        if (original != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                String[] filenames;
                                String[] titles;
                                String[] descriptions;
                                String[] trackTypeStrings;

                                // The expander is built from the original's id and title. The rest
                                // of the metadata is copied across before expand runs.
                                expander = 
                                        new Playlist.PlaylistExpander(original.id,
                                                original.title);
                                if (expander != null)
                                {
                                    filenames = 
                                            resources.getStringArray(
                                                    filesResId);
                                    titles = 
                                            resources.getStringArray(
                                                    titlesResId);
                                    descriptions = 
                                            resources.getStringArray(
                                                    descriptionsResId);
                                    trackTypeStrings = 
                                            resources.getStringArray(
                                                    trackTypesResId);

                                    expander.description = original.description;
                                    expander.author = original.author;
                                    expander.genre = original.genre;
                                    expander.artwork = original.artwork;
                                    
                                    // The four arrays come from the resource ids in the intent and
                                    // are passed in this fixed order.
                                    expanded = expander.expand(filenames, titles, 
                                            descriptions, trackTypeStrings).build();
                                }
                            }
                        }
                    }
                    
                    // Cancellation is checked first, so a cancelled expansion is not published
                    // even if build returned a playlist.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (expanded != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which is also published
                        // through currentPlaylist below.
                        AudioService.onPlaylistExpanded(expanded);
                        
                        if (expanded != null)
                        {
                            Intent result = new Intent();
                            String next2;
                            
                            next2 = ACTION_BROADCAST_PLAYLIST_EXPANDED;
                            result.setAction(next2);
                            
                            next2 = Intent.CATEGORY_DEFAULT;
                            result.addCategory(next2);
                            
                            // currentPlaylist switches to the expanded playlist before the
                            // EXPANDED broadcast goes out.
                            currentPlaylist = expanded;
                            
                            next2 = EXTRA_PLAYLIST_ID;
                            result.putExtra(next2, expanded.id);
                            
                            broadcaster.sendBroadcast(result);
                        }
                        
                        // The save runs only after the EXPANDED broadcast. The status then moves
                        // on to SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever currentPlaylist holds. A null playlist or filename ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
                String filename;
                String next;
                
                next = EXTRA_FILENAME;
                filename = intent.getStringExtra(next);

                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Do nothing here
            }
        }
    }
    
    /**
     * Runs on the main thread for every start request. CANCEL is handled here because the worker
     * thread may be busy with a load or expand, and this lets the cancel reach that work in
     * progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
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
                // stopSelf without a start id asks for the service to stop even if intents are
                // still queued.
                stopSelf();
            }
        }

        // The superclass queues the intent, including CANCEL, for onHandleIntent and returns the
        // start mode.
        int result = 
                super.onStartCommand(intent, flags, startId);

        return result;
    }
}
