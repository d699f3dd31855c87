/*
 * An IntentService that runs load, expand and save requests for one shared playlist, one at a time
 * on its worker thread, and reports each outcome as a local broadcast. Loading reads a file
 * through a PlaylistLoader and can reject it as stale by age. Expanding takes the static current
 * playlist and adds entries from four string-array resources, then can save the result. Saving
 * writes the current playlist to a file. Every status change goes into a volatile field and into
 * private shared preferences, which the static helpers read. CANCEL is acted on in onStartCommand
 * on the main thread, and onHandleIntent checks the resulting flags after each step.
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
 * Background service that loads, expands and saves the current playlist.
 * It handles the requests LOAD, EXPAND, SAVE and CANCEL and reports the
 * results as local broadcasts.
 */
public class Audioplayer_1593392365_bc1eabc763_PlaylistManager extends IntentService {

	// Playlist Manager Actions ("verbs")
	private static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager.action.LOAD";
	/**
	 * Actions are matched with equals against the incoming intent's action, so senders must use
	 * exactly these strings.
	 */
	private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager.action.CANCEL";

	// Playlist Manager Extras for Actions ("nouns")
	private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long; when absent, the LOAD branch defaults it to one day (24*60*60*1000 =
	 * 86,400,000 ms), while createLoadIntent puts 0 to skip the age check.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The four resource id extras are read with a default of 0 and handed unchanged to
	 * Resources.getStringArray in expandPlaylist.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the filename extra is not the empty string; see the EXPAND branch.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries the PlaylistStatus name, so receivers can map it back with valueOf.
	 */
	private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

	// Broadcast Actions ("verbs")
	private static final String BR_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager.broadcast.";
	/**
	 * LOADED carries the filename and playlist id, EXPANDED only the id, and SAVED only the
	 * filename.
	 */
	private static final String BR_PLAYLIST_LOADED = BR_PREFIX + "PLAYLIST_LOADED";
	private static final String BR_PLAYLIST_NOT_LOADED = BR_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BR_PLAYLIST_EXPANDED = BR_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BR_PLAYLIST_SAVED = BR_PREFIX + "PLAYLIST_SAVED";
	/**
	 * Sent for every failure and cancellation, with the status name and whichever of filename and
	 * playlist id are known.
	 */
	private static final String BR_ERROR = BR_PREFIX + "ERROR";

	// Constants
	private static final String PLAYLIST_MANAGER = "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager";

	// Members
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Loader of the latest load or save; onStartCommand and onDestroy set its state to CANCELLED
	 * from the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Set by a CANCEL intent and checked by the LOAD and EXPAND branches.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance; EXPAND and SAVE work on whatever was
	 * last stored here.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Obtained in onCreate; every broadcast in this class goes through it.
	 */
	private LocalBroadcastManager broadcastManager;


	public Audioplayer_1593392365_bc1eabc763_PlaylistManager() {
		// The name labels the IntentService worker thread that runs onHandleIntent for each queued
		// intent in turn.
		super("Audioplayer_1593392365_bc1eabc763_PlaylistManager");
	}

	// External API for this service.

