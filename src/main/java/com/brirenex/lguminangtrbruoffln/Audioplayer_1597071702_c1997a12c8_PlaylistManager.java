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
 * IntentService that runs LOAD, EXPAND and SAVE intents one at a time on its worker thread. CANCEL
 * is handled in onStartCommand on the main thread, so it need not wait behind running work. Each
 * status change is also written to shared preferences so other components can read it through
 * readStatus.
 */
public class Audioplayer_1597071702_c1997a12c8_PlaylistManager
		extends IntentService {
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read and change these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, never reset in this instance, so any intent still handled after a
	 * CANCEL sees it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1597071702_c1997a12c8_PlaylistManager() {
		super("Audioplayer_1597071702_c1997a12c8_PlaylistManager");
	}

	/* package-private */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				"com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.action.LOAD",
				null, context,
				Audioplayer_1597071702_c1997a12c8_PlaylistManager.class);
		intent.putExtra(
				"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME",
				filename);
		// A max age of 0 turns off the age check in loadPlaylist. If the extra is missing,
		// onHandleIntent uses one day instead.
		intent.putExtra(
				"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale, the file is missing or an
	 * IOException occurs. On cancel it returns without setting a status, so the caller's LOADING
	 * stays in place. On store failure it sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before open, so time spent opening does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.read(this, filename);
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					if (playlistStore.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				long age = now - playlistStore.timestamp;
				// A negative age means the stored timestamp is in the future, and it is treated as
				// stale. Example: with maxAge 86400000 and a timestamp 25 h old, age is 90000000,
				// which is over the limit, so the result is STALE.
				if (maxAge > 0L && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = playlistStore.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// We have data -- update the media player service.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the playlist manager's status from its preferences store.
	 * 
	 * @return the last saved state
	 */
	/* package-private */static PlaylistStatus readStatus(
			ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This preferences name and the "STATUS" key must match the ones persistStatus writes.
		// valueOf throws if the stored string is not a current enum constant name.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPrefix() {
		// Action names begin with this prefix. Extra names use the shorter "...PlaylistManager."
		// prefix and do not.
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.";
	}

	/* package-private */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, final String filename) {
		// A null filename is sent with the error broadcast, so that broadcast carries no FILENAME
		// extra.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore == null) {
			return;
		}
		try {
			playlistStore.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME",
				filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Save the status for any other processes that want to see it.
		persistStatus("STATUS", status);
	}

	/**
	 * Persists the status of the manager to storage in case any other process
	 * in the app wants to see it.
	 * 
	 * @param key
	 *            the field to modify
	 * @param status
	 *            the status value
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus that follows sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error-handling message.
	 * 
	 * @param filename
	 *            the file that was being worked on
	 * @param playlistId
	 *            the playlist's unique ID
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, so every caller sets the error status before calling this.
		intent.putExtra(
				"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			intent.putExtra(
					"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(
					"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/* package-private */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Convenience method to check whether the manager is currently expanding a
	 * playlist.
	 * 
	 * @param context
	 *            the context of the action
	 * @return {@code true} if a playlist is being expanded, {@code false}
	 *         otherwise
	 */
	/* package-private */
	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns {@code true} if the playlist manager is currently loading or
	 * expanding a playlist.
	 * 
	 * @param context
	 *            the context of the action to check loading status
	 * @return {@code true} if a playlist is being loaded, {@code false}
	 *         otherwise
	 */
	/* package-private */
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns {@code true} if the playlist manager is currently saving changes
	 * to the playlist to disk or expanding a playlist.
	 * 
	 * @param context
	 *            the context to check
	 * @return {@code true} if a playlist save action is occurring, {@code false}
	 *         otherwise
	 */
	/* package-private */
	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get a handle to the broadcast manager.
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A load in progress is cancelled on destroy, but a save is left to finish. The expander
		// is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Cancel the playlist load/save.
			if (playlistStore != null) {
				if (playlistStore.isStarted() || playlistStore.isRunning()) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// Cancel the expansion.
		if (expander != null) {
			if (expander.isStarted() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
				// Intents from createLoadIntent pass 0, which means no age limit. Without the
				// extra, data older than 86400000 ms (24 h) is rejected.
				long maxAge = intent.getLongExtra(
						"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation wins even when a playlist was read. In that case the playlist is
				// discarded and never made current.
				if (cancelled
						|| (playlistStore != null && playlistStore.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					// The load was cancelled.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					// Make it the current playlist and announce it.
					if (playlist != null) {
						Intent loadIntent = new Intent();
						loadIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast so receivers calling getCurrentPlaylist get the
						// new playlist.
						setCurrentPlaylist(playlist);
						loadIntent.putExtra(
								"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME",
								filename);
						loadIntent.putExtra(
								"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID",
								playlist.id);
						broadcastManager.sendBroadcast(loadIntent);
					}
				} else {
					// Broadcast whatever final status we got to any activities
					// that might be listening.
					Intent loadIntent = new Intent();
					loadIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// This is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
					// still LOADING if the store reported cancel.
					loadIntent.putExtra(
							"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS",
							status.name());
					loadIntent.putExtra(
							"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME",
							filename);
					broadcastManager.sendBroadcast(loadIntent);
				}
			} else if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the current playlist, so a LOAD must have succeeded first.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				// The four resource extras default to 0. Each must name a real string-array
				// resource, because getStringArray throws Resources.NotFoundException for an
				// unknown id.
				final int filesResId = intent.getIntExtra(
						"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID",
						0);
				final int titlesResId = intent.getIntExtra(
						"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID",
						0);
				final int descriptionsResId = intent.getIntExtra(
						"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						0);
				final int trackTypesResId = intent.getIntExtra(
						"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						0);
				final String filename = intent
						.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
				// Only an empty filename turns off saving. A null filename still reaches
				// savePlaylist, which reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename)
						&& intent.getBooleanExtra(
								"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false));
				if (cancelled) {
					// The expansion was cancelled.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					playlist = null;
					return;
				} else if (playlist != null) {
					// Load up the Resources object so we can expand the current
					// playlist.
					Resources resources = getResources();
					if (resources != null) {
						// Kept in a field so CANCEL and onDestroy can cancel it while expand runs.
						expander = new Playlist.PlaylistExpander(playlist.id,
								playlist.title);
						if (expander != null) {
							String[] files = resources
									.getStringArray(filesResId);
							String[] titlesList = resources
									.getStringArray(titlesResId);
							String[] descriptionsList = resources
									.getStringArray(descriptionsResId);
							String[] trackTypesList = resources
									.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.genre = playlist.genre;
							expander.author = playlist.author;
							expander.artwork = playlist.artwork;
							playlist = expander.expand(files, titlesList,
									descriptionsList, trackTypesList).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				// Checked after expand returns, so a cancel arriving during expansion wins over
				// the built playlist.
				if ((this.expander != null) && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Add it to the media player service, in case anything is
					// listening.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent loadIntent = new Intent();
						loadIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						loadIntent.putExtra(
								"com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID",
								playlist.id);
						broadcastManager.sendBroadcast(loadIntent);
					}
					// Runs after the EXPANDED broadcast, so status then moves on to SAVING and
					// SAVED, or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Saves whatever playlist is current. If there is none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597071702_c1997a12c8.PlaylistManager.action.CANCEL"
					.equals(intent.getAction())) {
				// Seen by the worker after a load finishes and before an expansion starts. The
				// store and expander are also cancelled directly to stop work already in progress.
				cancelled = true;

				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent still goes to super and is queued, but onHandleIntent matches no
		// action for it and does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
