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
public class Audioplayer_1597102325_0df62c635b_PlaylistManager extends IntentService {

  /** Name of the package inherited by the various intent actions defined below */
  public static final String PACKAGE_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102325_0df62c635b.PlaylistManager.";

  /** Prefix inherited by the various intent extras defined below */
  public static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.";

  /** Name of the shared preferences file holding the current status */
  private static final String PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102325_0df62c635b.PlaylistManager";
  /** Preference key under which the current status is stored */
  private static final String PREF_STATUS = "STATUS";

  /** Load playlist action. Loads the playlist stored in the file named by the {@link #EXTRA_FILENAME}. Broadcasts
   * the {@link #BROADCAST_PLAYLIST_LOADED} intent upon completion unless cancelled. */
  public static final String ACTION_LOAD_PLAYLIST = PACKAGE_PREFIX
      + "action.LOAD";
  /** Expand playlist action. The current Playlist is expanded using the information provided by the passed Intent arguments.
   * If {@link #EXTRA_SAVE_AFTER_EXPANDING} evaluates to true the playlist is saved using the information defined by {@link #EXTRA_FILENAME}.
   * Broadcasts the {@link #BROADCAST_PLAYLIST_EXPANDED} intent upon completion unless cancelled. */
  public static final String ACTION_EXPAND_PLAYLIST = PACKAGE_PREFIX
      + "action.EXPAND";
  /** Save playlist action. Saves the current playlist to the file named by {@link #EXTRA_FILENAME}. Broadcasts the
   * {@link #BROADCAST_PLAYLIST_SAVED} or {@link #BROADCAST_ERROR} intent upon completion unless cancelled. */
  public static final String ACTION_SAVE_PLAYLIST = PACKAGE_PREFIX + "action.SAVE";

  /** Cancel action. Sets the cancel flag to true. */
  public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

  /** The filename parameter of the {@link #ACTION_LOAD_PLAYLIST} and {@link #ACTION_SAVE_PLAYLIST} actions */
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  /** The maximum age of a stored playlist in milliseconds. Used with the {@link #ACTION_LOAD_PLAYLIST} action. */
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
      + "extra.MAX_AGE_MILLISECS";
  /** Reference to the resource ID of the array of files for the {@link #ACTION_EXPAND_PLAYLIST} action */
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  /** Reference to the resource ID of the array of track titles */
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  /** Reference to the resource ID of the array of track descriptions */
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
      + "extra.DESCRIPTIONS_RES_ID";
  /** Reference to the resource ID of the array of track types */
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
      + "extra.TRACK_TYPES_RES_ID";
  /** Flag indicating if the expanded playlist must be saved or not */
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
      + "extra.SAVE_AFTER_EXPANDING";
  /** Indicates the current status */
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  /** Indicates the id of the playlist being loaded. */
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

  /** Broadcasted when the the playlist has been loaded */
  public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX
      + "broadcast.PLAYLIST_LOADED";
  /** Broadcasted when the playlist could not be loaded */
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX
      + "broadcast.PLAYLIST_NOT_LOADED";
  /** Broadcasted when the current playlist has been expanded */
  public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX
      + "broadcast.PLAYLIST_EXPANDED";
  /** Broadcasted when the the playlist has been saved */
  public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX
      + "broadcast.PLAYLIST_SAVED";
  /** Broadcasted when an error occurred or if the task has been cancelled */
  public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

  /**
   * Refers to the file from where to read/write the contents of the current playlist.
   *
   */
  private volatile Playlist.PlaylistLoader playlistStore;

  /**
   * Fields marked volatile are written on the worker thread and read by onStartCommand and
   * onDestroy on the main thread, so each side sees the other's latest value.
   */
  private volatile Playlist.PlaylistExpander expander;
  /** Flag to indicate the manager that it should cancel the current operation. */
  private volatile boolean cancelled;
  /** Reference to the {@link LocalBroadcastManager} used to send broadcast messages */
  private LocalBroadcastManager localBroadcast;
  /** Reference to the currently active playlist */
  private static Playlist _currentPlaylist;

