/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while onStartCommand handles cancel requests on the main thread as soon as they arrive. Each
 * request moves a status through setStatus, which keeps it in a field and writes it to shared
 * preferences so other components can poll it with readStatus and its helpers. Results go out as
 * local broadcasts. A loaded or expanded playlist is kept in a static field that later expand and
 * save requests read. Loading and saving both go through Playlist.PlaylistLoader, and expanding
 * builds a new playlist with Playlist.PlaylistExpander from four string-array resources.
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

public class PlaylistManager extends IntentService {

    /**
     * Volatile because onStartCommand and onDestroy on the main thread set its state while the
     * worker thread reads it. savePlaylist also replaces it with a loader that writes.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by a CANCEL request and not reset anywhere in this class, so it stays true for the
     * rest of this service instance.
     */
    private volatile boolean cancelled;

    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the last value passed to setStatus, and the broadcast senders put its name in their
     * STATUS extras.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared across the process: it is set after a successful load or expansion and read by EXPAND
     * and SAVE requests.
     */
    private static Playlist currentPlaylist;

    public PlaylistManager() {
        super("Audioplayer_1597072185_e5069eeccf_PlaylistManager");
    }

    /**
     * Builds a LOAD request whose maximum age is 0, which loadPlaylist treats as accepting a file
     * of any age. Without this extra, onHandleIntent would apply its one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;
        intent = new Intent("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every send method uses this manager, so it must exist before any request is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** @return null on failure. Caller should check loader.isCancelled(), loader.hasFailed() */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {

                // The time is taken before reading, so the age check compares the file's timestamp
                // with the moment the request began.
                long dtNow = System.currentTimeMillis();
                loader.read(this, filename);
                // If the loader failed or was cancelled without throwing, this returns null. A
                // cancel leaves the status at LOADING; a failure sets ERROR_LOADING.
                if (!loader.isCancelled()
                        && !loader.hasFailed()
                ) {
                    // Example with the one-day default of 86,400,000 ms: a timestamp 90,000,000 ms
                    // before now gives an age above the limit, so STALE is set and null returned.
                    // A timestamp later than now gives a negative age and is also STALE.
                    long dtDownloaded = loader.timestamp;

                    // A non-positive maximum age accepts a playlist file of any age
                    if (maxAgeMillis > 0
                            && ((dtNow - dtDownloaded) < 0 || (dtNow - dtDownloaded) > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // Only a complete, fresh read reaches this point. The playlist is built,
                    // marked FRESH and handed to AudioService before the caller broadcasts it.
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;

            } catch (FileNotFoundException fnfEx) {
                // Exceptions set the status and fall through to return null. Unless the request
                // was cancelled, the caller then sends a not-loaded broadcast carrying that
                // status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Stores the playlist as current before sending, so a receiver that calls getCurrentPlaylist
     * sees it. With a null playlist the broadcast goes out with no extras.
     */
    private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
        Intent intent;
        intent = new Intent();
        intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            setCurrentPlaylist(playlist);
            intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistNotLoadedBroadcast(String filename) {
        Intent intent;
        intent = new Intent();
        intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing loaded, for example STALE, NOT_FOUND or
        // ERROR_LOADING.
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent intent;
        intent = new Intent();
        intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for invalid requests, cancellations and failed expansions or saves. It carries the
     * current status name, and adds the filename and playlist id only when they are given.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent;
        intent = new Intent();
        intent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the writer from savePlaylist, so it is not marked
        // cancelled. A loader still reading gets its state set to CANCELLED directly.
        if (
                status != PlaylistStatus.SAVING
                &&
                loader != null
                && (loader.isStarted() || loader.isRunning())
                ) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (
                expander != null
                && (expander.isStarted() || expander.isRunning())
                ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports it while the read
                // runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age defaults to one day: 24 × 60 × 60 × 1000 =
                // 86,400,000 ms.
                final long maxAge = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a cancelled request reports
                    // CANCELLED_LOADING even if a playlist came back. An expander left cancelled
                    // by an earlier EXPAND request in this instance also counts.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (playlist != null) {
                        sendPlaylistLoadedBroadcast(filename, playlist);
                    } else {
                        sendPlaylistNotLoadedBroadcast(filename);
                    }

                }
            } else if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist left by an earlier load or expansion. With none,
                // the request fails at once with neither a filename nor an id.
                final Playlist currentPlaylist = PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;

                Playlist newPlaylist;
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                String filename;
                boolean saveAfterExpanding;

                // Each ID must name a string-array resource, because getStringArray throws
                // Resources.NotFoundException for the default 0.
                filesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                titlesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                descriptionsResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                trackTypesResId = intent.getIntExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a filename other than the empty string. A null
                // filename passes this test and is then rejected by savePlaylist with
                // ERROR_SAVING.
                saveAfterExpanding = (
                        (!"".equals(filename))
                                && intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                );


                if (!cancelled) {
                    String[] files, titles, descriptions, trackTypes;
                    Resources resources;
                    // The expander is stored in the field before expanding so that a CANCEL
                    // arriving on the main thread can reach it. It is created from the current
                    // playlist's id and title and copies its description, artwork, author and
                    // extras.
                    if (currentPlaylist != null
                            && (resources = getResources()) != null
                            && ((this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title)) != null)
                            ) {
                        files = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);
                        expander.description = currentPlaylist.description;
                        expander.artwork = currentPlaylist.artwork;
                        expander.author = currentPlaylist.author;
                        expander.extras = currentPlaylist.extras;
                        newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    } else {
                        newPlaylist = null;
                    }
                } else {
                    // A cancel received before expansion starts ends the request here, reporting
                    // the current playlist's id.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylist.id);
                    newPlaylist = null;
                    return;
                }

                // A cancel during expansion wins over any result, so the current playlist is not
                // replaced.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (newPlaylist != null) {
                    // On success AudioService is told first. Then the new playlist replaces the
                    // current one and its id is broadcast, and only after that is it saved, if
                    // requested.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);

                    if (newPlaylist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(newPlaylist);
                        broadcastIntent.putExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is current when the request runs. A null playlist
                // or filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist;
                playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            } else if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Validates first, then writes through a new loader that wraps the playlist. Because this
     * replaces the loader field, onDestroy skips cancelling the loader while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);// once more, cause it might have been expanding

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {

                    loader.write(this, filename);
                    // SAVED and the saved broadcast follow only a write that returned without an
                    // IOException.
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSavedBroadcast(filename);
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }

        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier request. The intent is still passed to super and later
     * reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            final String action = intent.getAction();
            if ("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        PlaylistManager.currentPlaylist = currentPlaylist;
    }


    /**
     * These helpers read the stored status, not the field, so any component with a context can use
     * them. The value may be left over from a request that has already finished.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus (context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }


    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // A missing key gives UNKNOWN. valueOf throws IllegalArgumentException if the stored
            // text is not a constant name.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // already sees the new value.
                editor.commit();
            }
        }

    }

    /**
     * Every status change goes through here, which keeps the field and the stored copy equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", status);
    }

    /**
     * This prefix covers the action and broadcast names only. Extra keys use the shorter
     * "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra." prefix.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072185_e5069eeccf.PlaylistManager.";
    }

}
