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
 * An {@link IntentService} subclass for managing playlists on a background thread. It is
 * responsible for loading, expanding and saving playlists, and broadcasts the results
 * locally.
 */
public class Audioplayer_1597071960_facfff9926_PlaylistManager extends IntentService {
	
	/**
	 * className is used both in the action strings and in the shared preferences file name, so
	 * changing it renames the preferences file and any persisted status is no longer found.
	 */
	final static private String pkg = "com.brirenex.lguminangtrbruoffln.";
	final static private String className = "Audioplayer_1597071960_facfff9926.PlaylistManager";
	/**
	 * Actions are matched only against these constants, so the dot inside className does not have
	 * to match the real class name.
	 */
	final static private String ACTION_PREFIX = pkg + className + ".";
	final static protected String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	final static protected String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	final static protected String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	final static protected String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	final static private String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	final static private String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	final static private String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	final static private String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final static private String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/**
	 * Extras use a "PlaylistManager.extra" prefix rather than ACTION_PREFIX, so senders must use
	 * these constants, not strings built from the action prefix.
	 */
	final static protected String EXTRA_FILENAME = pkg + "PlaylistManager.extra.FILENAME";
	final static private String EXTRA_TITLES_RES_ID = pkg + "PlaylistManager.extra.TITLES_RES_ID";
	final static private String EXTRA_DESCRIPTIONS_RES_ID = pkg + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static private String EXTRA_TRACK_TYPES_RES_ID = pkg + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static private String EXTRA_FILES_RES_ID = pkg + "PlaylistManager.extra.FILES_RES_ID";
	final static private String EXTRA_SAVE_AFTER_EXPANDING = pkg + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final static protected String EXTRA_STATUS = pkg + "PlaylistManager.extra.STATUS";
	final static protected String EXTRA_PLAYLIST_ID = pkg + "PlaylistManager.extra.PLAYLIST_ID";
	final static private String EXTRA_MAX_AGE_MILLISECS = pkg + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * This is static, so it outlives each service instance for as long as the process lives and is
	 * shared with callers of getCurrentPlaylist() and setCurrentPlaylist().
	 */
	private static Playlist currentPlaylist = null;
	
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * The status is UNKNOWN until the first operation sets it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * It is written on the main thread in onStartCommand() and read on the worker thread. It is
	 * only ever set to true, so it stays set for the life of this instance.
	 */
	private volatile boolean cancelled;
		
