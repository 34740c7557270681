/*
 * Runs the real HomeActivity under Robolectric and prints its title, its path line and the file
 * names in its grid, so the start screen can be checked from a terminal. External storage can
 * first be pointed at a given folder; the views are read only after the AsyncTask pool has
 * drained.
 */
package uk.co.dravenix.sambafilemanager;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would and prints what the screen shows. Not a test: run it with
 * mvn -q test -Dtest=AppLauncher [-Dstorage=FOLDER], FOLDER standing in for external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws InterruptedException {
        String storage = System.getProperty("storage");
        if (storage != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 10 ms; idling the main looper runs what background tasks posted to it, so
        // their results reach the views.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
        // One last idle runs whatever the final task posted after the pool emptied.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Path: " + ((TextView) activity.findViewById(R.id.fading_tv_test)).getText());
        RecyclerView grid = activity.findViewById(R.id.file_list_recycler_view);
        // Only children the RecyclerView has laid out are printed, so a long folder may be cut
        // short.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.file_name_text_view)).getText());
        }
    }
}
