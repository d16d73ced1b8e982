/*
 * Holds public fields for one audio track: stream format details, tag metadata, a file path with
 * start offset and lengths, a lyric flag and a list position, with toString giving a colon-joined
 * summary.
 */
package com.belrivia.music;

public class MusicEntry {
    public String mimeType;
    public String name;//歌曲名称

    public String Format;// "MP3"
    public String BitRate;// "256000"
    public String SampleRate;// "48000"
    public String Channels;// "2"
    public String MpegLayer;// "Layer 3"
    public String genre;// "Other"

    public String title;
    public String artist;
    public String album;
    public String author;
    public String songName;
    public String singer;

    public String fileRelPath;
    public long Mp3StartByte;
    public int TrackLength;
    public double PreciseTrackLength;
    public boolean lyric;
    public int index;

    @Override
    public String toString() {
        // mimeType:name:title:artist:album:genre:lyric:index
        StringBuilder sb = new StringBuilder();
        // Null fields print as the text null and colons inside values are not escaped, so
        // splitting the result on colons will not always give back eight parts.
        sb.append(mimeType).append(":");
        sb.append(name).append(":");
        sb.append(title).append(":");
        sb.append(artist).append(":");
        sb.append(album).append(":");
        sb.append(genre).append(":");
        sb.append(lyric).append(":");
        sb.append(index);
        return sb.toString();
    }
}
