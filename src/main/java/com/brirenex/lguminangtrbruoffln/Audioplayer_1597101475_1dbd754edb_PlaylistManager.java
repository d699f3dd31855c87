/*
 * Runs load, save and expand requests for a playlist one at a time on the IntentService worker
 * thread. Each step records a PlaylistStatus in a private preferences file, and the static
 * readStatus and is… helpers let other components poll that file. Results go out as local
 * broadcasts. The static currentPlaylist links the steps: a successful load or expand sets it, and
 * expand and save read it, so they need it set first by a load, an expand or setCurrentPlaylist. A
 * CANCEL intent is handled at once in onStartCommand on the main thread. It sets the cancelled
 * flag, cancels the running loader or expander and stops the service.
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

public class Audioplayer_1597101475_1dbd754edb_PlaylistManager extends IntentService {

	/**
	 * Shared by every action and broadcast name below and returned by getPrefix. The extras and
	 * the preferences name do not use it.
	 */
	private static final String PREFIX = "com.sampleapps.lguminangtrbruoffln.Audioplayer_1597101475_1dbd754edb.PlaylistManager.";

	// Actions
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	// Broadcasts
	private static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR = PREFIX + "broadcast.ERROR";

	// Extras
	private static final String EXTRA_FILENAME = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Preferences
	private static final String PREFS_NAME = "com.sampleapps.lguminangtrbruoffln.Audioplayer_1597101475_1dbd754edb.PlaylistManager";
	private static final String PREF_STATUS = "STATUS"; 

	/**
	 * These four fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Static, so it outlives each service instance between requests.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1597101475_1dbd754edb_PlaylistManager() {
		super("Audioplayer_1597101475_1dbd754edb_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, so any cache that reads without
	 * failing is accepted whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597101475_1dbd754edb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null for a stale, missing, failed or cancelled read, with the status set to match.
	 * Example: expiry 86400000 and a timestamp 90000000 ms old gives age 90000000 > expiry, so the
	 * status is STALE and the result is null. A timestamp in the future gives a negative age and
	 * is also treated as stale.
	 */
	private Playlist loadPlaylist(final String filename, final long expiryTimeMillis) {

		long currentTimeMillis;
		long ageMillis;
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// The time is taken before the read, so the age is measured from when the read
				// began.
				currentTimeMillis = System.currentTimeMillis();
				loader.read(this, filename);
				// If the loader was cancelled, neither branch runs and the status stays LOADING;
				// the caller then detects the cancellation and reports it.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					ageMillis = currentTimeMillis - loader.timestamp;

					//
					// If the cached version of the playlist is older than expiryTimeMillis
					// milliseconds, return null.
					//
					if (expiryTimeMillis > 0 && (ageMillis < 0 || ageMillis > expiryTimeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}

					//
					// Otherwise return the playlist loaded from the cache file.
					//
					else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist or a null or empty filename is reported as ERROR_SAVING without writing
	 * anything. An IOException during the write falls through to the same error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Storing the writer in the shared loader field lets onDestroy see it; onDestroy leaves it
		// running while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader == null) {
			return;
		}
		try {
			loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void broadcastPlaylistSaved(final String filename) {

		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Carries the current status name, so setStatus must run first for receivers to learn which
	 * operation failed and how.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * The field and the preferences entry are updated together, so the worker thread and
	 * readStatus callers see the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		PlaylistStatus retrievedStatus = PlaylistStatus.UNKNOWN;
		String statusName;
		SharedPreferences persisted;

		persisted = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (persisted != null && persisted.contains(PREF_STATUS)) {

			statusName = persisted.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			retrievedStatus = PlaylistStatus.valueOf(statusName);
		}
		return retrievedStatus;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {

		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {

		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void persistStatus(final String key, final PlaylistStatus status) {

		SharedPreferences appState;
		SharedPreferences.Editor editor;

		//
		// Store state of playlist manager - for use to obtain status of load, save
		// and expand operations.
		//
		appState = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (appState != null) {
			editor = appState.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is on disk
				// before the next step or broadcast.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// The loader is not cancelled while the status is SAVING, so a write already in progress
		// can finish.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isStarted() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				// LOADING is recorded even before the filename is checked; an empty or missing
				// name then turns it into ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms (one day) applies only when the extra is absent;
				// createLoadIntent always sets 0.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename != null && !"".equals(filename)) {
					Intent myIntent;
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Catches both the flag set by onStartCommand and a cancelled loader or
					// expander state, and reports all of them as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Broadcast
						if (playlist != null) {

							myIntent = new Intent();
							myIntent.setAction(PLAYLIST_LOADED);
							myIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so a receiver calling getCurrentPlaylist
							// gets the newly loaded playlist.
							currentPlaylist = playlist;
							myIntent.putExtra(EXTRA_FILENAME, filename);
							myIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(myIntent);
						}
					} else {
						myIntent = new Intent();
						myIntent.setAction(PLAYLIST_NOT_LOADED);
						myIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing was loaded, for example STALE,
						// NOT_FOUND or ERROR_LOADING.
						myIntent.putExtra(EXTRA_STATUS, status.name());
						myIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(myIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				Playlist playlist = null;
				Playlist expandedPlaylist = null;

				// Expanding works only on a playlist already held in currentPlaylist; with none,
				// the outcome is ERROR_EXPANDING with no filename or id.
				setStatus(PlaylistStatus.EXPANDING);

				//
				// Get the parameters to use for expanding the playlist.
				//
				playlist = currentPlaylist;

				if (playlist != null) {

					final String playlistID = playlist.id;

					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);

					// Saving follows only when the flag is true and the filename is not empty. A
					// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean savePlaylistAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {

						//
						// Obtain this playlist in a playlist expander and keep it until the
						// expander has finished and the outcome has been broadcast.
						//
						Resources resources = getResources();
						if (resources != null) {

							// The expander takes the id, title and metadata of the source playlist
							// and builds a new one from the four resource string arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if (expander != null) {

								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypeClassNames = resources.getStringArray(trackTypesResID);

								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.genre = playlist.genre;
								expander.artwork = playlist.artwork;

								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypeClassNames).build();
							}
						}
					}

					//
					// Ignore the outcome of expanding if the expander was cancelled
					// while expanding.
					//
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					}

					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {

							Intent myIntent = new Intent();
							myIntent.setAction(PLAYLIST_EXPANDED);
							myIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast; an optional save then moves the
							// status on from EXPANDED to SAVING and SAVED or ERROR_SAVING.
							currentPlaylist = expandedPlaylist;
							myIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(myIntent);
						}

						if (savePlaylistAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist may override this at once with ERROR_SAVING when no playlist is
				// held or no filename is given.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {

			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		// The cancel is handled here because onStartCommand runs immediately, while a queued
		// intent would wait behind the running job. The intent still goes to super, is queued, and
		// reaches the empty CANCEL branch in onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
