package com.prinonex.drmusic3.Data;

/**
 * One row of the music list: a song, or a group header when isGroupHeader() is true.
 */
public class MediaData {

    // path is an android.resource Uri
    public static final int DEMO = 0;
    // path is a file path
    public static final int AUDIO = 1;

    private String name;
    private String path;
    private String artist;
    // e.g. "1:34"
    private String time;
    private int type;
    private boolean isGroupHeader;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setIsGroupHeader(boolean isGroupHeader) {
        this.isGroupHeader = isGroupHeader;
    }
}
