/*
 * Reads the fixed 128-byte ID3v1 tag at the end of an audio file into plain string fields.
 * readId3v1 reads only the last 128 bytes and checks them for the tag marker. It then slices the
 * fields out at fixed offsets through text, which strips the padding, and looks genre numbers up
 * in GENRES.
 */
package com.brirenex.lguminangtrbruoffln;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** The tags of one track. */
final class TrackInfo {

    /** The genres that an ID3v1 tag numbers, in the order of their numbers. */
    private static final String[] GENRES = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz",
        "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno",
        "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno",
        "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental",
        "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul",
        "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
        "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream",
        "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk",
        "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
        "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical",
        "Rock & Roll", "Hard Rock"
    };

    /**
     * Filled only by readId3v1, which never leaves a field null: text always returns at least an
     * empty string, and a missing track number or unknown genre becomes an empty string.
     */
    String title;
    String artist;
    String album;
    String year;
    String genre;
    String trackNumber;

    /**
     * Reads the ID3v1 tag at the end of a track's file.
     * @return the tags, or null when the file ends in no tag.
     */
    static TrackInfo readId3v1(File file) throws IOException {
        final byte[] tag = new byte[128];
        // Opening a missing file or a directory throws FileNotFoundException, which reaches the
        // caller. The file is closed again before parsing starts.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // A file shorter than the 128-byte tag cannot hold one, so the result is null instead
            // of a seek to a negative position.
            if (in.length() < tag.length) {
                return null;
            }
            in.seek(in.length() - tag.length);
            in.readFully(tag);
        }
        // A file made only of zero bytes, for example, has no marker here and gives null.
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
            return null;
        }
        final TrackInfo info = new TrackInfo();
        // The title occupies bytes 3 to 32, the artist 33 to 62, the album 63 to 92 and the year
        // 93 to 96; bytes 97 to 124 are not read.
        info.title = text(tag, 3, 30);
        info.artist = text(tag, 33, 30);
        info.album = text(tag, 63, 30);
        info.year = text(tag, 93, 4);
        // ID3v1.1 keeps the track number in the last byte of the comment, after a zero byte.
        final boolean numbered = tag[125] == 0 && tag[126] != 0;
        info.trackNumber = numbered ? String.valueOf(tag[126] & 0xff) : "";
        // Masking keeps bytes above 127 positive, so a stored 255 reads as 255 instead of -1.
        // Because it lies beyond the 80 entries of GENRES, it yields an empty genre.
        final int genre = tag[127] & 0xff;
        info.genre = genre < GENRES.length ? GENRES[genre] : "";
        return info;
    }

    /** A text field of the tag, without the zero bytes and spaces that pad it. */
    private static String text(byte[] tag, int offset, int length) {
        // Stops at the first zero byte inside the field, and trim then drops surrounding spaces.
        // For example, "Tides" followed by 25 zero bytes gives end = offset + 5. ISO-8859-1 maps
        // every byte to one character, so decoding never fails.
        int end = offset;
        while (end < offset + length && tag[end] != 0) {
            end++;
        }
        return new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
    }
}
