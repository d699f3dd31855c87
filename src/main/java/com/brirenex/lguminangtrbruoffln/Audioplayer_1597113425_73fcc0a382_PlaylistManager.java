/*
 * Runs playlist work that arrives as Intents: it loads a stored playlist and checks its age,
 * expands the current playlist from four string-array resources, and saves a playlist to a file.
 * onHandleIntent sends each action to loadPlaylist, the expand branch or savePlaylist, and reports
 * the outcome with a local broadcast that carries a file name, a playlist id or the status. The
 * status lives in a volatile field and is also persisted in SharedPreferences, so the static
 * readStatus helpers can query it from any context. The static currentPlaylist holds the last
 * loaded or expanded playlist, and the expand and save actions read it. Cancel requests are acted
 * on in onStartCommand instead of waiting in the queue.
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

public class Audioplayer_1597113425_73fcc0a382_PlaylistManager extends IntentService {

	private LocalBroadcastManager broadcaster;
	
	/**
	 * Written by setStatus on the worker thread and read by onDestroy on the main thread; volatile
	 * makes each write visible across the two threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced on every load and every save, so it refers to the reader or the writer in use; the
	 * main thread reaches it through this field to cancel it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by ACTION_CANCEL on the main thread; the worker checks it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Names the SharedPreferences file that holds the STATUS key, and is also the prefix of every
	 * action and broadcast name below.
	 */
	final static private String SHARED_PREFERENCES_KEY = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113425_73fcc0a382.PlaylistManager";
	
	// Extras use a shorter prefix than actions and broadcasts.
	final static private String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager";
	
	public final static String BROADCAST_PLAYLIST_LOADED = SHARED_PREFERENCES_KEY + ".broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = SHARED_PREFERENCES_KEY + ".broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = SHARED_PREFERENCES_KEY + ".broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_SAVED = SHARED_PREFERENCES_KEY + ".broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_ERROR = SHARED_PREFERENCES_KEY + ".broadcast.ERROR";	

	public final static String ACTION_LOAD = SHARED_PREFERENCES_KEY + ".action.LOAD";
	public final static String ACTION_EXPAND = SHARED_PREFERENCES_KEY + ".action.EXPAND";
	public final static String ACTION_SAVE = SHARED_PREFERENCES_KEY + ".action.SAVE";
	public final static String ACTION_CANCEL = SHARED_PREFERENCES_KEY + ".action.CANCEL";
	
	public final static String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	public final static String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int before it is
	 * widened to long.
	 */
	final static long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * Static, so it is shared by every instance; the loaded and expanded broadcasts and
	 * setCurrentPlaylist set it, and EXPAND and SAVE read it.
	 */
	static private Playlist currentPlaylist;  
	
	/**
	 * Returns the prefix of the ACTION_ and BROADCAST_ names but not of the EXTRA_ names; for
	 * example, ACTION_LOAD is this prefix followed by action.LOAD.
	 */
	public static String getActionPrefix() {
		return SHARED_PREFERENCES_KEY + ".";
	}
	
	/**
	 * The field is updated first and then persisted; the broadcast senders read the field, so call
	 * this before sending.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus("STATUS", status);
	}
	
	/**
	 * Lets code with no reference to the service check its status, and returns UNKNOWN when
	 * nothing has been stored yet. The stored text is always a constant name written by
	 * writeStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN; 
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return  status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * commit() writes synchronously, so the status is stored before setStatus returns and before
	 * any broadcast that follows it.
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit(); 
			if (sharedPreferencesEditor != null) { 
				sharedPreferencesEditor.putString(key, status.name());
				sharedPreferencesEditor.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Get a handle to the Local Broadcast Manager object
        broadcaster = LocalBroadcastManager.getInstance(this);
	} // onCreate()
	
	public Audioplayer_1597113425_73fcc0a382_PlaylistManager() {
		super("Audioplayer_1597113425_73fcc0a382_PlaylistManager");
	} // Audioplayer_1597113425_73fcc0a382_PlaylistManager()
	
	/**
	 * Runs on the main thread. The loader is flagged as cancelled only when the status is not
	 * SAVING, so a loader busy writing is not flagged; a started or running expander is always
	 * cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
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

	/**
	 * Handles one intent at a time on the worker thread, in arrival order, so a SAVE queued after
	 * a successful LOAD sees the playlist that LOAD placed in currentPlaylist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// A playlist is to be loaded.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is missing; createLoadIntent sends 0, which
				// turns the age check off.
				final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSeconds);
					// Cancellation is checked before the result, so a playlist that did load is
					// dropped, and the FRESH status set in loadPlaylist is replaced by
					// CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						sendLoadedBroadcast(filename, playlist);
					} else {
						// Reached with a status such as STALE, NOT_FOUND or ERROR_LOADING left by
						// loadPlaylist, and the broadcast carries it.
						sendNotLoadedBroadcast(filename);
					}
				} else {
					// A null or empty filename counts as a load error and never reaches the
					// loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					// The id is captured before expanding, so the error broadcasts can still name
					// the playlist.
					final String playlistId = unexpandedPlaylist.id;
					// Each id defaults to 0, which is never a valid resource, so all four extras
					// must name string-array resources for getStringArray to succeed.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the save extra set to true and a filename that is not empty; a
					// null filename passes this test, and savePlaylist then ends with
					// ERROR_SAVING.
					final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					// A cancel that arrived earlier ends the action before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, unexpandedPlaylist.id);
						return;
					} else if (unexpandedPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// Stored in the field before expanding, so a cancel or onDestroy on
							// the main thread can reach it.
							expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// The metadata comes from the unexpanded playlist; only the tracks
								// come from the resource arrays.
								expander.description = unexpandedPlaylist.description;
								expander.language = unexpandedPlaylist.language;
								expander.author = unexpandedPlaylist.author;
								expander.copyright = unexpandedPlaylist.copyright;
								expandedPlaylist =
									expander.
										expand(files, titles, descriptions, trackTypes).
											build();
							}
						}
					} // unexpandedPlaylist != null
					// As in the load branch, cancellation takes priority over a result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// This gets the expanded playlist. The broadcast below then replaces
						// currentPlaylist with the expanded one, and saving comes last, so the
						// status goes EXPANDED, SAVING, SAVED.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						sendExpandedBroadcast(expandedPlaylist);
						if (doSave) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else { // expandedPlaylist == null
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} // expandedPlaylist != null
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds when this intent runs, which may be the
				// result of an earlier load or expand.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()
			}
		}
	} // onHandleIntent()

	/**
	 * Builds an explicit LOAD intent for this service. The max age of 0 makes loadPlaylist accept
	 * the file no matter how old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent result = 
			new Intent(
				ACTION_LOAD,
		          null, // no Uri
		          context,
		          Audioplayer_1597113425_73fcc0a382_PlaylistManager.class);
		result.putExtra(Audioplayer_1597113425_73fcc0a382_PlaylistManager.EXTRA_FILENAME, filename);
		result.putExtra(Audioplayer_1597113425_73fcc0a382_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;	
	} // createLoadIntent()
	
	/**
	 * Returns a playlist only when the read neither failed nor was cancelled and the file passes
	 * the age check; otherwise it returns null and leaves the status to explain why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return result;
		try {
			// Taken before the read, so the time spent reading does not count toward the file's
			// age.
			final long currentMillis = System.currentTimeMillis();
			loader.read(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				final long fileAgeMilliSeconds = currentMillis - loader.timestamp;
				// A max age of 0 or less skips the check. Otherwise the age must lie between 0 and
				// the max: with the default of 86,400,000 ms, a file stamped one hour ago
				// (3,600,000 ms) is FRESH, a file stamped 25 hours ago is STALE, and a future
				// timestamp gives a negative age and is also STALE.
				if (maxAgeMilliSeconds <= 0 || fileAgeMilliSeconds >= 0 && fileAgeMilliSeconds <= maxAgeMilliSeconds) {
					result = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// Only a fresh playlist is passed to AudioService here; the caller sends the
					// broadcast, which also updates currentPlaylist.
					AudioService.onPlaylistLoaded(result);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} else if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1597113425_73fcc0a382_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	private void sendLoadedBroadcast(String filename, Playlist playlist) {
		if (playlist == null) return;
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist sees
		// the new playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	} // sendLoadedBroadcast()
	
	private void sendExpandedBroadcast(Playlist playlist) {
		if (playlist == null) return;
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	} // sendExpandedBroadcast()
	
	private void sendNotLoadedBroadcast(String filename) {
		// Broadcasts the Intent to receivers in this app.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status carries the reason, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * A null playlist, a null or empty filename, and an IOException from write all fall through to
	 * ERROR_SAVING and an error broadcast; only a successful write returns early with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so cancel and onDestroy find the writer; onDestroy leaves
			// it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}
	
	private void sendSavedBroadcast(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	} // sendSavedBroadcast()
	
	private void sendErrorBroadcast(String filename, String playlistId) {
		// Broadcasts the Intent to receivers in this app.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status always comes from the field, so the caller must set it first; the filename
		// and the id are added only when they are not null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
} // class Audioplayer_1597113425_73fcc0a382_PlaylistManager
