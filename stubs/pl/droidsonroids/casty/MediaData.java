// Stand-in for Casty's MediaData: what a cast device is asked to play.
package pl.droidsonroids.casty;

public class MediaData {

    public final String url;
    public final int streamType;
    public final String contentType;
    public final int mediaType;
    public final String title;
    public final String imageUrl;

    private MediaData(Builder builder) {
        url = builder.url;
        streamType = builder.streamType;
        contentType = builder.contentType;
        mediaType = builder.mediaType;
        title = builder.title;
        imageUrl = builder.imageUrl;
    }

    public static class Builder {
        private final String url;
        private int streamType;
        private String contentType;
        private int mediaType;
        private String title;
        private String imageUrl;

        public Builder(String url) {
            this.url = url;
        }

        /** Stream type. */
        public Builder setStreamType(int streamType) { this.streamType = streamType; return this; }
        /** Content type. */
        public Builder setContentType(String contentType) { this.contentType = contentType; return this; }
        /** Media type. */
        public Builder setMediaType(int mediaType) { this.mediaType = mediaType; return this; }
        /** Title. */
        public Builder setTitle(String title) { this.title = title; return this; }
        /** Image address. */
        public Builder addPhotoUrl(String imageUrl) { this.imageUrl = imageUrl; return this; }

        public MediaData build() {
            return new MediaData(this);
        }
    }
}
