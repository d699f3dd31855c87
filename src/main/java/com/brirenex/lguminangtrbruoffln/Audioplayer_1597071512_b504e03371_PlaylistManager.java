/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, which handles queued
 * intents one at a time. LOAD reads a file through PlaylistLoader and checks its age against a
 * maximum. It keeps the result in a static field that EXPAND and SAVE read later. EXPAND builds a
 * larger playlist from four string-array resources on top of that one and can save it right away.
 * Every step records a PlaylistStatus in a volatile field and in SharedPreferences, so other
 * components can poll it through readStatus. Outcomes go out as local broadcasts, while CANCEL is
 * caught in onStartCommand on the main thread so it can flag work in progress.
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

public class Audioplayer_1597071512_b504e03371_PlaylistManager extends IntentService {
	/**
	 * Serves both as the SharedPreferences file name and as the prefix of the action and broadcast
	 * names; the extra keys below are separate literal strings.
	 */
	private static final String classPrefix = "com.example.lguminangtrbruoffln.Audioplayer_1597071512_b504e03371.PlaylistManager";

	private static final String EXTRA_FILENAME = "com.example.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.example.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.example.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String ACTION_LOAD = classPrefix + ".action.LOAD";
	private static final String ACTION_EXPAND = classPrefix + ".action.EXPAND";
	private static final String ACTION_SAVE = classPrefix + ".action.SAVE";
	private static final String ACTION_CANCEL = classPrefix + ".action.CANCEL";
	
	static final String BROADCAST_PLAYLIST_LOADED = classPrefix + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = classPrefix + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = classPrefix + ".broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = classPrefix + ".broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = classPrefix + ".broadcast.ERROR";
	
