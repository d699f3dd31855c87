/*
 * Runs playlist jobs on an IntentService worker thread: LOAD reads a playlist file and makes it
 * the current playlist, EXPAND rebuilds the current playlist from four string-array resources and
 * may then save it, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, which the static readStatus helpers
 * read. Results go out as local broadcasts. EXPAND and SAVE need a current playlist, set by LOAD
 * or setCurrentPlaylist, and otherwise broadcast an error. onStartCommand handles CANCEL at once
 * by flagging the running loader and expander, so the worker reports a cancelled status.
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
 * IntentService queues intents and calls onHandleIntent for one at a time on a single worker
 * thread, so a SAVE queued after a LOAD runs only once the LOAD has finished; onStartCommand and
 * onDestroy run on the main thread, which is why the fields they share with the worker are
 * volatile.
 */
public class Audioplayer_1597113485_bf6440148a_PlaylistManager extends IntentService
{
    /**
     * Intent actions this service accepts; each, like the broadcast actions below, starts with the
     * prefix that getActionPrefix returns.
     */
    private static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions that report results; LOADED and EXPANDED carry the playlist id,
     * SAVED the filename, and ERROR and NOT_LOADED the status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions, so they do not start with the text
     * getActionPrefix returns.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file and key under which setStatus persists the status name for readStatus.
     */
    private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance: IntentService stops itself once its queue is
     * empty, and an EXPAND or SAVE handled by a later instance still finds the playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it,
     * so setStatus must run before them.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Set on the main thread by onStartCommand for CANCEL and never cleared, so after that every
     * later LOAD in this instance ends as CANCELLED_LOADING and every EXPAND as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    
    /**
     * Used for both reading and writing: loadPlaylist and savePlaylist each replace it, and
     * onStartCommand and onDestroy may mark whichever one is current as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Kept after each EXPAND, so a later LOAD in the same instance also reports a cancel if this
     * expander was cancelled.
     */
    private volatile Playlist.PlaylistExpander expander;
    
