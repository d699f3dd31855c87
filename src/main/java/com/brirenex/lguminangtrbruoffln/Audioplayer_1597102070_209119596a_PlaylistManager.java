/*
 * Runs playlist loading, expansion and saving one intent at a time on the IntentService worker
 * thread, picking the work by the intent's action. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static is… checks can read it without a
 * service instance. Results go out as local broadcasts carrying the filename, the playlist id or
 * the status name. Load fills the static loadedPlaylist, expand reads it, builds a new playlist
 * from four string-array resources, replaces it and can then save it, and save writes it. A cancel
 * intent is acted on in onStartCommand, on the main thread, by setting flags that the worker
 * checks after each step.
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
public class Audioplayer_1597102070_209119596a_PlaylistManager extends IntentService
{
  /**
   * Shared prefix for the action and broadcast names; it is public so code outside this class can
   * build matching action strings.
   */
  public static String getActionPrefix()
  {
    return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102070_209119596a.PlaylistManager.";
  }

  /**
   * These action strings are compared with the incoming intent's action in onHandleIntent, and
   * ACTION_CANCEL also in onStartCommand.
   */
  private static final String ACTION_EXPAND     = getActionPrefix() + "action.EXPAND";
  private static final String ACTION_LOAD       = getActionPrefix() + "action.LOAD";
  private static final String ACTION_SAVE       = getActionPrefix() + "action.SAVE";
  private static final String ACTION_CANCEL     = getActionPrefix() + "action.CANCEL";

  /**
   * Preferences file that holds only the status, stored under PLAYLIST_STATUS_KEY as the enum's
   * name().
   */
  private static final String PLAYLIST_STATUS_PREFS = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102070_209119596a.PlaylistManager";
  private static final String PLAYLIST_STATUS_KEY   = "STATUS";

  /**
   * Extra keys use a shorter prefix than the actions and broadcasts, so they cannot be built from
   * getActionPrefix().
   */
  private static final String EXTRA_FILENAME                = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS       = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID            = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID           = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID     = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID      = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING    = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS                  = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID             = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
   */
  private static final String BROADCAST_PLAYLIST_LOADED       = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED   = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED     = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED        = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_ERROR        = getActionPrefix() + "broadcast.ERROR";

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and cancel these objects
   * while the worker thread is using them.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;

  /**
   * Static, so it outlives a single service instance; it is set by a successful load or expand and
   * by setLoadedPlaylist, and read by expand and save.
   */
  private static Playlist loadedPlaylist;

  /**
   * Mirrors the last value setStatus stored; broadcastError and the not-loaded broadcast send its
   * name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set in onCreate, which must run before any broadcast helper is used.
   */
  private LocalBroadcastManager broadcaster;


  public Audioplayer_1597102070_209119596a_PlaylistManager()
  {
    // The string names the worker thread that runs onHandleIntent.
    super("Audioplayer_1597102070_209119596a_PlaylistManager");
  }

  /**
   * "Creates" an intent to load a playlist without any age limit.
   * <br/>The intent is NOT started by this method, so the caller is responsible for starting it.
   *
   * @see IntentService
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent =
        new Intent(ACTION_LOAD , null, context , Audioplayer_1597102070_209119596a_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);

    // A max age of 0 turns off the age check in loadPlaylist; without this extra onHandleIntent
    // would use its one-day default.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Loads a playlist from the given file.
   * @param filename the name of the file containing the playlist
   * @param maxAgeMillisecs if positive, the playlist is not loaded (status STALE) when it is older than this
   * @return the loaded playlist, or <code>null</code> if it was not loaded
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    // A new loader replaces the field on each load, so a cancel from onStartCommand reaches the
    // read that is running now.
    loader = new Playlist.PlaylistLoader();
    Playlist loadedList = null;

    if (loader != null)
    {
      try {
        // The clock is read before the read starts, and the age is this time minus the timestamp
        // the loader reads from the file.
        long current = System.currentTimeMillis();
        loader.read(this, filename);
        // A cancelled read sets no status here, so the caller's LOADING stays and null is
        // returned. A failed read sets ERROR_LOADING.
        if (!(loader.isCancelled() || loader.hasFailed()))
        {
          long diffTimestamp = current - loader.timestamp;
          // With a max age of 86,400,000 and a file timestamp 90,000,000 ms old, the diff exceeds
          // the limit, so the result is STALE and null. A timestamp in the future gives a negative
          // diff and is also STALE.
          if (maxAgeMillisecs > 0L && (diffTimestamp < 0L || diffTimestamp > maxAgeMillisecs))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            loadedList = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist here, before onHandleIntent sends the loaded
            // broadcast.
            AudioService.onPlaylistLoaded(loadedList);
          }
        }
        else if (loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedList;
  }

  /**
   * Retrieves the previously stored status.
   * @param context the context to be used to access the preferences storage.
   * @return the previously stored status (or {@link PlaylistStatus#UNKNOWN} if
   * no status was previously stored).
   * */
  static PlaylistStatus getStoredStatus(ContextWrapper context)
  {
    // Nothing stored, or no preferences object, gives UNKNOWN. A stored string must be a
    // PlaylistStatus name, as storeStatus writes it, for valueOf to accept it.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_STATUS_PREFS, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      if (prefs.contains(PLAYLIST_STATUS_KEY))
      {
        status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  /**
   * Saves the specified playlist into a file with the specified filename.
   * @param playlist the playlist to save
   * @param filename the name of the file containing the playlist
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, or a null or empty filename, skips the write and falls through to
    // ERROR_SAVING with an error broadcast.
    if (playlist != null && filename != null && !"".equals(filename))
    {
      // While SAVING is set, isSavingOrExpanding reports true and onDestroy leaves the loader
      // alone.
      setStatus(PlaylistStatus.SAVING);
      // The loader field now holds a writer wrapping the playlist, replacing any reader from an
      // earlier load.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
      {
        return;
      }
      try
      {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        // This early return means the lines after the if block run only for bad input or a failed
        // write.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastSaved(String filename)
  {
    String PLAYLIST_SAVED = BROADCAST_PLAYLIST_SAVED;

    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

    broadcaster.sendBroadcast(broadcastIntent);
  }

  /**
   * The status name in the broadcast is whatever the caller set just before; filename and playlist
   * id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlist_id)
  {
    String PLAYLIST_ERROR = BROADCAST_PLAYLIST_ERROR;

    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PLAYLIST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlist_id != null)
    {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    }

    broadcaster.sendBroadcast(broadcastIntent);
  }

  /**
   * Lets other code supply the playlist that a later expand or save intent works on.
   */
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }

  /**
   * The field and the stored preference are updated together, so in-process readers and
   * getStoredStatus agree.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    storeStatus(PLAYLIST_STATUS_KEY, status);
  }

  private void storeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PLAYLIST_STATUS_PREFS, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null)
      {
        prefsEditor.putString(key, status.name());
        // commit() writes synchronously on the worker thread, so a getStoredStatus call that
        // follows sees the new value.
        prefsEditor.commit();
      }
    }
  }

  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }

  /**
   * Checks whether a playlist is currently being expanded.
   * @return <code>true</code> iff a playlist is currently being expanded.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    // Reads the stored preference, not the instance field, so it works from any component with a
    // context.
    return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
  }

  /**
   * Checks whether a playlist is currently being loaded or expanded.
   * @return <code>true</code> iff a playlist is currently being loaded or expanded.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStoredStatus(context);
    return (status == PlaylistStatus.LOADING ||
        status == PlaylistStatus.EXPANDING
        );
  }

  /**
   * Checks whether a playlist is currently being saved or expanded.
   * @return <code>true</code> iff a playlist is currently being saved or expanded.
   */
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStoredStatus(context);
    return (status == PlaylistStatus.SAVING
        ||
        status == PlaylistStatus.EXPANDING
        );
  }

  // broadcaster
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader used for writing (status SAVING) is not cancelled; otherwise a loader that is
    // running or started is marked CANCELLED.
    if (status != PlaylistStatus.SAVING)
    {
      if (loader != null && (loader.isRunning() || loader.isStarted()))
      {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    // The expander is cancelled regardless of status.
    if (expander != null && (expander.isRunning() || expander.isStarted()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is stored before the filename is checked, so a bad filename moves straight from
        // LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
          // Cancellation is taken from three places: the flag set by onStartCommand, the current
          // loader, and whatever expander this instance last created.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else
          {
            if (loadedPlaylist != null)
            {
              if (loadedPlaylist != null)
              {
                String PLAYLIST_LOADED = BROADCAST_PLAYLIST_LOADED;

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // The static field is set before the broadcast goes out, so a receiver that calls
                // getLoadedPlaylist sees the new playlist.
                Audioplayer_1597102070_209119596a_PlaylistManager.loadedPlaylist = loadedPlaylist;
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                broadcaster.sendBroadcast(broadcastIntent);
              }
            }
            else
            {
              String PLAYLIST_NOT_LOADED = Audioplayer_1597102070_209119596a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED;

              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the read was
              // cancelled.
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);

              broadcaster.sendBroadcast(broadcastIntent);
            }
          }
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        // EXPANDING is stored before the source playlist is checked.
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the static loaded playlist, so a load or setLoadedPlaylist must
        // come first; if there is none, the result is ERROR_EXPANDING.
        Playlist preExpandPlaylist = loadedPlaylist;
        if (preExpandPlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        else
        {
          Playlist expandedPlaylist = null;
          String preExpandPlaylistId = preExpandPlaylist.id;
          // All four resource IDs default to 0 when absent; each is passed to getStringArray
          // below.
          final int fileListId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titleListId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionListId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesListId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);

          // Saving needs the extra set to true and a filename that is not empty. A null filename
          // passes this test, and savePlaylist then reports ERROR_SAVING.
          final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
              false);
          // The flag set by an earlier cancel stops expansion before any resources are read.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, preExpandPlaylist.id);
            return;
          }
          else
          {
            if (preExpandPlaylist != null)
            {
              Resources resources = getResources();
              if (resources != null)
              {
                // The expander is stored in the field before expanding, so a cancel arriving
                // meanwhile can reach it; id, title and the metadata below come from the source
                // playlist.
                expander = new Playlist.PlaylistExpander(preExpandPlaylist.id, preExpandPlaylist.title);
                if (expander != null)
                {
                  String[] fileList = resources.getStringArray(fileListId);
                  String[] titleList = resources.getStringArray(titleListId);
                  String[] descriptionList = resources.getStringArray(descriptionListId);
                  String[] trackTypesList = resources.getStringArray(trackTypesListId);
                  expander.description = preExpandPlaylist.description;
                  expander.genre = preExpandPlaylist.genre;
                  expander.author = preExpandPlaylist.author;
                  expander.language = preExpandPlaylist.language;
                  // The four resource arrays go into expand together, and build() returns the new
                  // playlist.
                  expandedPlaylist = expander.expand(fileList, titleList, descriptionList, trackTypesList).build();
                }
              }
            }
          }

          // an expander cancelled while it ran is reported here
          if (expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, preExpandPlaylistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              String PLAYLIST_EXPANDED = Audioplayer_1597102070_209119596a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED;

              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Replacing the static playlist makes later save or expand intents work on the
              // expanded version.
              loadedPlaylist = expandedPlaylist;
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

              broadcaster.sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding)
            {
              // A save here moves the status on from EXPANDED to SAVED or ERROR_SAVING and sends
              // its own broadcast.
              savePlaylist(expandedPlaylist, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, preExpandPlaylistId);
          }
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is stored here and again inside savePlaylist; if no playlist has been loaded, the
        // save ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(loadedPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      // onStartCommand runs on the main thread before the intent is queued, so this can cancel
      // work the worker thread is doing now.
      if (ACTION_CANCEL.equals(action)) {

        // The flag is never cleared, so every later load or expand handled by this same instance
        // is reported as cancelled.
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // stopSelf ends the service, and onDestroy then cancels the loader and expander again.
        stopSelf();
      }
    }
    // super queues every intent, including CANCEL, which then reaches onHandleIntent and is
    // ignored there.
    return super.onStartCommand(intent, flags, startId);
  }
}
