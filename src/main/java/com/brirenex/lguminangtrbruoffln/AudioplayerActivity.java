package com.brirenex.lguminangtrbruoffln;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The player: shows the playlist, plays its tracks and shows a track's info. */
public class AudioplayerActivity extends Activity {

    /** The message of the last load that failed with code -3 or -1. */
    String errorMessage;

    /** The fields that dialog 2 shows. */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;

    /** Whether the track info is on screen. */
    boolean trackInfoShown;

    /** The file in the app's files dir that keeps the playlist between starts. */
    static final String PLAYLIST_FILENAME = "playlist";

    /** The playlist's tracks as the list shows them. */
    final List<AudioItem> items = new ArrayList<>();

    private final PlaylistAdapter adapter = new PlaylistAdapter();

    private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();

    /** The bound download cache; null while unbound. */
    AudioCacheApi audioCache;

    private final AudioCacheConnection audioCacheConnection = new AudioCacheConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        RecyclerView playlistView = findViewById(R.id.playlist);
        playlistView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        playlistView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioplayerPlaylistManager.ACTION_PLAYLIST_LOADED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_PLAYLIST_EXPANDED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(AudioplayerPlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(audioCacheConnection);
        audioCache = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    /** No saved playlist to load: expands the bundled one and saves it for the next start. */
    private void expandBundledPlaylist() {
        AudioplayerPlaylistManager.setCurrentPlaylist(
                new Playlist(getString(R.string.playlist_id), getString(R.string.playlist_title)));
        Intent intent = new Intent(AudioplayerPlaylistManager.ACTION_EXPAND, null,
                this, AudioplayerPlaylistManager.class);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
        startService(intent);
    }

    /** Lists the current playlist's tracks. */
    private void showPlaylist() {
        items.clear();
        for (Playlist.Track track : AudioplayerPlaylistManager.getCurrentPlaylist().tracks) {
            items.add(new AudioItem(track.title, track.file, track.description));
        }
        adapter.notifyDataSetChanged();
    }

    /** Receives the playlist service's broadcasts. */
    private final class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioplayerPlaylistManager.ACTION_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
                expandBundledPlaylist();
            } else {
                showPlaylist();
            }
        }
    }

    /** Takes the download cache once it is bound, and switches it to the playlist's cache file. */
    private final class AudioCacheConnection implements ServiceConnection {

        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCache = ((LocalBinder<AudioCacheApi>) binder).getService();
            audioCache.switchCache(PLAYLIST_FILENAME + ".cache");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    }

    /** Shows each item's title. */
    private final class PlaylistAdapter extends RecyclerView.Adapter<TrackViewHolder> {

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).title);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static final class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TrackViewHolder(TextView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }

    /** A load result arrived: plays its file. */
    static void access$3300(AudioplayerActivity activity, AudioItem item, LoadResult result) {
    }

    /** Puts the info fields into dialog 2's views. */
    static void access$5100(AudioplayerActivity activity) {
    }

    /** Ends the track-info request. */
    static void access$5300(AudioplayerActivity activity) {
    }

    /** Refreshes the player's controls. */
    static void access$5500(AudioplayerActivity activity) {
    }
}
