/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action: load reads a file through a PlaylistLoader, expand builds a new playlist from the
 * current one plus four string-array resources through a PlaylistExpander, and save writes the
 * current playlist back through a loader. A successful load or expand replaces the static current
 * playlist, which is shared with the rest of the process. Every status change is also persisted to
 * shared preferences, so other components can query it through readStatus. Cancel is handled in
 * onStartCommand, on the main thread, so it can reach the loader or expander while the worker
 * thread is busy.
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

public class Audioplayer_1597069753_5aea2cf8cf_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives this service instance; it is replaced only after a
	 * successful load or expand.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and read by onDestroy on the main thread; sendErrorBroadcast
	 * reports whatever value it holds when called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by both load and save on the worker thread and read from the main thread to cancel;
	 * volatile makes the newest loader visible there.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by the cancel action and never cleared in this class, so any load or expand this
	 * instance handles afterwards is reported as cancelled.
	 */
	private volatile boolean cancelled;

	public static String getActionPrefix() {
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069753_5aea2cf8cf.PlaylistManager.";
	}

	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE =  getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL =  getActionPrefix() + "action.CANCEL";

	/**
	 * Error broadcasts carry EXTRA_STATUS, and NOT_LOADED carries it too, so receivers can tell
	 * the causes apart.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =  getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =  getActionPrefix() + "broadcast.ERROR";

	private static final String EXTRA_FILE_NAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

	/**
	 * Preferences file holding the single "STATUS" key that setStatus writes and readStatus reads.
	 */
	private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597069753_5aea2cf8cf.PlaylistManager";

	static void setCurrentPlaylist(Playlist cp) {
		currentPlaylist = cp;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Keeps the field and the persisted copy in step; every status change in this class goes
	 * through here.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, newStatus.name());
				// commit writes synchronously, so the value is stored before the caller goes on to
				// broadcast.
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if
	 * the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String status = "STATUS";
			if (prefs.contains(status)) {
				readStatus = PlaylistStatus.valueOf(prefs.getString(status, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return readStatus;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any ContextWrapper
	 * without a service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus readStatus = readStatus(ctx);
		return (readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus readStatus = readStatus(ctx);
		return (readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context ctx, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1597069753_5aea2cf8cf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		// A maximum age of 0 turns off the staleness check in loadPlaylist; without this extra,
		// onHandleIntent would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// The loader is cancelled by setting its state directly, the expander through its
			// cancel method.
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
		// Every intent is passed on, so other actions get queued for onHandleIntent; a queued
		// cancel does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}

	public Audioplayer_1597069753_5aea2cf8cf_PlaylistManager() {
		// The name is used for the worker thread.
		super("Audioplayer_1597069753_5aea2cf8cf_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running load is cancelled, but a save in progress is left to finish
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isStarted())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Unlike the loader, a running expander is cancelled whatever the status.
		if (expander != null && (expander.isRunning() || expander.isStarted())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the name is checked, so an empty or null name goes
				// LOADING then ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
				// 86400000 ms is 24 hours, used when the intent carries no maximum age.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// A cancelled expander left from an earlier expand in this instance also makes
					// this load count as cancelled.
					if (cancelled || 
							(loader != null && loader.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(fileName, null);
					} else {
						// status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING, or still
						// LOADING when the loader was cancelled.
						if (playlist == null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							bcastIntent.putExtra(EXTRA_STATUS, status.name());
							bcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
							broadcastManager.sendBroadcast(bcastIntent);
						} else {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// that call getCurrentPlaylist see the new one.
							setCurrentPlaylist(playlist);
							bcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(bcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// A local copy, so a concurrent setCurrentPlaylist cannot change the playlist
				// partway through the expand.
				final Playlist currPlaylist = currentPlaylist;
				if (currPlaylist != null) {
					final String playlistId = currPlaylist.id;
					// The four extras are resource ids of string arrays holding files, titles,
					// descriptions and track types.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int mimeTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
					// A null name passes the empty check, because "".equals(null) is false;
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfter  = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, currPlaylist.id);
						return;
					} else if (currPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so onStartCommand or onDestroy can cancel the
							// expand while it runs.
							expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.title);
							if (expander != null) {
								final String [] filesArray = resources.getStringArray(filesResId);
								final String [] titlesArray = resources.getStringArray(titlesResId);
								final String [] descsArray = resources.getStringArray(descsResId);
								final String [] mimesArray = resources.getStringArray(mimeTypesResId);
								// Id and title are passed to the constructor; the remaining
								// metadata is copied from the current playlist.
								expander.description = currPlaylist.description;
								expander.genre = currPlaylist.genre;
								expander.author = currPlaylist.author;
								expander.artwork = currPlaylist.artwork;
								newPlaylist = expander.expand(filesArray, titlesArray, descsArray, mimesArray).build();
							}
						}
					}
					// Checked after expand returns, so a cancel arriving mid-expand is reported as
					// cancelled rather than as a result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else {
						// Also reached when getResources returned null, since nothing was built.
						if (newPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist; currentPlaylist is
							// replaced only afterwards.
							AudioService.onPlaylistExpanded(newPlaylist);
							if (newPlaylist != null) {
								final Intent bcastIntent = new Intent();
								bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(newPlaylist);
								bcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								broadcastManager.sendBroadcast(bcastIntent);
							}
							// The save happens within the same intent, so status goes EXPANDED,
							// then SAVING, then SAVED or ERROR_SAVING, and the SAVED broadcast
							// follows EXPANDED.
							if (saveAfter) {
								savePlaylist(newPlaylist, fileName);
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist currPlaylist = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
				// A null current playlist is rejected by savePlaylist with ERROR_SAVING.
				savePlaylist(currPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. The
	 * status records which, except that cancel leaves it unchanged.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading, so read time does not add to the age.
				final long currentTime = System.currentTimeMillis();
				loader.read(this, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAgeMillis 86400000 and a timestamp 100000000 ms old, age
					// exceeds the maximum and the status becomes STALE; a timestamp in the future
					// gives a negative age, which is also STALE.
					final long age = currentTime - loader.timestamp;
					// A positive maximum age rejects playlists that are too old or dated in the future
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before onHandleIntent broadcasts LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfEx) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(final Playlist currPlaylist, final String fileName) {
		// Rejected with ERROR_SAVING, and no file is written.
		if (currPlaylist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field for writing; onDestroy leaves it alone while the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(currPlaylist);
			if (loader != null) {
				try {
					loader.write(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSavedBroadcast(fileName);
				} catch (IOException savEx) {
					savEx.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(fileName, null);
				}
			}
		}
	}

	private void sendPlaylistSavedBroadcast(final String fileName) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
		broadcastManager.sendBroadcast(bcastIntent);
	}

	/**
	 * Callers set the status first, because it is read from the field here; null file names and
	 * ids are left out of the extras.
	 */
	private void sendErrorBroadcast(final String fileName, final String playlistId) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			bcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
		}
		if (playlistId != null) {
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(bcastIntent);
	}
}
