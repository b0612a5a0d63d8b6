package com.appyet.entity.mediastore;

/**
 * A local media file or folder, or a header row (viewType 0) over them.
 */
public class MediaStoreItem {
    public int viewType;
    public String name;
    public String path;
    public String thumbnailUrl;
    /** "Local.Video" for a video. */
    public String mediaType;
    /** Length in milliseconds. */
    public long duration;
    /** Files in a folder. */
    public int count;
}
