/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A LOAD reads a file through a PlaylistLoader and,
 * if the file is fresh, makes it the static current playlist. An EXPAND builds a new playlist from
 * the current one plus string-array resources, and may then save it. A SAVE writes the current
 * playlist. Each step records a PlaylistStatus both in a field and in private shared preferences,
 * so the static helpers can query it without a service reference, while a CANCEL intent is acted
 * on in onStartCommand.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioplayerServicePlaylistManager extends IntentService {
	/**
	 * Name of the private preferences file that holds the status under STATUS_KEY; writeStatus and
	 * readStatus must use the same name.
	 */
	private static final String PREF_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102398_9cbd9a89c1.PlaylistManager";

	/**
	 * Every action and broadcast name below is this prefix plus a suffix, for example ACTION_LOAD
	 * ends in "action.LOAD".
	 */
	public static String getPackagePrefix() {
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102398_9cbd9a89c1.PlaylistManager.";
	}

	/**
	 * Request actions that onHandleIntent handles; CANCEL is acted on earlier, in onStartCommand.
	 */
	private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

	/**
	 * Outcome broadcasts go through the LocalBroadcastManager, so only receivers registered in
	 * this process get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";

	// Broadcast Action:  Error
	private static final String ACTION_ERROR = getPackagePrefix() + "broadcast.ERROR";

	/**
	 * The extra keys use a different prefix from the actions, so senders must use these constants
	 * and not getPackagePrefix.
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


	private static final String STATUS_KEY = "STATUS";


	/**
	 * The value 86,400,000 is the number of milliseconds in a 24-hour day.
	 */
	private static final long DEFAULT_MAX_CACHE_AGE_MILLISECS = 86400000L;
	/**
	 * Created in onCreate, which runs before any intent reaches onHandleIntent, so every broadcast
	 * method can use it.
	 */
	private LocalBroadcastManager broadcastManager;
	// Current Playlist
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and change the loader
	 * or expander that the worker thread is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last status. setStatus keeps it in step with the preference, and
	 * broadcastError reads it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	/**
	 * The name given to super names the worker thread.
	 */
	public AudioplayerServicePlaylistManager() {
		super("Audioplayer_1597102398_9cbd9a89c1_PlaylistManager");
	}

	/**
	 * Creates an intent for loading a playlist using the given filename and returns it to the
	 * caller.
	 *
	 * @param context The application context.
	 * @param filename The name of the playlist to load.
	 * @return The intent containing the load.
	 */
	static Intent loadIntent(final Context context, final String filename) {
		// With a max age of 0, the test maxAge > 0 in loadPlaylist fails, so the file is never
		// judged STALE.
		final Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerServicePlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // zero means reload the file, no matter what
		return intent;
	}

	/**
	 * Returns the playlist, or null after a cancel, a failure, a stale file or an I/O error,
	 * setting the matching status on the way; a cancel leaves the status unchanged. Example: with
	 * maxAge 86,400,000 and a timestamp 90,000,000 ms old, the result is STALE; a timestamp in the
	 * future gives a negative age, which is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		try {
			loader = new Playlist.PlaylistLoader();
			if (loader != null) {
				// The time is taken before reading, so the age is measured from when the load
				// started.
				final long currentTime = System.currentTimeMillis();
				loader.read(this, filename);
				// A cancelled open leaves the status as it was and returns null. A failed open sets
				// ERROR_LOADING and returns null.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = currentTime - loader.timestamp;
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// Only a fresh file becomes a playlist and is passed to AudioService.
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					AudioService.onPlaylistLoaded(playlist);
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException fnfe) {
			// FileNotFoundException is caught before its parent IOException, so a missing file
			// gets NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ie) {
			ie.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Gets the current PlaylistManager status. The status is written to the shared preferences
	 * by the PlaylistManager and is read from there by the caller.
	 *
	 * @param context The application context.
	 * @return The status of the PlaylistManager.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// Returns UNKNOWN when the preferences or the key are absent. valueOf throws
		// IllegalArgumentException if the stored name is not a PlaylistStatus constant.
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.
				getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			final String statusKey = STATUS_KEY;
			if (preferences.contains(statusKey)) {
				final String statusName = preferences.getString(
						statusKey, PlaylistStatus.UNKNOWN.name());
				value = PlaylistStatus.valueOf(statusName);
			}
		}
		return value;
	}

	/**
	 * Sets the playlist that EXPAND and SAVE work on. The field is static, so it is shared by
	 * every instance of this service and by its callers.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes through a PlaylistLoader that wraps the playlist, then broadcasts PLAYLIST_SAVED. A
	 * null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);

				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Each status change goes through here, so it updates both the field and the stored
	 * preference.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS_KEY, status);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after setStatus sees the new
	 * value.
	 */
	private void writeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so setStatus must be called before this; the filename and ID
	 * are added only when non-null.
	 */
	private void broadcastError(final String filename, final String ID) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (ID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, ID);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status, so they report whatever any instance last wrote, even
	 * when none is running now.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
		// Cancel a load or expansion still in progress, but let a save finish.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isRunning() || loader.isStarted())) {
			// The loader is cancelled by setting its state directly, the same way onStartCommand
			// does it.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled even during a save, because only the loader check looks at
		// SAVING.
		if (expander != null && (expander.isRunning() || expander.isStarted())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService handles each intent to completion before taking the next, so loads,
		// expands and saves do not overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra the cache age defaults to one day; loadIntent always sets it
				// to 0.
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_CACHE_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAge);

					// Check to see if we were cancelled during the load event
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						// Any cancel flag makes the result CANCELLED_LOADING even if a playlist
						// was read, and that playlist does not become current, although
						// loadPlaylist has already passed it to AudioService.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load that was not cancelled replaces the
								// static current playlist.
								currentPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							// A null result sends PLAYLIST_NOT_LOADED, and its EXTRA_STATUS gives
							// the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the current playlist, so a LOAD or setCurrentPlaylist must set
				// it first; otherwise the request ends in ERROR_EXPANDING with neither a filename
				// nor an ID.
				final Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);	// no ID yet, old playlist null pointer
				} else {
					final String ID = oldPlaylist.id;
					final int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the boolean extra. An empty filename turns it off, while a null
					// filename passes this test and makes savePlaylist end in ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)
							&& intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false));
					final Playlist playlist;
					// A cancel that arrived before this point ends the request at once with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						playlist = null;
						return;
					} else if (oldPlaylist != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(
									oldPlaylist.id, oldPlaylist.title);
							if (expander != null) {
								// The sender names the four arrays by resource id. They go to
								// expand in this order, together with the old playlist's title,
								// author, description and genre.
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								final Playlist.PlaylistExpander currentExpander = expander;
								currentExpander.title = oldPlaylist.title;
								currentExpander.author = oldPlaylist.author;
								currentExpander.description = oldPlaylist.description;
								currentExpander.genre = oldPlaylist.genre;
								playlist = currentExpander.expand(
										files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// Check to see if we were cancelled during the expand event
					if (expander != null && expander.isCancelled()) {
						// A cancel during the expand discards the result, and the current playlist
						// stays unchanged.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, ID);
					} else {
						if (playlist != null) {
							// On success, AudioService is told, the playlist becomes current and
							// PLAYLIST_EXPANDED is sent before any save, so a save error always
							// follows the expanded broadcast.
							setStatus(PlaylistStatus.EXPANDED);

							AudioService.onPlaylistExpanded(playlist);

							if (playlist != null) {
								final Intent expandedIntent = new Intent();
								expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
							}
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, ID);
						}
					}

				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes the static current playlist to the filename taken from the intent.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread when the intent arrives, before the worker thread
		// reaches it, so a CANCEL can reach a load or expand that is still running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf asks the service to stop, which leads to onDestroy and its second round of
			// cancelling.
			stopSelf();
		}
		// super passes the intent on to the worker queue; onHandleIntent does nothing for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
