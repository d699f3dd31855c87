package com.brirenex.lguminangtrbruoffln;

/** The tags of one track. */
final class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
    String genre;
    String trackNumber;
}