	/**
	 * Creates an Intent that will load the specified playlist and when it is done
	 * broadcast a result.  
	 * 
	 * @param context The Context in which to pass to the Intent constructor
	 * @param playlistFileName The name of the file which contains the playlist
	 * @return Intent A new Intent formatted with a LOAD action for this class
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		// The explicit component means only this service receives the intent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597071960_facfff9926_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		// Don't reload a playlist from internal storage if it's older than so many milliseconds, set to zero
		// to disable
		long ageInMillisecs = 0;
		// Zero turns off the age check, so the 24-hour default in onHandleIntent() applies only to
		// LOAD intents that lack this extra.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, ageInMillisecs);
		return intent;
	}
	
	/**
	 * Loads a previously saved file containing a Playlist instance.
	 * 
	 * @param inFileName The name of the file which contains the playlist
	 * @param maxAge the max number of milliseconds before the saved playlist counts as stale, set to zero to disable
	 * @return Playlist A Playlist instance, or null if none was loaded
	 */
	private Playlist loadPlaylist(String inFileName, long maxAge) {
		Playlist playlist = null;
		long now = 0;
		long age = 0;
		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// The time is taken before the load, so age is measured from when loading began.
				now = System.currentTimeMillis();
				storage.read(this, inFileName);
				if (!storage.isCancelled() && !storage.hasFailed()) { 
					age = now - storage.timestamp;
					// A negative age means the save time is later than now, and it is treated as
					// stale. For example, with maxAge 86400000 and a save 25 hours old, age is
					// 90000000 and the playlist is STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						// too old; null signals a stale playlist
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}			
					playlist = storage.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is notified before the caller sets currentPlaylist and
					// broadcasts.
					AudioService.onPlaylistLoaded(playlist);
				}
				else if (storage.hasFailed()) {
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
	 * Gets the previously set status.  It reads directly from the shared preferences
	 * instead of from the field, so it can be called from other components.
	 * 
	 * @param context The context whose shared preferences hold the status
	 * 
	 * @return PlaylistStatus The last status of this PlaylistManager retrieved
	 * from persistence
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This name must match the one in saveStatus(), or the status written there is never seen
		// here.
		SharedPreferences prefs = context.getSharedPreferences(pkg + className, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf() throws IllegalArgumentException for a name that is no longer a
			// PlaylistStatus constant, so renaming a constant breaks reading older stored values.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	/**
	 * Gets the prefix of each of the action strings and returns it.
	 * 
	 * @return String the prefix of all the action strings for this
	 * class.
	 */
	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}
	/**
	 * Sets the static reference to the current Playlist instance, which the EXPAND
	 * and SAVE actions operate on.
	 * 
	 * @param playlist The playlist to make current
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * Saves the given Playlist instance to the named file and broadcasts either
	 * the saved playlist or an error.
	 * @param playlist The Playlist instance to save in persistent storage
	 * @param filename The name of the file in persistent storage
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename, or a null playlist, ends in ERROR_SAVING with an error
		// broadcast. A null filename is left out of that broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage != null) {
				try {
					storage.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Every change is persisted so other components can read it through readStatus(). Broadcasts
	 * read the field, so set the status before sending.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(pkg + className, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously on the worker thread, so the value is stored
				// before any following broadcast goes out.
				editor.commit();
			}
		}
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends whatever status was last set, so callers must call setStatus() first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
		if (playlistId != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
		broadcastManager.sendBroadcast(intent);

	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns true if the last persisted status is LOADING or EXPANDING.
	 * 
	 * @return true if the status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if the last persisted status is EXPANDING.
	 * 
	 * @return true if the status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	/**
	 * Returns true if the last persisted status is SAVING or EXPANDING.
	 * 
	 * @return true if the status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1597071960_facfff9926_PlaylistManager() {
		super("Audioplayer_1597071960_facfff9926_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, so it is only usable after onCreate() has
		// run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * When the manager is being destroyed, it cancels any loading that is not
	 * a save and any expanding that is still in progress.
	 */
	@Override
	public void onDestroy() {
		// A load or expand in progress is cancelled, but a save in progress is left to finish.
		if (	status != PlaylistStatus.SAVING 
				&& storage != null 
				&& ( storage.isRunning() || storage.isStarted() ) 
				) {
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (	expander != null 
				&& ( expander.isRunning() || expander.isStarted() ) 
				) {
			expander.cancel();
		}
		super.onDestroy();
	}
	/**
	 * This is called by the Android framework upon receipt of an intent.
	 * It handles the LOAD, EXPAND and SAVE actions on a background thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms is 24 hours.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if (filename != null && ! "".equals(filename) ) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// a cancelled load is reported instead of the result
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						Intent playlistBroadcastIntent = null;
						playlistBroadcastIntent = new Intent();
						playlistBroadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is set before the broadcast, so receivers calling
						// getCurrentPlaylist() get the new playlist.
						currentPlaylist = playlist;
						playlistBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
						playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(playlistBroadcastIntent);
					}
					else {
						// playlist missing, stale or unreadable; the status tells which
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers whether the file was NOT_FOUND, STALE or
						// ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} // if load branch
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// A local copy is taken so that a concurrent setCurrentPlaylist() cannot change
				// the playlist partway through expansion.
				Playlist currentlySaved = currentPlaylist; 
				if (currentlySaved != null) {
					String playlistId = currentlySaved.id;
					// A missing resource id defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException, so all four ids must be supplied.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so autoSave can be true. savePlaylist()
					// then ends in ERROR_SAVING.
					boolean autoSave = ( ! "".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false );
						
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentlySaved.id);
						return;
					}
					else if (currentlySaved != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(currentlySaved.id, currentlySaved.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] fullTracks = res.getStringArray(typesResId);
								expander.description = currentlySaved.description;
								expander.language = currentlySaved.language;
								expander.genre = currentlySaved.genre;
								expander.version = currentlySaved.version;
								// The arrays are passed in the order files, titles, descriptions,
								// types.
								playlist = expander.expand(files, titles, descriptions, fullTracks).build();
								
							}
						}
					}
					// a cancelled expansion is reported instead of the result
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						// notify the service of the expansion
						setStatus(PlaylistStatus.EXPANDED);	
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent playlistBroadcastIntent = new Intent();
							playlistBroadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// so receivers see it.
							currentPlaylist = playlist;
							playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(playlistBroadcastIntent);
						}
						// Saving runs after the EXPANDED broadcast in the same call, so the status
						// then moves on to SAVING and SAVED, or to ERROR_SAVING.
						if (autoSave) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = null;
				// If no playlist is current, savePlaylist() reports ERROR_SAVING.
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		} // end if intent null
	} // end onHandleIntent()
	
	/**
	 * Handles CANCEL as soon as it arrives, before queued intents reach
	 * onHandleIntent(): it sets the cancelled flag, cancels any running loading
	 * and expanding, and stops the service.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf() with no start id stops the service even though other intents may still be
			// pending.
			stopSelf();
		}
		// The CANCEL intent is still queued and later reaches onHandleIntent(), where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
} // end class
