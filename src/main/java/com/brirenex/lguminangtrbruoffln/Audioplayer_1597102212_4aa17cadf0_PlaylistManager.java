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
 * IntentService that runs load, expand and save requests one at a time on its own thread. Cancel
 * requests are handled on the main thread in onStartCommand, which is why the fields both threads
 * touch are volatile.
 */
public class Audioplayer_1597102212_4aa17cadf0_PlaylistManager extends IntentService {
    /**
     * Every ACTION_ constant begins with this prefix, which getActionPrefix exposes. The EXTRA_
     * names use a different prefix and do not match it.
     */
    private static final String ACTION_PREFIX="com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";
    // name of the shared preferences holding the last recorded status
    private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager";

     // intent request to load a playlist file
    private static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.action.LOAD";
    // intent request to save the current playlist
    private static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.action.SAVE";
    // intent request to expand the current playlist
    private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.action.EXPAND";
    // intent request to cancel
    private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.action.CANCEL";
    // playlist loaded successfully
    private static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // playlist saved successfully
    private static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // error or cancellation while loading, expanding or saving
    private static final String ACTION_ERROR = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.broadcast.ERROR";
    // playlist expanded successfully
    private static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // playlist could not be loaded
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102212_4aa17cadf0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // name of the playlist file to load or save
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    // files older than this are reported as stale when loading
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    // status name sent with error broadcasts
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    // the resource id of the files of tracks to load into the playlist object.
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    // the resource id of the titles of tracks to load into the playlist object.
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    // the resource id of the descriptions of tracks to load into the playlist object.
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    // the resource id of the types of tracks to load into the playlist object.
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    // whether to save the playlist after expanding
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    // playlist id for use by broadcast listeners.
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";    
    // current playlist ready for read operations
    private static Playlist currentPlaylist;    

    // the current status of the playlist manager, also recorded in shared
    // preferences
    private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;

    // loads and saves playlist files
    private volatile Playlist.PlaylistLoader loader;
    // expands the current playlist with tracks from resource arrays
    private volatile Playlist.PlaylistExpander expander;
    // local broadcast manager
    private LocalBroadcastManager broadcastManager;

    // set when a cancel request has been received
    private volatile boolean cancelled;

