// Stand-in for Google Cast's MediaInfo (not served): the stream type constant the app uses.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
}