  /**
   * Mirrors the last value written by setStatus. The in-memory copy fills EXTRA_STATUS in
   * broadcasts, and the persisted copy serves readStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * The name passed to the superclass also names the worker thread that runs onHandleIntent.
   */
  public Audioplayer_1597102325_0df62c635b_PlaylistManager() {
    super("Audioplayer_1597102325_0df62c635b_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, which only tests age when maxAge
   * > 0. An intent without this extra falls back to 24 hours.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
        Audioplayer_1597102325_0df62c635b_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public static String getPackagePrefix() {
    return PACKAGE_PREFIX;
  }

  /**
   * Updates the field and the preferences together so broadcasts and readStatus report the same
   * state.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    writeStatus(PREF_STATUS, status);
  }

  private void writeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
        MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(key, status.name());
        // commit() writes synchronously, so a readStatus call made after setStatus returns sees
        // the new value.
        editor.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when no status has ever been stored. A stored name must match a PlaylistStatus
   * constant, since valueOf throws for any other string, so renaming a constant breaks reading
   * older stored values.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
        MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREF_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * These checks read the persisted status, not the field, so they work from any component and
   * still answer after the service has stopped.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns null when the read is cancelled or fails, when the file is stale, missing or
   * unreadable. A cancelled read leaves the status as the caller set it; a failed read sets
   * ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    playlistStore = new Playlist.PlaylistLoader();
    if (playlistStore != null) {
      boolean notFound = false;
      try {
        // Time is taken before the read, so age is measured from the start of loading.
        long currentTime = System.currentTimeMillis();

        playlistStore.read(this, filename);

        if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
          long age = currentTime - playlistStore.timestamp;
          // A negative age, meaning a timestamp in the future, also counts as stale. For example,
          // maxAge 86400000 and a timestamp 90000000 ms old gives STALE.
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = playlistStore.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // The status is set to FRESH before AudioService is told about the new playlist.
            AudioService.onPlaylistLoaded(playlist);
          }
        } else if (playlistStore.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      } catch (FileNotFoundException e) {
        notFound = true;
      } catch (IOException e) {
        e.printStackTrace();
      }
      // FileNotFoundException is an IOException, so it must be caught first. The flag separates
      // NOT_FOUND from ERROR_LOADING.
      if (notFound)
        setStatus(PlaylistStatus.NOT_FOUND);
      else
        setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Every call ends either with SAVED and a saved broadcast, or with ERROR_SAVING and an error
   * broadcast. A null playlist or a null or empty filename takes the error path.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);

      // Replacing playlistStore means a later cancel targets this writer. onDestroy leaves it
      // alone while the status is SAVING.
      playlistStore = new Playlist.PlaylistLoader(playlist);
      if (playlistStore != null) {
        try {
          playlistStore.write(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  static void setCurrentPlaylist(Playlist playlist) {
    _currentPlaylist = playlist;
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

    localBroadcast.sendBroadcast(broadcastIntent);
  }

  /**
   * The current status name lets receivers tell which step failed or was cancelled. Filename and
   * id are added only when known.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

    localBroadcast.sendBroadcast(broadcastIntent);
  }

  static Playlist getCurrentPlaylist() {
    return _currentPlaylist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    localBroadcast = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A save in progress is allowed to finish. A pending or running load and any active expansion
    // are cancelled.
    if (this.status != PlaylistStatus.SAVING) { // saving cannot be cancelled
      if (playlistStore != null
              && (playlistStore.isStarted() || playlistStore.isRunning())) {
        playlistStore
                .state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isStarted() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * IntentService runs this on its worker thread, one intent at a time, in arrival order.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD_PLAYLIST.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        Playlist playlist = null;
        // A null or empty filename fails at once, without creating a loader.
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAge);
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        // Cancellation is checked after the load. Any of the three flags turns a successfully read
        // playlist into CANCELLED_LOADING. The expander here may be one left over from an earlier
        // expand intent.
        if (cancelled || (playlistStore != null && playlistStore.isCancelled())
            || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        } else {
          if (playlist != null) {
            if (playlist != null) {
              // Broadcast the message for possible listeners
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The current playlist is set before sending, so receivers calling
              // getCurrentPlaylist see the new one.
              setCurrentPlaylist(playlist);
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              localBroadcast.sendBroadcast(broadcastIntent);
            }
          } else {
            // Broadcast the message for possible listeners
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            localBroadcast.sendBroadcast(broadcastIntent);
          }

        }
      } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
        //////////////////////////////////////////////////////////////////////////////////////////
        // Expand the playlist
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = null;

        Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {
          String playlistId = currentPlaylist.id;
          // All four resource ids must be supplied. A missing extra reads as 0, which is then
          // passed to getStringArray.
          int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descs_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test. If the flag is set, savePlaylist then reports
          // ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename)
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // The flag is only ever set to true, in onStartCommand. After a cancel, every later
          // intent handled by this instance takes the cancelled path.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          } else {
            Resources r = this.getResources();
            if (currentPlaylist != null
                && r != null) {
              expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                  currentPlaylist.title);
              if (expander != null) {
                String[] files = r.getStringArray(files_res_id);
                String[] titles = r.getStringArray(titles_res_id);
                String[] descs = r.getStringArray(descs_res_id);
                String[] types = r.getStringArray(track_types_res_id);
                // The expanded playlist inherits the download settings of the current one.
                expander.numberOfThreads = currentPlaylist.numberOfThreads;
                expander.appId = currentPlaylist.appId;
                expander.expansionUri = currentPlaylist.expansionUri;
                expander.expansionFileSize = currentPlaylist.expansionFileSize;
                playlist = expander.expand(files, titles, descs, types).build();
              }
            }
          }

          // Cancellation is checked after build(), and any built result is then discarded.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else {
            if (playlist != null) {
              setStatus(PlaylistStatus.EXPANDED);

              // AudioService receives the expanded playlist. The current playlist is replaced
              // only after this call.
              AudioService.onPlaylistExpanded(playlist);

              if (playlist != null) {
                // Broadcast the message for possible listeners
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                setCurrentPlaylist(playlist);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                localBroadcast.sendBroadcast(broadcastIntent);
              }

              // Saving runs after the expanded broadcast, so listeners see EXPANDED before SAVED
              // or ERROR.
              if (saveAfterExpanding) {
                savePlaylist(playlist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          }
        } else {
          // Expansion needs a current playlist, so a load or setCurrentPlaylist must come first.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
        //////////////////////////////////////////////////////////////////////////////////////////
        // Save playlist
        setStatus(PlaylistStatus.SAVING);
        // Saves the shared current playlist. When none is set, savePlaylist reports ERROR_SAVING.
        Playlist playlist = getCurrentPlaylist();
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }

  /**
   * This runs on the main thread before the intent is queued, so a cancel reaches work already
   * running instead of waiting behind it. The cancel intent still reaches onHandleIntent, where it
   * does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();

      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (playlistStore != null) {
          playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        this.stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