	/**
	 * loader, expander, cancelled and status are volatile because onStartCommand and onDestroy
	 * write them on the main thread while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static so the playlist outlives a service instance, which can be destroyed between intents;
	 * a later EXPAND or SAVE reads it through getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Passing a max age of 0 makes the load ignore the file's timestamp; without this extra,
	 * onHandleIntent would fall back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597071512_b504e03371_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed; status tells
	 * which. A cancelled loader leaves the status unchanged; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		// !!! This should not happen, in theory...
		if (loader != null) {
			try {
				// The time is taken before the read, so the age is measured from when loading
				// started, not from when it ended.
				long currentTime = System.currentTimeMillis();
				loader.read(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = currentTime - loader.timestamp;
					// If maxAgeMillisecs is 0, the playlist will be loaded anyway.
					boolean fresh = maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs);
					if (fresh) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the new playlist before onHandleIntent sends
						// its LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted status, so callers outside the service can ask without a reference to
	 * it; no stored key gives UNKNOWN, and Enum.valueOf throws if the stored name matches no
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(classPrefix, Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			String s = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}

	public static String getPrefix() {
		return classPrefix + ".";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
    public Audioplayer_1597071512_b504e03371_PlaylistManager() {
        super("Audioplayer_1597071512_b504e03371_PlaylistManager");
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers below rely on this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
    	// The loader is left alone while saving because savePlaylist reuses the loader field for
    	// writing; the expander is cancelled in any state.
    	if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isStarted())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
    	if (expander != null && (expander.isRunning() || expander.isStarted())) {
    		expander.cancel();
    	}
		super.onDestroy();
	}
	
	/**
	 * commit() writes synchronously, so the persisted status is on disk before any broadcast that
	 * follows it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	putStatus("STATUS", status);
    }
    
    private void putStatus(String key, PlaylistStatus status) {
    	SharedPreferences settings = getSharedPreferences(classPrefix, Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			editor.commit();
    		}
    	}
    }
	
	private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The current status is always included so receivers can tell why the operation ended; file
	 * name and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
        	intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	
            	// LOADING is set before the file name is checked, so an empty or missing name
            	// moves straight from LOADING to ERROR_LOADING.
            	setStatus(PlaylistStatus.LOADING);
            	
            	final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// Without the extra the limit is 24*60*60*1000 = 86,400,000 ms, one day.
            	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
            	if (fileName == null || "".equals(fileName)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(fileName, null);
            		return;
            	}
            	
            	Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
            	
            	// While the playlist is being loaded, the loading may have been cancelled.
    			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
    				setStatus(PlaylistStatus.CANCELLED_LOADING);
    				broadcastError(fileName, null);
    				return;
    			}

            	// The state at this point indicates whether the loaded playlist is younger or older than
            	// the maximum age, or whether it was not loaded for some other reason.
            	if (playlist != null) {
					if (playlist != null) {
		                // Broadcast an intent to notify the client that the playlist has been loaded.
		                Intent msg = new Intent();
		                msg.setAction(BROADCAST_PLAYLIST_LOADED);
		                msg.addCategory(Intent.CATEGORY_DEFAULT);
		                // The static playlist is set before the broadcast so a receiver can fetch
		                // it with getLoadedPlaylist as soon as it is notified.
		                loadedPlaylist = playlist;
		                msg.putExtra(EXTRA_FILENAME, fileName);
		                msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		                broadcastManager.sendBroadcast(msg);
					}
					
            	} else {
                    // Broadcast an intent to notify the client that the playlist has not been loaded.
                    Intent msg = new Intent();
                    msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    msg.addCategory(Intent.CATEGORY_DEFAULT);
                    msg.putExtra(EXTRA_STATUS, status.name());
                    msg.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(msg);
            	}
            }
            else if (ACTION_EXPAND.equals(action)) {
            	// EXPAND needs a playlist from an earlier LOAD or setLoadedPlaylist; with none it
            	// ends as ERROR_EXPANDING.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist loadedPlaylist = getLoadedPlaylist();
            	
            	if (loadedPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	
            	String loadedPlaylistId = loadedPlaylist.id;
            	
            	// These extras are resource ids of string arrays and are 0 when absent.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	
            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// An empty name turns saving off here; a null name still lets saveAfterExpanding
            	// be true, and savePlaylist then rejects it with ERROR_SAVING.
            	boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	
            	Playlist newPlaylist = null;
            	if (cancelled) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, loadedPlaylist.id);
    				return;
            	}
            	else if (loadedPlaylist != null) {
            		Resources res = getResources();
            		if (res != null) {
		            	// The expander takes id and title from the loaded playlist, and the copied
		            	// description, artwork, author and link carry over into the expanded
		            	// playlist.
		            	expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
		            	if (expander != null) {
			            	
			            	final String[] files = res.getStringArray(filesResId);
			            	final String[] titles = res.getStringArray(titlesResId);
			            	final String[] descriptions = res.getStringArray(descriptionsResId);
			            	final String[] trackTypes = res.getStringArray(trackTypesResId);
			            						
			            	expander.description = loadedPlaylist.description;
							expander.artwork = loadedPlaylist.artwork;
							expander.author = loadedPlaylist.author;
							expander.link = loadedPlaylist.link;
			
			            	newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
		            	}
            		}
            	}
            	// A CANCEL arriving on the main thread can cancel the expander while expand runs,
            	// so this is checked after the build.
            	if (expander != null && expander.isCancelled()) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, loadedPlaylistId);
    				return;
            	}
            	if (newPlaylist != null) {
            		setStatus(PlaylistStatus.EXPANDED);
            		AudioService.onPlaylistExpanded(newPlaylist);
                	if (newPlaylist != null) {
		                // Broadcast an intent to notify the client that the playlist has been expanded.
		                Intent msg = new Intent();
		                msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                msg.addCategory(Intent.CATEGORY_DEFAULT);
		                // Replacing the shared playlist means a later SAVE or EXPAND works on the
		                // expanded version.
		                Audioplayer_1597071512_b504e03371_PlaylistManager.loadedPlaylist = newPlaylist;
		                msg.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
		                broadcastManager.sendBroadcast(msg);
                	}
                	// Saving runs inside the same call, so the status moves from EXPANDED to
                	// SAVING and then to SAVED or ERROR_SAVING.
                	if (saveAfterExpanding) {
                		savePlaylist(newPlaylist, fileName);
                	}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, loadedPlaylistId);
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
            	// Saves whatever the shared field holds; if nothing was loaded, savePlaylist ends
            	// as ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	
            	Playlist loadedPlaylist = getLoadedPlaylist();
            	
            	savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }

            else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand().
            }
        
        }
    }

	/**
	 * Writes through a PlaylistLoader built around the playlist and stored in the loader field,
	 * which is why onDestroy does not cancel the loader while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	setStatus(PlaylistStatus.SAVING);
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader == null) {
    		return;
    	}
		try {
			loader.write(this, filename);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
		}
		setStatus(PlaylistStatus.SAVED);
		broadcastPlaylistSaved(filename);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted status, and EXPANDING counts as loading here as well as saving in
	 * isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
	        }
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
