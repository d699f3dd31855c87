/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread, each
 * started by an intent whose action picks the job. Load reads a playlist file, accepts it only if
 * its timestamp is within a maximum age, and makes it current; expand builds a larger playlist
 * from the current one plus four string-array resources; save writes the current playlist to a
 * file. The current playlist lives in a static field shared by every instance and reached through
 * static accessors. Each step records a status both in a volatile field and in private
 * SharedPreferences, so static helpers can query progress, and results or errors go out as local
 * broadcasts. A cancel intent is handled on the main thread in onStartCommand, which flags the
 * running loader or expander while the worker is still busy.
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

public class Audioplayer_1597101607_73964015c6_PlaylistManager extends IntentService {
	
	/**
	 * Private preference file that holds only the last status, so code outside the service can
	 * read it through readStatus.
	 */
	private static final String PREFS_NAME
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager";
	
	private static final String KEY_STATUS = "STATUS";
	
	public Audioplayer_1597101607_73964015c6_PlaylistManager() {
		super("Audioplayer_1597101607_73964015c6_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every result and error broadcast goes through this manager, so only receivers registered
		// in this app process get them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is writing a save and is not cancelled here; an
		// expander is cancelled whatever the status.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isStarted()
					|| loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null && (expander.isStarted()
				|| expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String ACTION = intent.getAction();
			if(ACTION_LOAD.equals(ACTION)) {
				setStatus(PlaylistStatus.LOADING);
				final String FILENAME = intent.getStringExtra(
						EXTRA_FILENAME_LOAD);
				// When the extra is absent the limit is 86400000 ms, one day; createLoadIntent
				// passes 0, which loadPlaylist treats as no limit.
				final long MAX_AGE = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(FILENAME != null && !"".equals(FILENAME)) {
					Playlist playlist = loadPlaylist(FILENAME, MAX_AGE);
					// A null result is reported as not loaded only when nothing was cancelled; any
					// cancel during the load turns the outcome into a CANCELLED_LOADING error
					// instead.
					if(!cancelled
							&& (loader == null || !loader.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if(playlist != null) {
							broadcastPlaylistLoaded(
									playlist, FILENAME);
						}
						else {
							broadcastPlaylistNotLoaded(
									FILENAME);
						}
					}
					else {
						setStatus(
								PlaylistStatus.CANCELLED_LOADING);
						sendError(FILENAME, null);
					}
				}
				else {
					// Reached for a null or empty filename; no read is attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(FILENAME, null);
				}
			}
			else if(ACTION_EXPAND.equals(ACTION)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the shared static once; each later step of the expansion uses this local
				// copy.
				Playlist prevPlaylist = currentPlaylist;
				Playlist expanded = null;
				if(prevPlaylist != null) {
					final String CURRENT_PLAYLIST_ID
						= prevPlaylist.id;
					final Intent intIntent = intent;
					// Absent ids default to 0, which names no resource, so getStringArray would
					// throw Resources.NotFoundException.
					final int FILES_RES_ID = intIntent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int TITLES_RES_ID = intIntent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int DESCRIPTIONS_RES_ID
						= intIntent.getIntExtra(
								EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int TRACK_TYPES_RES_ID
						= intIntent.getIntExtra(
								EXTRA_TRACK_TYPES_RES_ID, 0);
					final String FILENAME
						= intIntent.getStringExtra(
								EXTRA_FILENAME_SAVE);
					// Saving after expansion needs both the flag, which defaults to false, and a
					// filename that is not empty.
					final boolean SAVE_AFTER_EXPANDING
						= !"".equals(FILENAME) && intIntent
							.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING,
									DEF_SAVE_AFTER_EXPANDING);
					// Only a cancel that arrived before this point stops here; a later one reaches
					// the expander through cancel() and is caught by the isCancelled check after
					// expansion.
					if(cancelled) {
						setStatus(
								PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, prevPlaylist.id);
						return;
					}
					else {
						if(prevPlaylist != null) {
							Resources res = getResources();
							if(res != null) {
								expander = new Playlist
										.PlaylistExpander(
												prevPlaylist.id,
												prevPlaylist.title);
								if(expander != null) {
									final String[] FILES
										= res.getStringArray(
												FILES_RES_ID);
									final String[] TITLES
										= res.getStringArray(
												TITLES_RES_ID);
									final String[]
											DESCRIPTIONS
										= res.getStringArray(
												DESCRIPTIONS_RES_ID);
									final String[]
											TRACK_TYPES
										= res.getStringArray(
												TRACK_TYPES_RES_ID);
									expander.title = prevPlaylist.title;
									expander.author
										= prevPlaylist.author;
									expander.description
										= prevPlaylist.description;
									expander.artwork
										= prevPlaylist.artwork;
									// The four arrays go to expand in this order, and build then
									// produces the new playlist.
									expanded = expander.expand(
											FILES, TITLES,
											DESCRIPTIONS,
											TRACK_TYPES).build();
								}
							}
						}
					}
					// A cancelled expander gives CANCELLED_EXPANDING whether or not a playlist was
					// built; otherwise a null result gives ERROR_EXPANDING.
					if(expander == null
							|| !expander.isCancelled()) {
						if(expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told about the expanded playlist. The broadcast
							// below then makes the expanded one current.
							AudioService.onPlaylistExpanded(
									expanded);
							if(expanded != null) {
								broadcastPlaylistExpanded(
										expanded);
							}
							if(SAVE_AFTER_EXPANDING) {
								// By now broadcastPlaylistExpanded has made the expanded playlist
								// current, and that playlist is the one written.
								savePlaylist(expanded, FILENAME);
							}
						}
						else {
							setStatus(
									PlaylistStatus.ERROR_EXPANDING);
							sendError(null, CURRENT_PLAYLIST_ID);
						}
					}
					else {
						setStatus(
								PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, CURRENT_PLAYLIST_ID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(ACTION)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current at this moment; with none, savePlaylist
				// reports ERROR_SAVING.
				final Playlist PLAYLIST = currentPlaylist;
				final String FILENAME = intent.getStringExtra(
						EXTRA_FILENAME_SAVE);
				savePlaylist(PLAYLIST, FILENAME);
			}
			else if(ACTION_CANCEL.equals(ACTION)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService queues intents for one worker thread, so a cancel handled only in
		// onHandleIntent would wait behind the job it should stop; checking it here on the main
		// thread flags the running loader and expander at once.
		if(intent != null
				&& ACTION_CANCEL
					.equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		// The cancel intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename,
			long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStatus failedStatus;

		// The new loader replaces the field, so a cancel from onStartCommand or onDestroy reaches
		// this read.
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				final long NOW_MILLISECS = System
						.currentTimeMillis();
				loader.read(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAgeMillis 86400000, a file stamped 3600000 ms ago is inside
					// the window and becomes FRESH; one stamped 90000000 ms ago, or a future stamp
					// giving a negative age, becomes STALE and null is returned.
					long ageMillis = NOW_MILLISECS
							- loader.timestamp;
					// A max age of zero or less accepts a playlist of any age.
					if(maxAgeMillis <= 0
							|| (ageMillis >= 0
									&& ageMillis <= maxAgeMillis)) {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent
						// broadcasts it and makes it current.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// Every path without an exception returns here; a cancelled read that did not fail
				// leaves status at LOADING, and onHandleIntent then replaces it with
				// CANCELLED_LOADING.
				return playlist;
			} catch (FileNotFoundException e) {
				failedStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				failedStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only from the catches: a missing file gives NOT_FOUND, any other I/O failure
			// ERROR_LOADING.
			setStatus(failedStatus);
		}
		
		return playlist;
	}

	private void savePlaylist(final Playlist PLAYLIST,
			final String FILENAME) {
		boolean saved = false;
		
		// A null playlist, a null or empty name, or an IOException all leave saved false and end
		// in ERROR_SAVING with an error broadcast.
		if(PLAYLIST != null && FILENAME != null
				&& !"".equals(FILENAME)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now holds this writer; onDestroy skips cancelling it while status
			// is SAVING.
			loader = new Playlist.PlaylistLoader(PLAYLIST);
			if(loader != null) {
				try {
					loader.write(this, FILENAME);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(FILENAME);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(FILENAME, null);
		}
	}

	private void sendPlaylistSaved(final String FILENAME) {
		Intent intent = new Intent();
		intent.setAction(
				BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the load filename key, which has the same string value as EXTRA_FILENAME_SAVE.
		intent.putExtra(EXTRA_FILENAME_LOAD, FILENAME);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendError(final String FILENAME,
			final String PLAYLIST_ID) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the kind of failure from this status name; each caller sets the status
		// just before calling.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(FILENAME != null) {
			errorIntent.putExtra(EXTRA_FILENAME_LOAD, FILENAME);
		}
		if(PLAYLIST_ID != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, PLAYLIST_ID);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistLoaded(Playlist newPlaylist,
			final String FILENAME) {
		if(newPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before the broadcast is sent, so a receiver calling
			// getCurrentPlaylist sees it.
			setCurrentPlaylist(newPlaylist);
			intent.putExtra(EXTRA_FILENAME_LOAD, FILENAME);
			intent.putExtra(EXTRA_PLAYLIST_ID,
					newPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistExpanded(Playlist newPlaylist) {
		if(newPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(newPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID,
					newPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(
			final String FILENAME) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can tell
		// why nothing loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME_LOAD, FILENAME);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String KEY,
			final PlaylistStatus STATUS) {
		final SharedPreferences PREFS = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if(PREFS != null) {
			SharedPreferences.Editor editor = PREFS.edit();
			if(editor != null) {
				editor.putString(KEY, STATUS.name());
				// commit writes synchronously, so the stored status is up to date by the time
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void setStatus(final PlaylistStatus STATUS) {
		status = STATUS;
		saveStatus(KEY_STATUS, STATUS);
	}
	
	static PlaylistStatus readStatus(
			ContextWrapper contextWrapper) {
		PlaylistStatus status = DEF_STATUS;
		final SharedPreferences PREFS
			= contextWrapper.getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
		if(PREFS != null && PREFS.contains(KEY_STATUS)) {
			// A missing key gives UNKNOWN; valueOf throws IllegalArgumentException if the stored
			// text names no PlaylistStatus constant.
			status = PlaylistStatus.valueOf(
					PREFS.getString(KEY_STATUS,
							DEF_STATUS.name()));
		}
		
		return status;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status
			= readStatus(contextWrapper);
		// EXPANDING counts here as well as in isLoading, so both helpers return true during an
		// expansion.
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status
			= readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status
			= readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static final String ACTION_LOAD
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.action.LOAD";
	static final String EXTRA_FILENAME_LOAD
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	static final String EXTRA_MAX_AGE_MILLISECS
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String ACTION_EXPAND
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.action.EXPAND";
	static final String EXTRA_FILES_RES_ID
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	static final String ACTION_CANCEL
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.action.CANCEL";
	static final String EXTRA_DESCRIPTIONS_RES_ID
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Same key string as EXTRA_FILENAME_LOAD, so a filename put under one is read under the other.
	 */
	static final String EXTRA_FILENAME_SAVE
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	static final String ACTION_SAVE
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.action.SAVE";
	static final String EXTRA_SAVE_AFTER_EXPANDING
		= "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final boolean DEF_SAVE_AFTER_EXPANDING = false;
	private static final PlaylistStatus DEF_STATUS
		= PlaylistStatus.UNKNOWN;

	static final String BROADCAST_PLAYLIST_LOADED
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR
		= "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Static, so it outlives one service instance and is shared with callers of the static
	 * accessors; load and expand set it, while expand and save read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy write these on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status
		= PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1597101607_73964015c6_PlaylistManager
			.currentPlaylist = currentPlaylist;
	}
	
	static Intent createLoadIntent(Context context,
			String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null,
				context, Audioplayer_1597101607_73964015c6_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME_LOAD, filename);
		// A max age of 0 turns off the age check, so loads started this way accept a playlist of
		// any age.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	/**
	 * Common prefix of the ACTION_ and BROADCAST_ strings; the EXTRA_ keys use a shorter one.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101607_73964015c6.PlaylistManager.";
	}
}
