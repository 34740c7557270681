/*
 * Casting tests: tapping a video starts a local HTTP server on port 8080 that serves files by
 * absolute path, then opens the video locally or, with a cast device connected, loads its URL and
 * a saved thumbnail into the cast player. Responses are checked with real HTTP requests, and the
 * last test checks that destroying the activity stops the server.
 */
package uk.co.dravenix.sambafilemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import pl.droidsonroids.casty.MediaData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a video starts the file server and casts it, or opens it locally. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastTest extends AppTestBase {

    private static HttpURLConnection get(String path) throws IOException {
        // The path is appended as is, so it must be the absolute path the server expects.
        return (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
    }

    @Test
    public void videoWithoutDeviceOpensLocallyAndIsServed() throws IOException {
        File video = write(new File(root, "clip.mp4"), "video bytes");
        start();

        item("clip.mp4").performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("video/mp4", opened.getType());
        HttpURLConnection connection = get(video.getAbsolutePath());
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals("video bytes", new String(in.readAllBytes()));
        }
        // A missing file and a folder both get 404: only regular files are served.
        assertEquals(404, get(new File(root, "missing.mp4").getAbsolutePath()).getResponseCode());
        assertEquals(404, get(root.getAbsolutePath()).getResponseCode());
    }

    @Test
    public void videoIsCastToConnectedDeviceWithSavedThumbnail() throws IOException {
        File video = new File(root, "clip.mp4");
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The clip holds PNG bytes under an .mp4 name; the test then expects a non-empty thumbnail
        // beside it.
        try (FileOutputStream out = new FileOutputStream(video)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        assertEquals("Cast", menu().getItem(2).getTitle().toString());
        activity.getCastContext().connect();
        assertEquals("Connected to Chromecast device.", ShadowToast.getTextOfLatestToast());

        item("clip.mp4").performClick();
        // Loading follows background work, so this settles up to 50 times until the player reports
        // loaded media.
        for (int i = 0; i < 50 && activity.getCastContext().getPlayer().getLoaded() == null; i++) {
            settle();
        }

        // A dot, the video's name, then .png, in the same folder, so the list hides it by default.
        File thumbnail = new File(root, ".clip.mp4.png");
        assertTrue(thumbnail.length() > 0);
        MediaData loaded = activity.getCastContext().getPlayer().getLoaded();
        assertEquals("http://10.0.0.7:8080" + video.getAbsolutePath(), loaded.url);
        assertEquals("http://10.0.0.7:8080" + thumbnail.getAbsolutePath(), loaded.imageUrl);
        assertEquals("video/mp4", loaded.contentType);
        assertEquals("clip.mp4", loaded.title);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.getCastContext().disconnect();
        assertEquals("Disconnected from Chromecast device.", ShadowToast.getTextOfLatestToast());
        // Destroyed here, and controller cleared so finish does not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        // Once the server has stopped the connection is refused and throws IOException, the
        // expected outcome.
        try {
            get(video.getAbsolutePath()).getResponseCode();
            assertFalse("server still answers after onDestroy", true);
        } catch (IOException expected) {
            // the server stopped with the activity
        }
    }
}
