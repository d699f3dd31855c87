package com.brirenex.lguminangtrbruoffln;

/** Receives the tags read from a track's file, or null when the file holds none. */
interface TrackInfoListener {

    void onTrackInfo(TrackInfo trackInfo);
}
