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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Cancel
 * requests take effect as soon as they arrive, in onStartCommand. Every status change is written
 * to shared preferences, so other components can read it through readStatus without binding to the
 * service.
 */
public class Audioplayer_1597102144_f55abc3924_PlaylistManager extends IntentService {
    // Prefix for actions, broadcasts and the preferences name
    public static final String ACTION_PREFIX = "com.brirenex.lguminangtrbruoffln" + ".Audioplayer_1597102144_f55abc3924.PlaylistManager.";

    /**
     * Prefix for intent extra keys.
     */
    public static final String EXTRA_PREFIX =
            "com.brirenex.lguminangtrbruoffln.PlaylistManager.";


    // Actions
    /**
     * Loads a Playlist instance from a file.
     */
    public static final String ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";

    /**
     * Saves a Playlist instance to a file.
     */
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";


    /**
     * Expands the current Playlist with the tracks from string array resources.
     */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Cancels any running work and shuts down the playlist manager service.
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";


    // Intent extra keys
    /**
     * Filename extra.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /**
     * Maximum age, in milliseconds, for the ACTION_LOAD action.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Files String[] XML array extra for the ACTION_EXPAND action.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    /**
     * Titles String[] XML array extra for the ACTION_EXPAND action.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    /**
     * Descriptions String[] XML array extra for the ACTION_EXPAND action.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    /**
     * TrackTypes String[] XML array extra for the ACTION_EXPAND action.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Whether to save a Playlist after expanding it.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";


    // Broadcasts
    /**
     * Broadcast action for a loaded Playlist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";


    /**
     * Broadcast action for an expanded Playlist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action for a saved Playlist.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action for PlaylistManager errors.
     */
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Broadcast action for a Playlist that could not be loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";


    // Broadcast extra keys
    /**
     * Extra key for filename.
     */
    public static final String EXTRA_PLAYLIST_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";

    /**
     * Extra key for playlist ID.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Extra key for status.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";


    /**
     * These fields are volatile because onStartCommand and onDestroy read and cancel them on the
     * main thread while onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set once a cancel intent has been received.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * Shared by the whole process. It is replaced only after a load or an expand succeeds and was
     * not cancelled, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1597102144_f55abc3924_PlaylistManager() {
		super("Audioplayer_1597102144_f55abc3924_PlaylistManager");

    }

	/**
	 * @return A PlaylistManager.ACTION_LOAD intent that accepts a playlist of any age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597102144_f55abc3924_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent would fall back to one day.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

    /**
     * Returns null when the playlist is stale, missing, unreadable, failed or cancelled, and the
     * stored status says which one. A cancel that throws nothing leaves the status unchanged,
     * still LOADING; a failure that throws nothing sets ERROR_LOADING. Example: with maxAge
     * 86,400,000 and a file written 90,000,000 ms ago, the result is STALE.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the time spent loading does not count
                // toward the playlist's age.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long delta = now - loader.timestamp;
                    // A maxAge of zero or less accepts a playlist of any age.
                    if (maxAge > 0L && (delta < 0L || delta > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        final Playlist playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Hand the loaded playlist to the AudioService.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException ffe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

	/**
	 * @return The last stored PlaylistStatus.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    // The preferences file name is ACTION_PREFIX without its trailing dot. putStatus must use
	    // the same name, or readers will never see the writes.
	    final SharedPreferences preferences = context.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
	                                                                           Context.MODE_PRIVATE);
	    if (preferences != null && preferences.contains("STATUS")) {
	        // valueOf throws IllegalArgumentException if the stored string is not a current enum
	        // constant, for example after a constant is renamed.
	        status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	    }

	    return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		Audioplayer_1597102144_f55abc3924_PlaylistManager.currentPlaylist = playlist;

	}

    private void savePlaylist(final Playlist playlist,
            final String filename) {
        // A null playlist, a null filename or an empty filename is reported as ERROR_SAVING
        // without touching any file.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (final IOException ie) {
                    ie.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

	/**
	 * Call this before broadcastError, because the error broadcast carries the current status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

	private void putStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs =
			getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
			    editor.putString(key, status.name());
			    // commit blocks until the write finishes, so readStatus sees the new value once
			    // setStatus returns. Blocking is acceptable on the worker thread.
			    editor.commit();
			}
		}
	}

    private void broadcastError(final String filename,
            final String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can use this status to tell which step failed or was cancelled.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

	static Playlist getCurrentPlaylist() {
	    return Audioplayer_1597102144_f55abc3924_PlaylistManager.currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
	    return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper context) {
	    final PlaylistStatus status = readStatus(context);
	    // EXPANDING counts as both loading and saving, because an expand can end with a save.
	    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
	    final PlaylistStatus status = readStatus(context);
	    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
	    super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {
        // A loader that is saving is left to finish so the file write is not cut short. Only loads
        // are cancelled here.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
	}

	// Cancel intents are handled here on arrival instead of being queued for onHandleIntent().
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
		    // This flag is never reset. Every later load or expand handled by this instance
		    // reports that it was cancelled.
		    cancelled = true;
	        if (loader != null) {
	            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
	        if (expander != null) {
	            expander.cancel();
	        }
			stopSelf();
		}

		// The cancel intent is still passed to super and queued, but onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String action = (intent == null ? null : intent.getAction());

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default is 24*60*60*1000 = 86,400,000 ms, one day. The L suffix keeps the
			// product a long.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
			Playlist playlist = null;
			if (filename != null && !"".equals(filename)) {
				playlist = loadPlaylist(filename, maxAge);
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// If the PlaylistManager was sent a CANCEL intent then
			// ensure that the playlist is not broadcast.
			if (cancelled || (loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if (playlist != null) {
					// Notify any components that the Playlist has been loaded.
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is updated before the broadcast, so receivers calling
                    // getCurrentPlaylist get the new one.
                    currentPlaylist = playlist;
			        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
			        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		            broadcaster.sendBroadcast(broadcastIntent);
				} else {
					// Notify any components that the Playlist could not be loaded.
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		            broadcaster.sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// This local copy keeps the playlist fixed during expansion even if the static field
			// is replaced.
			final Playlist currentPlaylist = Audioplayer_1597102144_f55abc3924_PlaylistManager.currentPlaylist;
			if (currentPlaylist != null) {
				final String playlistID = currentPlaylist.id;
				// Every resource id has to be supplied. A missing extra leaves 0, and
				// getStringArray throws Resources.NotFoundException for it.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String playlistFilename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// A null filename passes this test. savePlaylist then rejects it with
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(playlistFilename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else {
					final Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] stringTrackTypes = resources.getStringArray(trackTypesResId);

							// The expanded playlist keeps the current playlist's details.
						    expander.title = currentPlaylist.title;
						    expander.author = currentPlaylist.author;
						    expander.link = currentPlaylist.link;
						    expander.artwork = currentPlaylist.artwork;
							expandedPlaylist = expander.expand(files, titles, descriptions,
									stringTrackTypes).
								build();
						}
					}
				}
				// A cancel that arrives during expansion takes precedence over any result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Hand the expanded playlist to the AudioService.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if (expandedPlaylist != null) {
						// Notify any components that the Playlist has been expanded.
				        Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1597102144_f55abc3924_PlaylistManager.currentPlaylist = expandedPlaylist;
				        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			            broadcaster.sendBroadcast(broadcastIntent);
					}

					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, playlistFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again unless its arguments are rejected.
			setStatus(PlaylistStatus.SAVING);
            savePlaylist(Audioplayer_1597102144_f55abc3924_PlaylistManager.currentPlaylist,
                    intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand(Intent, int, int).
		}
	}

}
