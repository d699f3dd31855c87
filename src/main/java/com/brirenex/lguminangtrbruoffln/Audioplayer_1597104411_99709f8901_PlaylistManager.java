/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one intent at a
 * time, keeping the resulting playlist in a static field shared with the rest of the app. Every
 * step writes a status to shared preferences, so the static getters can report progress from any
 * context. Each job ends with a local broadcast, either a success action or ERROR carrying the
 * final status. CANCEL is acted on in onStartCommand on the main thread, through the volatile
 * loader, expander and cancelled fields, so it can reach a job already running on the worker.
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
 * PlaylistManager
 */
public class Audioplayer_1597104411_99709f8901_PlaylistManager extends IntentService {
	/**
	 * Only the prefix is returned; the intents in this class spell out their full action strings
	 * rather than building them from it.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.";
	}

	/**
	 * MAX_AGE is set to 0, which loadPlaylist treats as no age check, so a file of any age loads;
	 * without the extra, onHandleIntent would use 86400000 ms.
	 */
	static Intent createLoadIntent(final Context c, final String fileNamePath) {
		final Intent intent = new Intent("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.action.LOAD",
			null, c, Audioplayer_1597104411_99709f8901_PlaylistManager.class);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", fileNamePath);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * Set after a successful load or expansion, or through setCurrentPlaylist, and read by EXPAND
	 * and SAVE; being static, it outlives any one service instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the last value setStatus also wrote to preferences; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the worker thread and read by onStartCommand and onDestroy on the main thread, so a
	 * CANCEL can reach the running job.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once set by CANCEL it stays true for this instance, so any later LOAD or EXPAND it handles
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Set in onCreate, which runs before any intent is handled; every broadcast path uses it
	 * without a null check.
	 */
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1597104411_99709f8901_PlaylistManager() {
		super("Audioplayer_1597104411_99709f8901_PlaylistManager");
	}
	
	/**
	 * Returns a playlist only when the load succeeds and passes the age check. Stale, missing or
	 * unreadable files give null with a matching status. Cancelled loads give null and
	 * leave the status as the caller set it.
	 */
	private Playlist loadPlaylist(final String fileNamePath, final long maxAgeInMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before the file, so the age is measured from when the load
				// began.
				final long loadTimeInMillis = System.currentTimeMillis();
				loader.read( this, fileNamePath );
				if ( ! ( loader.isCancelled() || loader.hasFailed() ) ) {
					Playlist pl = null;
					// see how long ago the file was last saved/updated
					final long ageInMillis = loadTimeInMillis - loader.timestamp;
					// if newer than the specified maxAgeInMillis (0 means no age check)
					if ( ! ( (maxAgeInMillis > 0) && (ageInMillis < 0L || ageInMillis > maxAgeInMillis) ) ) {
						pl = loader.createPlaylist( this );
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist before onHandleIntent stores it in
						// currentPlaylist and broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(pl);
						return pl;
					} else {
						// Reached only when maxAge is positive and the age is negative or above
						// it; e.g. maxAge 86400000 with the file saved 90000000 ms earlier gives
						// age 90000000 > 86400000, so STALE.
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				} else if ( loader.hasFailed() ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
		}
		return null;
	}
	
	/**
	 * Reads what setStatus persisted, so it works with any context; a missing key gives UNKNOWN,
	 * and a stored string that is no PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				final String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);				
			}
		}
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;		
	}

	/**
	 * Replaces the playlist that a later SAVE or EXPAND will act on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	/**
	 * On success the status goes SAVING then SAVED and PLAYLIST_SAVED is broadcast; a null
	 * playlist, a null or empty path, or a write IOException all end in ERROR_SAVING and an ERROR
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String fileNamePath) {
		if (playlist != null && fileNamePath != null && !"".equals(fileNamePath)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader( playlist );
			if (this.loader == null) {
				return;
			}
			try {
				loader.write( this, fileNamePath );
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileNamePath);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileNamePath, null);
	}

	/**
	 * commit() writes synchronously, so getStatus sees the new value once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(final String filePathName) {
		final Intent intent = new Intent();
		intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filePathName);
		broadcaster.sendBroadcast( intent );
	}
	
	/**
	 * The enum's name() is stored so getStatus can rebuild it with valueOf.
	 */
	private void saveStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Receivers tell failures apart by the STATUS extra, e.g. ERROR_LOADING, CANCELLED_LOADING or
	 * ERROR_SAVING; FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(final String fileNamePath, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
		if (fileNamePath != null) {
			intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", fileNamePath);
		}
		if (playlistId != null) {
			intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast( intent );
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// stop any unfinished load (unless saving) or expansion
		if (this.status != PlaylistStatus.SAVING) {
			// While SAVING the loader is left alone, so a write in progress is not marked
			// cancelled; the expander is cancelled whatever the status.
			if (this.loader != null) {
				if (this.loader.isStarted() || this.loader.isRunning()) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;				
				}
			}
		}
		if (this.expander != null) {
			if (this.expander.isStarted() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent or an unknown action does nothing; each known branch sets a starting
		// status, does its work, then leaves a final status and sends a broadcast.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.action.LOAD".equals(action)) {
				setStatus( PlaylistStatus.LOADING );
				final String fileNamePath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
				// The 86400000 ms default applies only when the extra is absent; createLoadIntent
				// always supplies 0.
				final long maxAgeInMillis = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ( fileNamePath == null || "".equals(fileNamePath) ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError(fileNamePath, null);
					return;
				} else {
					final Playlist playlist = loadPlaylist(fileNamePath, maxAgeInMillis);
					// Checked after loadPlaylist returns, so a cancel overrides any status it set,
					// even FRESH; the playlist is then not stored, although AudioService has
					// already received it.
					if ( cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError(fileNamePath, null);
						return;
					}
					if (playlist != null) {
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so PLAYLIST_LOADED receivers find it
							// through getCurrentPlaylist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", fileNamePath);
							broadcastIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcaster.sendBroadcast( broadcastIntent );
						}
						return;
					}	
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is STALE, NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
					broadcastIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", fileNamePath);
					broadcaster.sendBroadcast( broadcastIntent );
				}
				return;
			}
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.action.EXPAND".equals(action)) {
				// Rebuilds currentPlaylist from four string-array resources whose ids arrive in
				// the intent, keeping its id, title and other metadata.
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist current = currentPlaylist;
				if (current == null) {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError(null, null);
					return;
				}
				final String playlistId = current.id;
				// All four ids must be supplied: the default 0 is not a resource id, and
				// getStringArray then throws Resources.NotFoundException.
				final int filesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String fileNamePath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
				// A null FILENAME passes this empty-string test, so saving can be requested;
				// savePlaylist then rejects the null path with ERROR_SAVING.
				final boolean saveAfterExpanding = ( (!"".equals(fileNamePath) )
					&& intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );
				Playlist pl = null;
				if (cancelled) {
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError(null, current.id);
					return;
				} else {
					final Resources resources = getResources();
					if (resources != null) {
						// Stored in the field before expanding so a CANCEL on the main thread can
						// call cancel() on it mid-expansion.
						this.expander = new Playlist.PlaylistExpander(current.id, current.title);
						if (this.expander != null) {
							final String[] files = resources.getStringArray( filesResId );
							final String[] titles = resources.getStringArray( titlesResId );
							final String[] descriptions = resources.getStringArray( descriptionsResId );
							final String[] trackTypes = resources.getStringArray( trackTypesResId );
							this.expander.description = current.description;
							this.expander.genre = current.genre;
							this.expander.author = current.author;
							this.expander.coverPath = current.coverPath;
							pl = this.expander.expand( files, titles, descriptions, trackTypes ).build();
						}
					}
				}
				// Checked after expand returns, so a cancel during expansion wins even if a
				// playlist was built.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError(null, playlistId);
					return;					
				}
				if (pl != null) {
					setStatus( PlaylistStatus.EXPANDED );
					// AudioService receives the expanded playlist;
					// currentPlaylist is replaced only afterwards.
					AudioService.onPlaylistExpanded(pl);
					if (pl != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast so PLAYLIST_EXPANDED receivers read the
						// expanded playlist.
						currentPlaylist = pl;
						broadcastIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", pl.id);
						broadcaster.sendBroadcast( broadcastIntent );
					}
					// Runs after EXPANDED is broadcast, so the status moves on to SAVED or
					// ERROR_SAVING with a second broadcast.
					if (saveAfterExpanding ) {
						savePlaylist(pl, fileNamePath);
					}					
				} else {
					// Also reached when getResources returns null, leaving pl null.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError(null, playlistId);
				}
				return;

			}
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds now; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );
				final Playlist pl = currentPlaylist;
				final String fileNamePath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
				savePlaylist(pl, fileNamePath);
				return;
			}
			// Cancellation is handled in onStartCommand()
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing is left to do here, since onStartCommand already set the flags when this
				// intent arrived.
				return;
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
		// which lets CANCEL reach a job still running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597104411_99709f8901.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;				
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf() takes no start id, so the service stops without waiting for queued
				// intents; onDestroy then cancels any loader or expander still running.
				stopSelf();
			}
		}
		// Calling super still queues the intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
    
}