	static Intent createLoadIntent(Context context, String filename) {
		// Explicit intent aimed at this service; passing it to startService queues a load.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593392365_bc1eabc763_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// Additional helpers functions

	/**
	 *  Uses the PlaylistLoader to read the playlist file.
	 *  The playlist is not read (status STALE) if maxAge is positive
	 *  and the file is older than maxAge.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist retval = null;

		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Taken before read, so the age is measured from the start of the load back to the
				// file timestamp.
				long nowInMillis = System.currentTimeMillis();

				playlistFile.read(this, filename);

				// If open ends cancelled without throwing, null is returned and the status is left
				// unchanged. If it ends failed, null is returned with ERROR_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {

					boolean needsRefresh = false;

					// Example: a timestamp 1,000 ms before now with maxAge 500 gives age 1,000 >
					// 500, so STALE; a negative age, a timestamp in the future, is treated as
					// stale too.
					long ageInMillis = nowInMillis - playlistFile.timestamp;
					if (maxAge > 0L) {
						if (ageInMillis < 0L || ageInMillis > maxAge) {
							needsRefresh = true;
						}
					}

					if (needsRefresh) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only a fresh read builds a Playlist, and AudioService gets it before
						// onHandleIntent stores it as current and broadcasts.
						retval = playlistFile.createPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(retval);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return retval;
	}


	/**
	 * The PlaylistStatus holds information about whether the PlaylistManager (service) is
	 * currently busy or what error is returned from the last operation.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {

		// UNKNOWN is returned when no status has been stored yet; otherwise the stored enum name
		// is turned back into a value with valueOf.
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = wrapper.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);

		if (sp != null) {
			String status = PlaylistStatus.UNKNOWN.name();

			if (sp.contains("STATUS")) {
				status = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			}
			retval = PlaylistStatus.valueOf(status);
		}

		return retval;
	}


	/**
	 * Same text as the shared prefix of the action and broadcast strings, up to and including the
	 * dot after PlaylistManager.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1593392365_bc1eabc763.PlaylistManager.";
	}

	/**
	 * Static and unsynchronised; onHandleIntent writes it on the worker thread.
	 */
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, not the field, so any component with a ContextWrapper
	 * can query it without a service instance.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		boolean retval = false;
		PlaylistStatus status = readStatus(wrapper);

		if (status == PlaylistStatus.EXPANDING) {
			retval = true;
		}
		return retval;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean retval = false;
		PlaylistStatus status = readStatus(wrapper);

		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			retval = true;
		}
		return retval;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean retval = false;
		PlaylistStatus status = readStatus(wrapper);

		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			retval = true;
		}
		return retval;
	}

	/**
	 * Every status change in this class goes through here, which keeps the field and the
	 * preferences in step.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;

		// Also store always.
		storeStatus("STATUS", value);
	}

	private void storeStatus(String key, PlaylistStatus value) {

		SharedPreferences sp = getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (sp != null) {

			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {

				editor.putString(key, value.name() );

				// commit writes before returning, so a readStatus that follows sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BR_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast;
	 * otherwise it sets SAVING, writes through a loader built from the playlist, and reports SAVED
	 * or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);
			// From here, cancel requests reach this writer, but onDestroy leaves it alone while
			// the status is SAVING.
			playlistFile = new Playlist.PlaylistLoader(playlist);

			if (playlistFile != null) {
				try {
					playlistFile.write(this, filename);
					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The status is read when the intent is built, so setStatus must run before each call, as
	 * every caller here does.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BR_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A save in progress is left to finish, and a running load is marked CANCELLED; the
		// expander below is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning())) {
				// Ask the PlaylistLoader to cancel.
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (this.builder != null && (this.builder.isStarted() || this.builder.isRunning())) {
			// Ask the Expander to cancel as well.
			this.builder.cancel();
		}

		// Now destroy.
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL reaches running work
		// without waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// Cancel any expansion in progress, too.
				if (this.builder != null) {
					this.builder.cancel();
				}

				// stopSelf ends the service, and onDestroy then asks the loader and expander to
				// cancel again.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, which is why onHandleIntent has an
		// empty CANCEL branch.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				// LOADING is stored before the filename is checked, so even an invalid request
				// shows as busy for a moment.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

				if (filename != null && !"".equals(filename)) {

					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

					// Cancelled by the service, the loader or the expander?
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
							  || (this.builder != null && this.builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BR_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						setCurrentPlaylist(loadedPlaylist);

						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					} else {

						// Stale, not found or failed: the status that loadPlaylist set is sent as
						// the reason.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BR_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion needs a playlist already stored by LOAD or an earlier EXPAND; without
				// one it ends as ERROR_EXPANDING with neither filename nor id.
				Playlist loadedPlaylist = getCurrentPlaylist();

				if (loadedPlaylist != null) {
					String loadedPlaylistId = loadedPlaylist.id;

					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A null filename keeps saveAfter, and savePlaylist then reports ERROR_SAVING.
					if ("".equals(filename)) {
						saveAfter = false;
					}

					Playlist expandedPlaylist;
					// A pending cancel ends the request before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						expandedPlaylist = null;
						return;
					} else {
						expandedPlaylist = expandPlaylist(loadedPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					}

					// Checked before the result, so a cancel that arrives while expand runs is
					// reported as cancelled even if build returned a playlist.
					if (this.builder != null && this.builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the expanded playlist, before the current
						// playlist is replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BR_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						setCurrentPlaylist(expandedPlaylist);

						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);

						// The save comes after the EXPANDED broadcast, so receivers see EXPANDED
						// first and then SAVED or ERROR.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// savePlaylist sets SAVING again; a null current playlist ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);

			} else if (ACTION_CANCEL.equals(action)) {

				// Handled in onStartCommand().
			}
		}
	}

	/**
	 *  Expands the playlist with the entries of four string array resources.
	 */
	private Playlist expandPlaylist(final Playlist playlist, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
		Playlist retval = null;
		Resources resources = getResources();

		if (resources != null) {

			// Stored in the field before the arrays are read, so onStartCommand and onDestroy can
			// cancel it while expand runs.
			this.builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			if (this.builder != null) {
				// The four arrays go to expand as read, with no length check here.
				String[] files = resources.getStringArray(filesResId);
				String[] titles = resources.getStringArray(titlesResId);
				String[] descriptions = resources.getStringArray(descriptionsResId);
				String[] trackTypes = resources.getStringArray(trackTypesResId);

				// Source, location, format and options are carried over from the current playlist;
				// only id and title go through the constructor.
				this.builder.source = playlist.source;
				this.builder.location = playlist.location;
				this.builder.format = playlist.format;
				this.builder.options = playlist.options;
				retval = this.builder.expand(files, titles, descriptions, trackTypes).build();
			}
		}
		return retval;
	}
}
