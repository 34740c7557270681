// Stand-in for Google Cast's MediaMetadata (not served): the media type constant the app uses.
package com.google.android.gms.cast;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
}
