/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread, and
 * reports each outcome as a local broadcast. onHandleIntent dispatches by action. LOAD goes
 * through loadPlaylist, EXPAND builds a larger playlist from four resource string arrays with a
 * PlaylistExpander, and SAVE writes the current playlist through savePlaylist. setStatus stores
 * each status change both in a field and in private SharedPreferences, so the static helpers can
 * query progress without a service instance. The static currentPlaylist is the input for EXPAND
 * and SAVE, and it is replaced whenever a load or expansion is broadcast.
 */
package com.brirenex.lguminangtrbruoffln;

import static com.brirenex.lguminangtrbruoffln.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1597071451_f80ede3009_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts are built from this prefix, so senders and receivers must use these
	 * exact strings; getPackagePrefix exposes it.
	 */
	private static final String PACKAGE_PREFIX = "com.exampleapps.lguminangtrbruoffln.Audioplayer_1597071451_f80ede3009.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.exampleapps.lguminangtrbruoffln.PlaylistManager.extra.";
	/**
	 * Name of the private preferences file where setStatus writes the status under PREF_STATUS and
	 * readStatus reads it back.
	 */
	private static final String PREFERENCES = "com.exampleapps.lguminangtrbruoffln.Audioplayer_1597071451_f80ede3009.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Volatile because onStartCommand and onDestroy cancel it on the main thread while
	 * onHandleIntent uses it on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander builder;
	
	/**
	 * Shared across instances and callers; set by the loaded and expanded broadcasts and by
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	    
	/**
	 * Set by a CANCEL intent; checked after a load and before an expansion.
	 */
	private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    
    private volatile Playlist.PlaylistLoader loader;
    
    /**
     * Mirrors the last setStatus call; its name is put into the not-loaded and error broadcasts.
     */
    private volatile PlaylistStatus status = UNKNOWN;
	
    public Audioplayer_1597071451_f80ede3009_PlaylistManager() {
		super("Audioplayer_1597071451_f80ede3009_PlaylistManager");
	}

	/**
	 * A maxAge of 0 disables the age check in loadPlaylist, so any saved playlist is accepted;
	 * intents without this extra get one day instead.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1597071451_f80ede3009_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale or throws. Cancel leaves the status
	 * unchanged; failure sets ERROR_LOADING. Only a fresh playlist is passed to AudioService.
	 */
	private Playlist loadPlaylist(final String filename, long maxAge) {
	    Playlist result = null;
        loader = new Playlist.PlaylistLoader();
	    if (loader != null) {
            try {
                // The time is taken before the read, so the age is measured from when the request
                // started.
                long now = System.currentTimeMillis();
	            loader.read(this, filename);
                // A cancelled read matches neither branch and leaves the status at LOADING;
                // onHandleIntent then reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // For example, with maxAge one day (86,400,000 ms) a playlist stamped two
                    // hours earlier has age 7,200,000 and is accepted. With a positive maxAge, a
                    // timestamp later than now gives a negative age and counts as STALE.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = loader.createPlaylist(this);
                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing playlist file is not logged.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
               	e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
	    }
	    return result;
	}
	
    /**
     * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        PlaylistStatus result = UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, UNKNOWN.name()));
        }
        return result;
    }

	/**
	 * A null playlist, or a null or empty filename, skips the write. Those inputs and an
	 * IOException all end in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
	    boolean saved = false;
	    if (playlist != null && filename != null && !"".equals(filename)) {
	        // SAVING must be set before the write, because onDestroy leaves the loader running
	        // while the status is SAVING.
	        setStatus(SAVING);
	        loader = new Playlist.PlaylistLoader(playlist);
	        if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(SAVED);
                    saved = true;
                    broadcastPlaylistSaved(filename);
	           	} catch (IOException e) {
	           		e.printStackTrace();
                }
	        }
	    }
	    if (!saved) {
    		setStatus(ERROR_SAVING);
	        broadcastError(filename, null);
	    }
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
        // Every broadcast helper uses this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation, so isLoadingOrExpanding reports true
                // throughout the request.
                setStatus(LOADING);
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	            if (filename == null || "".equals(filename)) {
	            	setStatus(ERROR_LOADING);
	            	broadcastError(filename, null);
	            } else {
		            final Playlist playlist = loadPlaylist(filename, maxAge);
		            // Cancellation overrides the load result, so no PLAYLIST_LOADED broadcast is
		            // sent even if a playlist came back.
		            if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
		            	setStatus(CANCELLED_LOADING);
	            		broadcastError(filename, null);
		            } else {
			            if (playlist != null) {
			            	broadcastPlaylistLoaded(playlist, filename);
			            } else {
			        		// The broadcast carries the status loadPlaylist left behind, such as
			        		// STALE, NOT_FOUND or ERROR_LOADING.
			        		broadcastPlaylistNotLoaded(filename);
			            }
		            }
	            }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(EXPANDING);
	            Playlist playlist = null;
                // Expansion needs a current playlist from an earlier load or from
                // setCurrentPlaylist; without one it ends in ERROR_EXPANDING.
                final Playlist originalPlaylist = getCurrentPlaylist();
                if (originalPlaylist != null) {
                	final String originalPlaylistId = originalPlaylist.id;
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                	// A missing filename is null, which is not "", so the save flag is still read;
                	// savePlaylist then rejects the null name with ERROR_SAVING.
                	if (!"".equals(filename)) {
                		saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                	}
		            if (cancelled) {
		            	setStatus(CANCELLED_EXPANDING);
	            		broadcastError(null, originalPlaylist.id);
		            	return;
		            } else if (originalPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            builder = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if (builder != null) {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                // Copies the playback state so the expanded playlist resumes at
                                // the same track, position and modes as the original.
                                builder.currentIndex = originalPlaylist.currentIndex;
                                builder.repeatMode = originalPlaylist.repeatMode;
				                builder.shuffle = originalPlaylist.shuffle;
				                builder.position = originalPlaylist.position;
                                playlist = builder.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                	}
		            // Catches a cancel that arrived while expand was running.
		            if (builder != null && builder.isCancelled()) {
		            	setStatus(CANCELLED_EXPANDING);
	            		broadcastError(null, originalPlaylistId);
		            } else if (playlist != null) {
		            	setStatus(EXPANDED);
		            	// AudioService is notified before the broadcast, and the broadcast
		            	// replaces currentPlaylist with the expanded one.
		            	AudioService.onPlaylistExpanded(playlist);
		            	broadcastPlaylistExpanded(playlist);
	                    // The save runs after EXPANDED has been broadcast, so the status then
	                    // moves on to SAVED or ERROR_SAVING.
	                    if (saveAfterExpanding) {
	                    	savePlaylist(playlist, filename);
	                    }
		            } else {
		            	setStatus(ERROR_EXPANDING);
	            		broadcastError(null, originalPlaylistId);
		            }
                } else {
                	setStatus(ERROR_EXPANDING);
                	broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// savePlaylist sets SAVING again, but only when its inputs are valid.
            	setStatus(SAVING);
	            final Playlist playlist = getCurrentPlaylist();
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
        }
	}
	
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
        if (playlist != null) {
		    Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes only after a successful load or expansion.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
	}

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn from the status name why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
	private void broadcastPlaylistSaved(final String filename) {
	    Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
		    Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
	}

	/**
	 * Null arguments are left out of the intent, so receivers can tell load errors (filename) from
	 * expand errors (playlist id).
	 */
	private void broadcastError(final String filename, final String playlistId) {
	    Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null) {
	        	editor.putString(key, value.name());
	        	// commit writes synchronously, so readStatus in another component sees the new
	        	// status as soon as setStatus returns.
	        	editor.commit();
	        }
		}
	}
	
    /**
     * Every status change goes through here, so the field and the preferences stay in step.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * Reads the stored status rather than a field, so it works when no service instance exists.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == LOADING || status == EXPANDING;
	}
	
    static boolean isExpanding(final ContextWrapper wrapper) {
        return readStatus(wrapper) == EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// onStartCommand runs on the main thread while the worker may be busy, so the flags take
    	// effect at once instead of waiting in the queue.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            // super.onStartCommand still queues the CANCEL intent, which onHandleIntent ignores.
            stopSelf();
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stop whatever may be going on, if anything
        // (a running save of the loader is left to complete)
        if (status != SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isStarted() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }
    
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == SAVING || status == EXPANDING;
    }

	/**
	 * Lets other components build the action and broadcast strings that begin with this prefix.
	 */
	public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }
}
