// Stand-in for the Casty player of a cast device: it keeps the media it was asked to play.
package pl.droidsonroids.casty;

public class CastyPlayer {

    private MediaData loaded;

    /** Loads media on the device. */
    public void loadMediaAndPlay(MediaData mediaData) {
        loaded = mediaData;
    }

    /** The media last loaded. */
    public MediaData getLoaded() {
        return loaded;
    }
}
