/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports results as local broadcasts whose actions start with ACTION_PREFIX. Every state change
 * goes through setStatus, which also writes the PlaylistStatus to private SharedPreferences, so
 * loadStatus and the is* helpers can read progress from any component. The static currentPlaylist
 * is shared state: expand and save work on it, and successful load and expand results replace it.
 * A cancel intent is acted on in onStartCommand on the main thread, so it reaches a job that is
 * already running instead of waiting behind it in the queue.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_Service_PlaylistManager extends IntentService {
	
	/**
	 * Prefix for both request actions and broadcast actions, so receivers filter on ACTION_PREFIX
	 * plus a broadcast suffix such as PLAYLIST_LOADED.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102734_038ea4294f.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Intent extra keys; STATUS is also the SharedPreferences key under which the latest status
	 * name is kept.
	 */
	static final String FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	static final String FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	static final String TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	static final String DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	static final String SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Nothing in this class resets it, so it stays true for the rest of this service instance's
	 * life.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it survives the service being destroyed and recreated between jobs.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;

	public Audioplayer_Service_PlaylistManager() {
		super("Audioplayer_1597102734_038ea4294f_PlaylistManager");
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * MAX_AGE_MILLISECS of 0 turns off the staleness check in loadPlaylist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(ContextWrapper cw) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597102734_038ea4294f.PlaylistManager", MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS)) {
			String statusName = sp.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			value = PlaylistStatus.valueOf(statusName);
		}
		return value;
	}

	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = loadStatus(cw);
		return status == EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = loadStatus(cw);
		return status == SAVING || status == EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = loadStatus(cw);
		return status == LOADING || status == EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A cancel intent is still passed to super and queued afterwards, where onHandleIntent ignores
	 * it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// loadPlaylist checks isCancelled() after read returns, so setting the state here
				// makes the current load return null.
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
	 * A running save is left to finish: the loader is cancelled only when status is not SAVING,
	 * while an active expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (status != SAVING && loader != null && (loader.isRunning() || loader.isStarted())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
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
				setStatus(LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				// An intent without this extra gets one day (86400000 ms).
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
				Playlist pl = null;
				if (filename != null && ! "".equals(filename)) {
					pl = loadPlaylist(filename, maxAgeMillis);
					if (! cancelled && (loader == null || ! loader.isCancelled()) && (expander == null || ! expander.isCancelled())) {
						// pl is null here on failure, staleness or a missing file; the not-loaded
						// broadcast carries the status loadPlaylist stored, for example STALE or
						// NOT_FOUND.
						if (pl != null) {
							sendLoadPlaylistResult(pl, filename);
						} else {
							sendFailedToLoadPlaylistResult(filename);
						}
					} else {
						// A cancelled read leaves status at LOADING, so it is set to
						// CANCELLED_LOADING here before broadcasting.
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				final Playlist pl = currentPlaylist;
				String id = null;
				if (pl != null) {
					id = pl.id;
				} else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// These are array resource ids; a missing extra gives 0, which getStringArray
				// rejects with Resources.NotFoundException.
				final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(FILENAME);
				// Saving needs the flag and a filename other than the empty string; a null
				// filename passes here and is then refused by savePlaylist with ERROR_SAVING.
				final boolean save = !"".equals(filename) && (intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
				
				Playlist expanded = null;
				if (cancelled) {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, pl.id);
					return;
				} else if (pl != null) {
					final Resources resources = getResources();
					if (resources != null) { 
						// The expander is stored in the field before expand runs, so a cancel
						// arriving during expansion can reach it.
						expander = new Playlist.PlaylistExpander(pl.id, pl.title);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] types = resources.getStringArray(typesResId);
							expander.source = pl.source;
							expander.folder = pl.folder;
							expander.author = pl.author;
							expander.description = pl.description;
							expanded = expander.expand(files, titles, descriptions, types).build();
						}
					}
				}
				// Cancel is checked before success, so a cancelled expansion that still returned a
				// playlist is reported as CANCELLED_EXPANDING and does not replace
				// currentPlaylist.
				if (expander != null && expander.isCancelled()) {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if (expanded != null) {
					setStatus(EXPANDED);
					// AudioService is told first, then the broadcast replaces currentPlaylist, and
					// only then is the file written, so a failed save still leaves the expanded
					// playlist current.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						sendExpandPlaylistResult(expanded);
					}
					if (save) {
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds when the job runs, not when the intent was
				// sent.
				setStatus(SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Null or empty input, or an IOException from write, ends at ERROR_SAVING plus an error
	 * broadcast; success returns early after SAVED and PLAYLIST_SAVED. Because status is SAVING
	 * while write runs, onDestroy does not cancel this loader.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && ! "".equals(filename)) {
			setStatus(SAVING);
			loader = new Playlist.PlaylistLoader(pl);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns null on cancel, failure, staleness, a missing file or an I/O error. Status records
	 * which, except a cancel, which leaves LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist pl = null;
		if (loader != null ) {
			try {
				// start is taken before reading, so age is measured from when the job began.
				final long start = System.currentTimeMillis();
				loader.read(this, filename);
				// hasFailed is checked again because a read can be both cancelled and failed;
				// failure then sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(ERROR_LOADING);
					}
					return pl;
				}
				// With maxAgeMillis 86400000 and a timestamp 90000000 ms before start, age exceeds
				// the limit and gives STALE; a timestamp after start makes age negative and is
				// STALE too; maxAgeMillis of 0 or less skips the check.
				long age = start - loader.timestamp;
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(STALE);
					return pl;
				}
				pl = loader.createPlaylist(this);
				setStatus(FRESH);
				AudioService.onPlaylistLoaded(pl);
			} catch (FileNotFoundException ex) {
				setStatus(NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * The field feeds the STATUS extra of this service's broadcasts; the stored copy serves
	 * loadStatus in other components.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		storeStatus(STATUS, value);
	}
	
	private void storeStatus(final String key, final PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597102734_038ea4294f.PlaylistManager", MODE_PRIVATE);
		if (sp !=  null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor !=  null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the stored status is already in place when the
				// following broadcast is received.
				editor.commit();
			}
		}
	}

	/**
	 * currentPlaylist is replaced before broadcasting, so receivers calling getCurrentPlaylist see
	 * the loaded playlist.
	 */
	private void sendLoadPlaylistResult(Playlist pl, String filename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = pl;
		resultIntent.putExtra(FILENAME, filename);
		resultIntent.putExtra(PLAYLIST_ID, pl.id);
		broadcaster.sendBroadcast(resultIntent);
	}
	
	private void sendExpandPlaylistResult(Playlist pl) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = pl;
		resultIntent.putExtra(PLAYLIST_ID, pl.id);
		broadcaster.sendBroadcast(resultIntent);
	}

	/**
	 * The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
	 */
	private void sendFailedToLoadPlaylistResult(final String filename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(STATUS, status.name());
		resultIntent.putExtra(FILENAME, filename);
		broadcaster.sendBroadcast(resultIntent);
	}
	
	/**
	 * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must allow either to be
	 * missing; load and save failures pass a filename, expand failures a playlist id.
	 */
	private void broadcastError(final String filename, final String id) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(STATUS, status.name());
		if (filename != null) {
			resultIntent.putExtra(FILENAME, filename);
		}
		if (id != null) {
			resultIntent.putExtra(PLAYLIST_ID, id);
		}
		broadcaster.sendBroadcast(resultIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent saveIntent = new Intent();
		saveIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
		saveIntent.putExtra(FILENAME, filename);
		broadcaster.sendBroadcast(saveIntent);
	}

}