    /**
     * Create an intent to load a file
     * @param filename the filename to load
     * @return the intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns the staleness check off, so a file of any age loads. Without this
        // extra, onHandleIntent falls back to 86400000 ms (24 × 60 × 60 × 1000, one day).
        Intent i=new Intent(ACTION_LOAD,null,context,Audioplayer_1597102212_4aa17cadf0_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return i;
    }   
    
   /**
     * Loads a playlist file from storage and into a Playlist object.
     * @param filename name of the file in internal storage
     * @param maxAgeMillis if the file is older than this, it is reported as stale
     * @return the new Playlist object
     */    
    private Playlist load(String filename,long maxAgeMillis) {
        Playlist p=null;
        loader=new Playlist.PlaylistLoader();
        if (loader!=null) {
            try {
                // Age is measured from this moment back to the file's timestamp.
                long date=System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with maxAgeMillis 86400000 and a file written 25 hours earlier, age
                    // is 90000000, so the result is STALE and null is returned. A timestamp in the
                    // future gives a negative age, which also counts as stale.
                    long age=date-loader.timestamp;
                    // if we have been asked to ignore files older than
                    // maxagemillis...
                    if (maxAgeMillis>0 && (age<0 || age>maxAgeMillis)) {
                        // ...return status stale and do nothing
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is recorded and the audio service told only after read returns
                        // without throwing. An IOException from read ends in ERROR_LOADING
                        // instead.
                        p=loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(p);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one because FileNotFoundException is
                // a subclass of it. In the other order a missing file would be reported as
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null for every outcome except a fresh read; callers tell the cases apart by the recorded
        // status.
        return p;
    }
    
    /**
     * Get the last recorded status
     * @return last recorded status
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus status=PlaylistStatus.UNKNOWN;
        SharedPreferences p=c.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);        
        if (p!=null && p.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a name that is no longer a
            // PlaylistStatus constant, so renaming a constant breaks reading a value stored
            // earlier.
            status=PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }    

    // prefix of the actions and broadcasts of this service
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * @param p the currentPlaylist to set
     */
    static void setCurrentPlaylist(Playlist p) {
        // The field is static, so the playlist is shared by every component in the process and
        // survives the service being destroyed.
        currentPlaylist = p;
    }

    /**
     * Saves the given playlist to a file and broadcasts the result.
     */
    private void save(Playlist p,String filename) {
        if (p==null ||
            filename==null ||
            "".equals(filename)) {
            // The status must be set before broadcastError, which sends whatever status is
            // current.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename,null);
        } else {
            // save mode
            setStatus(PlaylistStatus.SAVING);
            loader=new Playlist.PlaylistLoader(p);
            if (loader!=null) {
                try {
                    loader.write(this,filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here keeps a successful save out of the error path below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }        
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename,null);
            }
        }
    }    

    /**
     * Updates status in member variable and shared preferences.
     * Updates to shared preferences are written with commit.
     * @param s the status to set
     */
    private void setStatus(PlaylistStatus s) {
        this.status = s;
        // Recorded in preferences so the static status queries, which read preferences rather than
        // this field, see it.
        putStatus("STATUS",s);
    }    

    /**
     * broadcast an intent with filename of playlist saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent i=new Intent();
        i.setAction(ACTION_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME,filename);
        broadcastManager.sendBroadcast(i);
    }    
    
    /**
     * updates values in shared preferences
     * @param k the key
     * @param s the status to store
     */
    private void putStatus(String k,PlaylistStatus s) {
        SharedPreferences p=getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);        
        if (p!=null) {
            SharedPreferences.Editor e=p.edit();
            if (e != null) {
                e.putString(k, s.name());
                // commit writes synchronously, so a status query made right after setStatus
                // returns reads the new value.
                e.commit();
            }
        }
    }    

    /**
     * Constructor
     */
    public Audioplayer_1597102212_4aa17cadf0_PlaylistManager() {
        super("Audioplayer_1597102212_4aa17cadf0_PlaylistManager");
    }
    
    /**
     * Send an error to listeners with the current status. The filename and
     * playlist id are added as extras when they are non-null.
     * @param filename name of the playlist file, or null
     * @param playlistId id of the playlist, or null
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i=new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, not a parameter, so callers set the error status first.
        i.putExtra(EXTRA_STATUS,status.name());
        if (filename!=null) {
            i.putExtra(EXTRA_FILENAME,filename);
        }
        if (playlistId!=null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }    

    /**
     * Returns the current playlist
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }    

    /**
     * Returns true if a playlist is currently being expanded.
     */
    static boolean isExpanding(ContextWrapper c) {
        // Reads the recorded status, which outlives the service, so a process ended mid-expansion
        // leaves EXPANDING in place.
        return getStatus(c) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns true if a playlist is currently being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus s=getStatus(c);
        return s==PlaylistStatus.LOADING || s==PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns true if a playlist is currently being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus s=getStatus(c);
        return s==PlaylistStatus.SAVING || s==PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager=LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // onDestroy can run on the main thread while onHandleIntent is still busy; these steps
        // only ask that work to stop.
        if (status!=PlaylistStatus.SAVING && 
            loader!=null && 
            (loader.isStarted() || loader.isRunning())) {
        // a save in progress is left to finish; anything else is cancelled
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander!=null && (expander.isStarted() || expander.isRunning())) {
            // cancel a running expansion
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent!=null) {
            String action=intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so it is set even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                String filename=intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always sends 0.
                long maxAgeMillis=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,86400000);
                // load mode
                if (filename==null ||
                    "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                } else {
                    Playlist p=load(filename,maxAgeMillis);
                    // Checked after load returns, so a cancel that arrived mid-load wins over a
                    // playlist that was read anyway.
                    if (cancelled || 
                        (loader!=null && loader.isCancelled()) || 
                        (expander!=null && expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename,null);
                    } else if (p!=null) {
                        if (p!=null) {
                            // send a broadcast to interested parties with the
                            // filename and id of the new playlist
                            Intent i=new Intent();
                            i.setAction(ACTION_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // update the reference to the current playlist
                            currentPlaylist=p;
                            i.putExtra(EXTRA_FILENAME,filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        // couldn't load file so report failure
                        Intent i=new Intent();
                        i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status load recorded, such as STALE or NOT_FOUND, so
                        // listeners can tell why nothing loaded.
                        i.putExtra(EXTRA_STATUS,status.name());
                        i.putExtra(EXTRA_FILENAME,filename);
                        broadcastManager.sendBroadcast(i);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p=currentPlaylist;
                if (p==null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                } else {
                    // The id is captured before expansion so failure broadcasts name the playlist
                    // that was asked to be expanded.
                    String playlistId=p.id;
                    // expand mode
                    // resource ids of the string arrays describing the tracks
                    int rfiles=intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                    int rtitles=intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                    int rdesc=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    int rtypes=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                    String filename=intent.getStringExtra(EXTRA_FILENAME);
                    // Saving stays off unless the extra asks for it, and an empty filename also
                    // turns it off.
                    boolean save=!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
                    Playlist expanded=null;
                    // cancelled is never cleared, so after one cancel request every later expand
                    // in this service instance ends here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,p.id);
                        return;
                    } else if (p!=null) {
                        Resources r=getResources();
                        if (r!=null) {
                            // create an expander for the current playlist
                            expander=new Playlist.PlaylistExpander(p.id,p.title);
                            if (expander!=null) {
                                String sfiles[]=r.getStringArray(rfiles);
                                String stitles[]=r.getStringArray(rtitles);
                                String sdesc[]=r.getStringArray(rdesc);
                                String stypes[]=r.getStringArray(rtypes);
                                expander.description=p.description;
                                expander.author=p.author;
                                expander.artwork=p.artwork;
                                expander.location=p.location;
                                expanded=expander.expand(sfiles, stitles, sdesc, stypes).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancel during addTracks or build is reported
                    // as cancelled even if a playlist came back.
                    if (expander!=null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                    } else if (expanded!=null) {
                        // notify the audio service about the expanded playlist
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded!=null) {
                            // send a broadcast to interested parties with the
                            // id of the expanded playlist
                            Intent i=new Intent();
                            i.setAction(ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // update the reference to the current playlist
                            currentPlaylist=expanded;
                            i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            // This broadcast goes out before any save, so listeners hear of the
                            // expansion while the save is still to come and may fail.
                            broadcastManager.sendBroadcast(i);
                        }
                        // save the expanded playlist if requested
                        if (save) {
                            // save records SAVING, then SAVED or ERROR_SAVING, replacing EXPANDED.
                            save(expanded,filename);
                        }
                    } else {
                        // couldn't expand the playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                save(currentPlaylist,intent.getStringExtra(EXTRA_FILENAME));    
            }
        }
    }
    
    /**
     * Intercept Cancel requests to cancel expands and loads in progress.
     * @param intent intent to cancel everything currently happening in this
     * service
     * @return one of the start constants
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            String action=intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // IntentService runs queued intents one by one. Handling cancel here, rather than
                // in onHandleIntent, reaches the work in progress instead of waiting behind it.
                cancelled=true;
                // cancel a load or save in progress
                if (loader!=null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                // if expansion-in-progress, it can be interrupted immediately
                if (expander!=null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super and queued, but onHandleIntent has no
                // branch for it, so it has no effect there.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }    
}
