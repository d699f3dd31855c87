/*
 * Loads, expands and saves a single playlist on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. The playlist being worked on lives in
 * a static field: LOAD sets it, EXPAND reads it and replaces it with the expanded version, and
 * SAVE writes it to a file. Each step also records a PlaylistStatus, both in memory and in shared
 * preferences, so other components can query progress through the static helpers without binding
 * to the service. Cancel intents are acted on in onStartCommand on the main thread, because
 * onHandleIntent would only reach them after the current work ends. EXPAND needs a prior
 * successful LOAD, otherwise it ends in ERROR_EXPANDING.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lguminangtrbruoffln.Playlist.PlaylistExpander;
import com.brirenex.lguminangtrbruoffln.Playlist.PlaylistLoader;
import com.brirenex.lguminangtrbruoffln.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService
{
	// Intent actions
	public static final String ACTION_LOAD
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.action.CANCEL";
	
	// Broadcast actions
	public static final String ACTION_PLAYLIST_LOADED
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_ERROR
      = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.broadcast.ERROR";

	// Intent extras
	public static final String EXTRA_MAX_AGE_MILLISECS
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID
	  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING
      = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS
      = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

	/**
	 * Used when a LOAD intent has no max-age extra: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	// Name of the shared preferences file that holds the status
	private static final String PREFS_NAME
	  = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager";

	
	/**
	 * Static, so the playlist outlives this service instance and is shared with any code in the
	 * process that calls getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy, on the
	 * main thread, read it to cancel a running read.
	 */
	private volatile PlaylistLoader loader;
	
	private volatile PlaylistExpander expander;

	/**
	 * In-memory copy of the persisted status, read when building error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Only ever set to true here, so once a cancel arrives, later LOAD and EXPAND intents handled
	 * by this same instance also end as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	

	/**
	 * Matches the start of the action and broadcast constants, but not the extras, which use a
	 * shorter prefix.
	 */
	public static String getPrefix()
	{
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113652_2d2bcf6d56.PlaylistManager.";
	}


	
	
	public AudioplayerPlaylistManager()
	{
		// Names the worker thread that runs onHandleIntent.
		super("Audioplayer_1597113652_2d2bcf6d56_PlaylistManager");
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Needs a Context, so it is fetched here rather than in the constructor.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy()
	{
		// A loader is left alone while saving so an in-progress write is not cut off; only a read
		// is cancelled, by setting its state directly.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isStarted() || this.loader.isRunning()))
		{
			this.loader.state = LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isStarted() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent is ignored.
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Persisted before any work so isLoading reports true while the read runs.
				this.setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);

				Playlist playlist;

				// Both null and empty filenames end here with ERROR_LOADING, before any loader is
				// created.
				if (filename == null || "".equals(filename))
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				else
				{
					playlist = this.load(filename, maxAgeMillisecs);

					// Cancellation can come from the flag, the loader's own state, or an expander
					// left over from an earlier EXPAND on this instance.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled())
					  || (this.expander != null && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
						return;
					}
				}

				// A null playlist means load set NOT_FOUND, STALE or ERROR_LOADING; EXTRA_STATUS
				// in the not-loaded broadcast tells receivers which.
				if (playlist != null)
				{
					if (playlist != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending so receivers that call getCurrentPlaylist see the new
						// playlist.
						setCurrentPlaylist(playlist);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
				else
				{
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist;
				Playlist playlist = getCurrentPlaylist();
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				String filename;
				String playlistid = null;
				boolean saveAfterExpanding = false;
				
				if (playlist != null)
				{
					playlistid = playlist.id;
					
					// A missing resource-id extra defaults to 0; all four ids are passed to
					// getStringArray below.
					filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);

					titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);

					descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
					
					trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
					
					filename = intent.getStringExtra(
						EXTRA_FILENAME);
					
					// With a null filename this is still true when the flag is set; save then
					// rejects the null name and reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename))
		              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistid);
					return;
				}
				

				// Checked before expansion starts; the later check catches a cancel that arrives
				// during expand.
				if (this.cancelled)
				{
					expandedPlaylist = null;
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistid);
					return;
				}
				else
				{
					if (playlist != null)
					{
						Resources resources = this.getResources();
						
						if (resources != null)
						{
							// A fresh expander per intent; the metadata fields copied below carry
							// over from the loaded playlist into the expanded one.
							this.expander = new PlaylistExpander(
								playlist.id, playlist.title);
							
							if (this.expander != null)
							{
								String[] filenames = resources.getStringArray(filesResId);

								String[] titles = resources.getStringArray(titlesResId); 
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								this.expander.description = playlist.description;
								this.expander.genre = playlist.genre;
								this.expander.author = playlist.author;
								this.expander.copyright = playlist.copyright;
								
								expandedPlaylist = this.expander
								  .expand(filenames, titles, descriptions, trackTypes).build();
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}
					else
					{
						expandedPlaylist = null;
					}
				}

				// onStartCommand may cancel the expander from the main thread while expand runs,
				// so its state is checked after it returns.
				if (this.expander != null
				    && this.expander.isCancelled())
				{
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistid);
					return;
				}

				if (expandedPlaylist != null)
				{
					this.setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told first; only then is the current playlist replaced and
					// the expanded broadcast sent.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}

					// Status then moves EXPANDED, SAVING, then SAVED or ERROR_SAVING, with the
					// saved or error broadcast following the expanded one.
					if (saveAfterExpanding)
					{
						this.save(expandedPlaylist, filename);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistid);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever playlist is current; if none was loaded, save reports
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.save(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel can stop
	 * work that is already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action;

		if (intent == null)
			action = null;
		else
			action = intent.getAction();

		if (intent != null && ACTION_CANCEL.equals(action))
		{
			// Read by LOAD after reading and by EXPAND before expanding.
			this.cancelled = true;

			if (this.loader != null)
				this.loader.state = LoaderState.CANCELLED;

			if (this.expander != null)
				this.expander.cancel();

			this.stopSelf();
		}

		// The cancel intent is still passed on, and onHandleIntent treats ACTION_CANCEL as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	
	/**
	 * Reads the persisted value, so it works even when the service is not running; gives UNKNOWN
	 * if no status has been stored. Stored strings come from name() in putStatusPref, which
	 * valueOf maps back.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS"))
		{
			returnValue = PlaylistStatus.valueOf(prefs.getString(
				"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return returnValue;
	}
	
	
	static boolean isExpanding(ContextWrapper context)
	{
		boolean expanding = false;
		
		if (AudioplayerPlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING)
			expanding = true;
		
		return expanding;
	}
	
	
	/**
	 * Also counts EXPANDING as loading.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		boolean loading = false;
		PlaylistStatus status = AudioplayerPlaylistManager.getStatus(context);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
			loading = true;
		
		return loading;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		boolean returnValue = false;
		PlaylistStatus status = AudioplayerPlaylistManager.getStatus(context);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
			returnValue = true;
		
		return returnValue;
	}


	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null,
          context, AudioplayerPlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes load accept a playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}


	/**
	 * Returns a playlist only if the read succeeds and passes the age check. Example: with a max
	 * age of 86,400,000 and a file timestamp 90,000,000 ms before now, age exceeds the limit, so
	 * the status becomes STALE and null is returned. A timestamp later than now gives a negative
	 * age, which is also STALE unless maxAgeMillisecs is 0 or less.
	 */
	private Playlist load(String filename, long maxAgeMillisecs)
	{
		long now;
		long age;
		Playlist playlist = null;
		
		this.loader = new PlaylistLoader();
		
		if (this.loader != null)
		{
			try
			{
				// Taken before the read so the time the read takes does not count toward the age.
				now = System.currentTimeMillis();
				
				this.loader.read(this, filename);
				
				// A cancelled read leaves the status as it was and returns null; a failed one sets
				// ERROR_LOADING.
				if (!this.loader.isCancelled() && !this.loader.hasFailed())
				{
					age = now - this.loader.timestamp;
					
					if (maxAgeMillisecs <= 0
					    || (age >= 0 && age <= maxAgeMillisecs))
					{
						// Only an accepted playlist sets FRESH and is passed to AudioService.
						playlist = this.loader.createPlaylist(this);
				        this.setStatus(PlaylistStatus.FRESH);
				        AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
				        this.setStatus(PlaylistStatus.STALE);
					}
				}
				else if (this.loader.hasFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
		        // FileNotFoundException is a subclass of IOException, so this catch must come
		        // before the next one to report NOT_FOUND.
		        this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
		        this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}


	/**
	 * Needs a non-null playlist and a non-empty filename. It replaces this.loader with a writer,
	 * which onDestroy leaves running because the status is SAVING. On success it reports SAVED and
	 * sends a saved broadcast. A rejected argument or an IOException falls through to ERROR_SAVING
	 * and an error broadcast.
	 */
	private void save(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new PlaylistLoader(playlist);
			if (this.loader != null)
			{
				try
				{
					this.loader.write(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastSaved(filename);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
		}
		
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}


	/**
	 * Both copies are needed: the field feeds broadcast extras, and the preference feeds the
	 * static status helpers.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		this.putStatusPref("STATUS", status);
	}


	private void putStatusPref(String name, PlaylistStatus value)
	{
		SharedPreferences prefs = this.getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(name, value.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Always carries the current status; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistID != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		this.broadcastManager.sendBroadcast(broadcast);
	}
	
	
	private void broadcastSaved(String savedToFilename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, savedToFilename);
		this.broadcastManager.sendBroadcast(broadcast);
	}
}
