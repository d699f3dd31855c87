/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * recording each step's status in SharedPreferences and reporting results through local
 * broadcasts. A load reads a named file, rejects data older than a maximum age, hands the playlist
 * to AudioService and stores it in the static currentPlaylist, which expand and save then act on.
 * Expand rebuilds that playlist from four string-array resources and can save the result; save
 * writes it to a named file. Cancel requests take effect on the main thread in onStartCommand by
 * flagging the volatile fields the worker checks, and static helpers let other components poll the
 * stored status.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Handles asynchronous playlist management operations.
 * 
 * @see android.app.IntentService
 * 
 */
public class Audioplayer_1597102608_3412f6f097_PlaylistManager extends IntentService {

    /**
     * Status is kept in its own preferences file so the static readStatus helpers can answer
     * without a service instance, and the value remains after the service stops.
     */
    private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";

    // broadcasts
    private static final String BROADCAST_ERROR = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// intents
	private static final String ACTION_LOAD_PLAYLIST = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys use a shorter prefix than the action and broadcast names, so getActionPrefix does
	 * not match them.
	 */
	private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Volatile because the worker thread writes status, store, builder and cancelled while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status;
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander builder;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance: a successful load or expand replaces it,
	 * setCurrentPlaylist can set it from outside, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; the 24-hour default in
	 * onHandleIntent applies only when this extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Audioplayer_1597102608_3412f6f097_PlaylistManager.class);
		intent.setAction(ACTION_LOAD_PLAYLIST);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the read fails, is cancelled, is stale, is not found or throws an IO
	 * error. A cancelled read sets no status here, so the status stays LOADING; a failed read
	 * sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist newPlaylist = null;
		// Assigned to the field before reading so onStartCommand or onDestroy can cancel this
		// loader while read is running.
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// Taken before read so the time spent reading does not count toward the data's
				// age.
				long now = System.currentTimeMillis();
				store.read(this, filename);
				if (store.hasFailed() || store.isCancelled()) {
					if (store.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				// With maxAgeMillisecs 86,400,000 (one day) and a timestamp 90,000,000 ms before
				// now, dataAge exceeds the limit and the result is STALE; a timestamp in the
				// future gives a negative age, also STALE; a limit of 0 or less accepts any age.
				long dataAge = now - store.timestamp;
				if ((maxAgeMillisecs > 0) && ((dataAge < 0) || (dataAge > maxAgeMillisecs))) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// The playlist reaches AudioService here, before onHandleIntent checks for
				// cancellation, so AudioService can hold a playlist that currentPlaylist never
				// receives.
				newPlaylist = store.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// hand the playlist to the audio service
				AudioService.onPlaylistLoaded(newPlaylist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status was ever saved; a stored string that is not a PlaylistStatus
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		String status = PlaylistStatus.UNKNOWN.name();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains(STATUS_PREF)) {
			status = settings.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
		}
		return PlaylistStatus.valueOf(status);
	}

	public static String getActionPrefix() {
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102608_3412f6f097.PlaylistManager.";
	}

	/**
	 * Lets other code choose the playlist that a later expand or save request acts on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Audioplayer_1597102608_3412f6f097_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super(Audioplayer_1597102608_3412f6f097_PlaylistManager.class.getSimpleName());
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Status changes go through here so that readStatus in other components sees the same value
	 * this service puts in its broadcasts.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_PREF, newStatus);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
    	this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
    	// A running save is not cancelled, so a write is not cut off midway; during a save, store
    	// holds the writer created in savePlaylist.
    	if (status != PlaylistStatus.SAVING) {
	        if ((store != null) && (store.isRunning() || store.isStarted())) {
	        	store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
    	}
        // An expander still running is cancelled whatever the status is.
        if ((builder != null) && (builder.isRunning() || builder.isStarted())) {
        	builder.cancel();
        }
        super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		Playlist playlist = null;
		if (intent != null) {
			action = intent.getAction();
			// Each branch sets its in-progress status first, so isLoadingOrExpanding and
			// isSavingOrExpanding report it while the work runs.
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default to 24 hours
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				// A null or empty filename fails at once with ERROR_LOADING and no file access.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Cancellation is checked after loading returns and overrides its result: a
					// playlist already read is then neither stored nor announced.
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// if not stopping, broadcast load status/results
					if (cancelled || 
						((store != null) && store.isCancelled()) ||
						((builder != null) && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
				        	Intent localIntent = new Intent();
				        	localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				        	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        	// currentPlaylist changes here only on a load that succeeded and was
				        	// not cancelled.
				        	currentPlaylist = playlist;
				        	localIntent.putExtra(EXTRA_FILENAME, filename);
				        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				        	// broadcasts the Intent to all receivers in this app.
				        	broadcaster.sendBroadcast(localIntent);
						}
					} else {
						// broadcast that the playlist was not loaded
			        	Intent localIntent = new Intent();
			        	localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			        	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        	// The status tells receivers why nothing loaded: STALE, NOT_FOUND,
			        	// ERROR_LOADING, or still LOADING when the loader was cancelled without an
			        	// exception.
			        	localIntent.putExtra(EXTRA_STATUS, status.name());
			        	localIntent.putExtra(EXTRA_FILENAME, filename);
			        	broadcaster.sendBroadcast(localIntent);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read once into a local so the whole expansion works on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = originalPlaylist.id;
				// Each id must name a string-array resource; 0, used when an extra is missing,
				// names none, and getStringArray throws Resources.NotFoundException for it.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs both the flag and a non-empty filename; a null filename passes this
				// test but savePlaylist then rejects it with ERROR_SAVING.
				boolean savePlaylist = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					playlist = null;
					return;
				} else {
					Resources res = getResources();
					if (res != null) {
						// Id and title go to the constructor; the other metadata is copied below
						// so the expanded playlist keeps it.
						builder = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
						if (builder != null) {
							String [] files = res.getStringArray(filesResId);
							String [] titles = res.getStringArray(titlesResId);
							String [] descriptions = res.getStringArray(descriptionsResId);
							String [] trackTypes = res.getStringArray(trackTypesResId);

							builder.description = originalPlaylist.description;
							builder.author = originalPlaylist.author;
							builder.genre = originalPlaylist.genre;
							builder.artwork = originalPlaylist.artwork;

							playlist = builder.expand(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// broadcast expanded info
				if ((builder != null) && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, before currentPlaylist is
					// switched to it.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
			        	Intent localIntent = new Intent();
			        	localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			        	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        	currentPlaylist = playlist;
			        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			        	// broadcasts the Intent to all receivers in this app.
			        	broadcaster.sendBroadcast(localIntent);
					}
					// Status then moves from EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
					if (savePlaylist) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// Set before saving so onDestroy leaves the store alone while the write runs.
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Writes whatever currentPlaylist holds; if nothing was loaded or set, the result
				// is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued by super and reaches onHandleIntent, which does
		// nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist==null)||(filename==null)||("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// store now wraps the playlist for writing; onDestroy skips cancelling it while status is
		// SAVING.
		store = new Playlist.PlaylistLoader(playlist);
		if (store==null) {
			return;
		}
		try {
			// writes the playlist to storage
			store.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			// Returning here keeps the error status and broadcast below for the IOException path
			// only.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
    	Intent localIntent = new Intent();
    	localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	localIntent.putExtra(EXTRA_FILENAME, filename);
    	// broadcasts the Intent to all receivers in this app.
    	broadcaster.sendBroadcast(localIntent);
	}
	
	/**
	 * Receivers learn which step failed from the status name, so every caller sets status before
	 * calling; filename and playlist id are attached only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent localIntent = new Intent();
    	localIntent.setAction(BROADCAST_ERROR);
    	// puts the status into the Intent
    	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	localIntent.putExtra(EXTRA_STATUS, status.name());
    	if (filename!=null) {
        	localIntent.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId!=null) {
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	// broadcasts the Intent to all receivers in this app.
    	broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * commit writes synchronously, which is acceptable on the worker
	 * thread.
	 */
	private void saveStatus(String statusKey, PlaylistStatus status) {
		// We need an editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor!=null) {
			   editor.putString(statusKey, status.name());
			   // Commit the edits!
			   editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist ;
	}

	/**
	 * These helpers read the stored status rather than a live service, so they report the last
	 * recorded step even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

}
