package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread, while CANCEL is
 * taken on the main thread in onStartCommand. Each step's status is written to shared preferences
 * so other components can read it through the static getters.
 */
public class Audioplayer_1597113719_512307d471_PlaylistManager extends IntentService
{
  /**
   * Static so the playlist outlives this service instance, which stops once its queue is empty;
   * EXPAND and SAVE work on whatever an earlier LOAD or EXPAND left here.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy write these on the main thread while the worker
   * thread is using them.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1597113719_512307d471_PlaylistManager()
  {
    super("Audioplayer_1597113719_512307d471_PlaylistManager");
  }

  static Intent createLoadIntent(Context localContext, String paramString)
  {
    Intent localIntent = new Intent("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.LOAD", null, localContext, Audioplayer_1597113719_512307d471_PlaylistManager.class);
    localIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 turns off the staleness check, because loadPlaylist only checks age when it
    // is positive.
    localIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
    return localIntent;
  }

  /**
   * Returns null when the playlist is stale, missing, unreadable, or the loader ends cancelled or
   * failed. A cancelled loader leaves the status unchanged; a failed one sets ERROR_LOADING. On
   * success it sets FRESH and notifies AudioService before the caller broadcasts.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.loader != null)
      try
      {
        long l1 = System.currentTimeMillis();
        this.loader.read(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the saved playlist. For example, now 1000 and timestamp 400 give 600; a
          // negative age means the timestamp is in the future.
          long l2 = l1 - this.loader.timestamp;
          // A positive max age rejects playlists that are older than it or dated in the future
          if ((paramLong > 0) && ((l2 < 0) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return localPlaylist;
  }

  /**
   * Reads the stored status and returns UNKNOWN when nothing was ever written.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  public static String getActionPrefix()
  {
    return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist or a null or empty filename ends in ERROR_SAVING with an error broadcast, as
   * does an IOException. Success sets SAVED and broadcasts PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.write(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * Keeps the field and the stored copy in step. broadcastError reads the field, so set the status
   * before broadcasting.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so a getStatus call made right after sees the new value.
        localEditor.commit();
      }
    }
  }

  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any intent is handled, because every broadcast goes through it.
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish; only a pending or running load is cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isStarted()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.builder != null) && ((this.builder.isStarted()) || (this.builder.isRunning())))
      this.builder.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str8 = paramIntent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
        // With no extra the max age is 86400000 ms, which is 24 hours.
        long l = paramIntent.getLongExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str8 != null) && (!"".equals(str8)))
        {
          Playlist localPlaylist6 = loadPlaylist(str8, l);
          // A cancel that arrived during the load wins over a loaded playlist, even though
          // loadPlaylist may already have set FRESH.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.builder == null) || (!this.builder.isCancelled())))
          {
            if (localPlaylist6 != null)
            {
              if (localPlaylist6 != null)
              {
                Intent localIntent4 = new Intent();
                localIntent4.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_LOADED");
                localIntent4.addCategory("android.intent.category.DEFAULT");
                // Assigned before the broadcast so receivers that call getCurrentPlaylist see the
                // new playlist.
                currentPlaylist = localPlaylist6;
                localIntent4.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", str8);
                localIntent4.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist6.id);
                this.broadcastManager.sendBroadcast(localIntent4);
              }
              return;
            }
            // The STATUS extra carries the reason loadPlaylist recorded, for example STALE or
            // NOT_FOUND.
            Intent localIntent2 = new Intent();
            localIntent2.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent2.addCategory("android.intent.category.DEFAULT");
            localIntent2.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
            localIntent2.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", str8);
            this.broadcastManager.sendBroadcast(localIntent2);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str8, null);
          return;
        }
        // A missing or empty filename fails without touching the loader.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str8, null);
        return;
      }
      if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.EXPAND".equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND needs a playlist from an earlier load; without one it reports ERROR_EXPANDING
        // with no id.
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 != null)
        {
          String str2 = localPlaylist1.id;
          // All four array ids are required. A missing extra gives 0, which getStringArray rejects
          // with an exception.
          int i = paramIntent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str3 = paramIntent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
          boolean bool = false;
          // A null filename passes this check, so save-after-expanding can still run and then end
          // in ERROR_SAVING.
          if (!"".equals(str3))
            bool = paramIntent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          Playlist localPlaylist2;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist1.id);
            localPlaylist2 = null;
            return;
          }
          else if (localPlaylist1 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.builder = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
              if (this.builder != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localPlaylistExpander = this.builder;
                localPlaylistExpander.description = localPlaylist1.description;
                localPlaylistExpander.artwork = localPlaylist1.artwork;
                localPlaylistExpander.author = localPlaylist1.author;
                localPlaylistExpander.genre = localPlaylist1.genre;
                localPlaylist2 = localPlaylistExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist2 = null;
              }
            }
            else
            {
              localPlaylist2 = null;
            }
          }
          else
          {
            localPlaylist2 = null;
          }
          // A cancel during the build wins over a built playlist.
          if ((this.builder != null) && (this.builder.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str2);
            return;
          }
          if (localPlaylist2 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist; currentPlaylist is swapped for the
            // expanded one only afterwards.
            AudioService.onPlaylistExpanded(localPlaylist2);
            if (localPlaylist2 != null)
            {
              Intent localIntent5 = new Intent();
              localIntent5.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent5.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = localPlaylist2;
              localIntent5.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
              this.broadcastManager.sendBroadcast(localIntent5);
            }
            if (bool)
            {
              savePlaylist(localPlaylist2, str3);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str2);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.SAVE".equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current; if there is none, the result is ERROR_SAVING.
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL is handled in onStartCommand
      "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.CANCEL".equals(str1);
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // onStartCommand runs as each start request arrives, before the intent is queued, so CANCEL
    // reaches the job already running. The flag stays set for this instance, so LOAD and EXPAND
    // intents it handles afterwards also report cancellation.
    if ((paramIntent != null) && ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597113719_512307d471.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.builder != null)
        this.builder.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued and reaches onHandleIntent, which ignores it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