    public Audioplayer_1597113485_bf6440148a_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1597113485_bf6440148a_PlaylistManager");
    }

    static Intent createLoadIntent( Context context, String filename )
    {
        // A LOAD intent built elsewhere without the age extra gets the one-day default in
        // onHandleIntent instead of the any-age zero set here.
        Intent intent = new Intent( ACTION_LOAD, null, context, Audioplayer_1597113485_bf6440148a_PlaylistManager.class );
        intent.putExtra( EXTRA_FILENAME, filename );

        // Load playlist regardless of how old it is.
        intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );

        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, older than maxAgeMilliseconds, or the
     * loader reports cancelled or failed. A failure sets ERROR_LOADING; on a cancel no status is
     * set here, and it stays LOADING.
     */
    private Playlist loadPlaylist( String filename, long maxAgeMilliseconds )
    {
        Playlist playlist = null;

        // Stored in the field before reading so a CANCEL arriving on the main thread can mark this
        // loader while read is still in progress.
        loader = new Playlist.PlaylistLoader();
        if ( loader != null )
        {
            try
            {
                // Taken before the read, so the age is measured from when loading started rather
                // than after a slow read.
                long now = System.currentTimeMillis();

                loader.read( this, filename );

                if ( !loader.isCancelled() && !loader.hasFailed() )
                {
                    // A negative age means the stored timestamp is later than now, which counts as
                    // stale unless maxAgeMilliseconds is zero or less. With the one-day default of
                    // 86400000, a file written 90000000 ms ago is over the limit and becomes
                    // STALE, while one written 3600000 ms ago loads as FRESH.
                    long playlistAgeMilliseconds = now - loader.timestamp;
                    if ( maxAgeMilliseconds <= 0 || ( playlistAgeMilliseconds >= 0 && playlistAgeMilliseconds <= maxAgeMilliseconds ) )
                    {
                        playlist = loader.createPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );

                        // AudioService hears of the playlist before onHandleIntent makes it
                        // current and broadcasts it.
                        AudioService.onPlaylistLoaded( playlist );
                    }
                    else
                    {
                        setStatus( PlaylistStatus.STALE );
                    }
                }
                else if ( loader.hasFailed() )
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch ( FileNotFoundException e )
            {
                // FileNotFoundException is caught ahead of IOException, its superclass, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, giving UNKNOWN when none has been stored yet; it
     * needs no service instance, only a context. valueOf throws IllegalArgumentException if the
     * stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus( ContextWrapper context )
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
        if ( prefs != null && prefs.contains( STATUS ) )
        {
            playlistStatus = PlaylistStatus.valueOf( prefs.getString( STATUS, PlaylistStatus.UNKNOWN.name() ) );
        }

        return playlistStatus;
    }

    /**
     * EXPANDING counts as both loading and saving, so while a playlist is being expanded isLoading
     * and isSaving both return true.
     */
    static boolean isLoading( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding( ContextWrapper context )
    {
        return readStatus( context ) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Common prefix of every ACTION_ and BROADCAST_ string, which callers can use to match this
     * service's actions and broadcasts; the EXTRA_ keys use a different prefix.
     */
    public static String getActionPrefix()
    {
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113485_bf6440148a.PlaylistManager.";
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from write falls through to
     * ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist( Playlist playlist, String filename )
    {
        if ( playlist != null && filename != null && !"".equals( filename ) )
        {
            // Set before writing so onDestroy, which skips the loader while the status is SAVING,
            // does not mark this writer cancelled.
            setStatus( PlaylistStatus.SAVING );

            // Replaces any loader left from a LOAD, so a later CANCEL acts on this writer.
            loader = new Playlist.PlaylistLoader( playlist );
            if ( loader == null )
            {
                return;
            }

            try
            {
                loader.write( this, filename );
                setStatus( PlaylistStatus.SAVED );
                broadcastPlaylistSaved( filename );
                return;
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }

        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    /**
     * Each change is kept in the field for this instance's broadcasts and written to preferences
     * for readStatus callers.
     */
    private void setStatus( PlaylistStatus value )
    {
        status = value;
        saveStatus( STATUS, value );
    }

    private void broadcastPlaylistSaved( String filename )
    {
        Intent localIntent = new Intent();
        localIntent.setAction( BROADCAST_PLAYLIST_SAVED );
        localIntent.addCategory( Intent.CATEGORY_DEFAULT );
        localIntent.putExtra( EXTRA_FILENAME, filename );

        broadcastManager.sendBroadcast( localIntent );
    }

    /**
     * Save a status value.
     * 
     * @param name
     *            Name of the preference property.
     * @param value
     *            Status whose name is stored.
     */
    private void saveStatus( String name, PlaylistStatus value )
    {
        SharedPreferences prefs = getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                editor.putString( name, value.name() );
                // commit writes synchronously on the worker thread, so the new status is stored
                // before any broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * onHandleIntent also calls this after a load or expand, just before sending the matching
     * broadcast, so receivers that call getCurrentPlaylist get the new playlist.
     */
    static void setCurrentPlaylist( Playlist value )
    {
        currentPlaylist = value;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Callers run setStatus first because the broadcast carries the current status name, which
     * lets receivers tell a cancel from a failure; filename and id are added only when not null.
     */
    private void broadcastError( String fileName, String playlistId )
    {
        Intent localIntent = new Intent();
        localIntent.setAction( BROADCAST_ERROR );
        localIntent.addCategory( Intent.CATEGORY_DEFAULT );
        localIntent.putExtra( EXTRA_STATUS, status.name() );

        if ( fileName != null )
        {
            localIntent.putExtra( EXTRA_FILENAME, fileName );
        }
        if ( playlistId != null )
        {
            localIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }

        broadcastManager.sendBroadcast( localIntent );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set here, before IntentService delivers any intent, because every broadcast helper uses
        // it.
        broadcastManager = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy()
    {
        // A loader that is writing is left alone so a save in progress is not marked cancelled; an
        // active expander is cancelled whatever the status.
        if ( status != PlaylistStatus.SAVING )
        {
            if (loader != null)
            {
                if ( loader.isStarted() || loader.isRunning() )
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if ( expander != null )
        {
            if ( expander.isStarted() || expander.isRunning() )
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent != null )
        {
            String action = intent.getAction();
            if ( ACTION_LOAD.equals( action ) )
            {
                // Set before the filename check so readStatus reports LOADING at once; the check
                // may replace it with ERROR_LOADING.
                setStatus( PlaylistStatus.LOADING );

                String filename = intent.getStringExtra( EXTRA_FILENAME );
                // Without the extra the default is 86400000 ms, one day; createLoadIntent passes 0
                // to accept any age.
                long maxAge = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );

                if ( filename == null || "".equals(filename) )
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                    return;
                }

                Playlist playlist = loadPlaylist( filename, maxAge );
                // Any of three cancel signals counts: the cancelled flag, the loader marked by
                // CANCEL or onDestroy, or an expander left cancelled by an earlier EXPAND. A
                // playlist that did load is then not made current, and CANCELLED_LOADING is
                // reported instead.
                if ( !cancelled && ( loader == null || !loader.isCancelled() ) && ( this.expander == null ||  !this.expander.isCancelled() ) )
                {
                    if ( playlist != null )
                    {
                        if ( playlist != null )
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction( BROADCAST_PLAYLIST_LOADED );
                            localIntent.addCategory( Intent.CATEGORY_DEFAULT );

                            setCurrentPlaylist( playlist );

                            localIntent.putExtra( EXTRA_FILENAME, filename );
                            localIntent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );

                            broadcastManager.sendBroadcast( localIntent );
                        }
                    }
                    else
                    {
                        Intent localIntent = new Intent();
                        localIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                        localIntent.addCategory( Intent.CATEGORY_DEFAULT );
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                        localIntent.putExtra( EXTRA_STATUS, status.name() );
                        localIntent.putExtra( EXTRA_FILENAME, filename );

                        broadcastManager.sendBroadcast( localIntent );
                    }
                }
                else
                {
                    setStatus( PlaylistStatus.CANCELLED_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if ( ACTION_EXPAND.equals( action ) )
            {
                // EXPANDING makes both isLoading and isSaving return true until this branch sets
                // another status.
                setStatus( PlaylistStatus.EXPANDING );

                Playlist playlist = currentPlaylist;
                if ( playlist == null )
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                    return;
                }
                // Kept so error broadcasts after expansion name the playlist that was being
                // expanded.
                String playlistId = playlist.id;

                // Missing resource extras default to 0, which names no resource, so all four must
                // be supplied for getStringArray to succeed.
                int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                String filename = intent.getStringExtra( EXTRA_FILENAME );
                boolean saveAfterExpanding = false;
                // Saving needs both the extra set to true and a filename other than the empty
                // string.
                if ( !"".equals( filename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ) )
                {
                    // Save playlist
                    saveAfterExpanding = true;
                }

                Playlist expandedPlaylist;
                // A CANCEL seen before expansion starts ends the job here, leaving the current
                // playlist unchanged.
                if ( cancelled )
                {
                    expandedPlaylist = null;
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlist.id );
                    return;
                }
                else
                {
                    expandedPlaylist = null;

                    if ( playlist != null )
                    {
                        Resources resources = getResources();
                        if ( resources != null )
                        {
                            // Assigned to the field before expanding so onStartCommand or
                            // onDestroy can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
                            if ( expander != null )
                            {
                                String[] files = resources.getStringArray( filesResId );
                                String[] titles = resources.getStringArray( titlesResId );
                                String[] descriptions = resources.getStringArray( descriptionsResId );
                                String[] trackTypes = resources.getStringArray( trackTypesResId );

                                // Metadata is carried over from the current playlist, while the
                                // track lists come from the four resource arrays.
                                expander.source = playlist.source;
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;

                                expandedPlaylist = expander.expand( files, titles, descriptions, trackTypes ).build();
                            }
                        }
                    }
                }

                // Checked after expand returns, so a cancel during expansion wins over any
                // playlist it built.
                if ( expander != null && expander.isCancelled() )
                {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlistId );
                }
                else
                {
                    if ( expandedPlaylist != null )
                    {
                        // Order here is status, AudioService, then the current playlist and
                        // broadcast, then the optional save, which moves the status on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        setStatus( PlaylistStatus.EXPANDED );

                        AudioService.onPlaylistExpanded( expandedPlaylist );

                        if ( expandedPlaylist != null )
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
                            localIntent.addCategory( Intent.CATEGORY_DEFAULT );

                            setCurrentPlaylist( expandedPlaylist );

                            localIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );

                            broadcastManager.sendBroadcast( localIntent );
                        }

                        if ( saveAfterExpanding )
                        {
                            savePlaylist( expandedPlaylist, filename );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
            }
            else if ( ACTION_SAVE.equals( action ) )
            {
                // Saves whatever playlist is current, whether from LOAD, EXPAND or
                // setCurrentPlaylist; savePlaylist reports ERROR_SAVING when there is none.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra( EXTRA_FILENAME );

                setStatus( PlaylistStatus.SAVING );
                savePlaylist( playlist, filename );
            }
            else if ( ACTION_CANCEL.equals( action ) )
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while the worker is still busy with an earlier intent. The CANCEL intent is still
     * passed on and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( intent != null )
        {
            String action = intent.getAction();
            if ( ACTION_CANCEL.equals( action ) )
            {
                cancelled = true;

                if ( loader != null )
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which again cancels an active expander and, unless
                // saving, the loader.
                stopSelf();
            }
        }

        return super.onStartCommand( intent, flags, startId );
    }
}
