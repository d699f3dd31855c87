/*
 * Runs a background service that loads, expands and saves a playlist, one queued intent at a time
 * on the IntentService worker thread, and reports each outcome as a local broadcast. A CANCEL
 * intent is handled on the main thread in onStartCommand while work may still be running, so the
 * loader, builder and cancelled fields are volatile. Each status change is stored in the field and
 * also in SharedPreferences, so the static getStatus helpers can read it without a service
 * instance. The static currentPlaylist is set by a successful LOAD, replaced by a successful
 * EXPAND, and read by EXPAND and SAVE, so EXPAND needs a playlist loaded or set first.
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

public class Audioplayer_1597113719_512307d471_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives each service instance and is shared with callers through
   * getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Kept in a field so onStartCommand and onDestroy, on the main thread, can mark an in-progress
   * read or write as cancelled.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  /**
   * Set only by a CANCEL intent, and nothing in this class sets it back to false for this
   * instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * In-memory copy of the persisted status, used for the STATUS extra of error and not-loaded
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1597113719_512307d471_PlaylistManager()
  {
    super("Audioplayer_1597113719_512307d471_PlaylistManager");
  }

  /**
   * Sets max age to 0, which turns off the staleness check in loadPlaylist, so a playlist of any
   * age is accepted.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.LOAD", null, context, Audioplayer_1597113719_512307d471_PlaylistManager.class);
    intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the playlist is stale, missing, unreadable, or the loader ends cancelled or
   * failed. A cancelled loader leaves the status unchanged; a failed one sets ERROR_LOADING. On
   * success it sets FRESH and notifies AudioService before the caller broadcasts.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    // Assigned to the field before reading, so a CANCEL arriving during read can reach this
    // loader.
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
      try
      {
        // Captured before the read, so age is measured from when loading started.
        long now = System.currentTimeMillis();
        this.loader.read(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Example: with maxAgeMillisecs 500 and a timestamp 1000 ms before now, age is 1000 and
          // the playlist is STALE; a timestamp after now makes age negative and is also STALE.
          long age = now - this.loader.timestamp;
          // A positive max age rejects playlists that are older than it or dated in the future
          if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return playlist;
  }

  /**
   * Reads the persisted status and gives UNKNOWN when no status was ever stored; Enum.valueOf
   * throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  /**
   * Each action and broadcast name in this class is this prefix followed by "action." or
   * "broadcast.".
   */
  public static String getActionPrefix()
  {
    return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException during write ends in ERROR_SAVING
   * with an error broadcast; only a completed write gives SAVED and PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      // SAVING is set before the write so that onDestroy leaves this loader alone.
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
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

  /**
   * Field and preferences are updated together; saveStatus uses commit, which writes
   * synchronously, so getStatus sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra carries the current status; filename and playlist ID are added only when
   * non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Based on the persisted status, so it can be asked from any context while the service is busy
   * or already gone.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Created here because every broadcast uses it, and onCreate runs before any onHandleIntent
    // call.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // The loader is not marked cancelled while the status is SAVING, so a save that is under way
    // is not interrupted.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isStarted()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.builder != null) && ((this.builder.isStarted()) || (this.builder.isRunning())))
      this.builder.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is persisted before any file access so that isLoadingOrExpanding reports it
        // during the read.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
        // The default of 86400000 ms (24 hours) applies only when the extra is missing;
        // createLoadIntent always sets 0.
        long maxAge = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Any of the flag, the loader or a builder left from an earlier EXPAND being cancelled
          // turns the result into CANCELLED_LOADING, even if a playlist was read.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.builder == null) || (!this.builder.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before the broadcast so receivers can already get the new playlist through
                // getCurrentPlaylist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
                loadedIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            // Reached when loading returned null without cancellation; the STATUS extra (STALE,
            // NOT_FOUND or ERROR_LOADING) tells receivers why.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // Null or empty filename: nothing is read.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist oldPlaylist = currentPlaylist;
        // Without a current playlist there is nothing to expand, so the error broadcast has
        // neither filename nor ID.
        if (oldPlaylist != null)
        {
          String playlistId = oldPlaylist.id;
          // A missing resource-ID extra gives 0, which is never a valid resource ID, so
          // getStringArray throws Resources.NotFoundException for it.
          int filesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // A null filename still reads the save flag, because "".equals(null) is false;
          // savePlaylist then ends in ERROR_SAVING, while an empty filename never saves.
          if (!"".equals(filename))
            saveAfterExpanding = intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          Playlist expandedPlaylist;
          // A CANCEL received before this intent was handled stops here before any resources are
          // read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.id);
            expandedPlaylist = null;
            return;
          }
          else if (oldPlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in the field so a CANCEL during expand can reach it; id and title come from
              // the old playlist.
              this.builder = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
              if (this.builder != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The remaining metadata is copied so the expanded playlist keeps the old
                // description, artwork, author and genre.
                Playlist.PlaylistExpander currentExpander = this.builder;
                currentExpander.description = oldPlaylist.description;
                currentExpander.artwork = oldPlaylist.artwork;
                currentExpander.author = oldPlaylist.author;
                currentExpander.genre = oldPlaylist.genre;
                expandedPlaylist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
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
          // Cancellation during expand is only seen after expand and build return; the result is
          // discarded and currentPlaylist stays unchanged.
          if ((this.builder != null) && (this.builder.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist; currentPlaylist is swapped for the
            // expanded one only afterwards.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // savePlaylist moves the status on to SAVING and then SAVED or ERROR_SAVING, so
            // EXPANDED is not the final persisted status here.
            if (saveAfterExpanding)
            {
              savePlaylist(expandedPlaylist, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand
      "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so cancellation reaches the running
    // loader or builder at once instead of waiting behind the current intent.
    if ((intent != null) && ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.builder != null)
        this.builder.cancel();
      stopSelf();
    }
    // CANCEL intents are still passed on and queued; onHandleIntent matches none of its branches
    // for them and does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
