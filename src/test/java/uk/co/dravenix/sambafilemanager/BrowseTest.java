/*
 * Browsing tests: each writes entries into the temporary storage, starts HomeActivity and checks
 * the grid, path line, menu and started intents. They cover the list's order and hidden-entry
 * filter, the icon picked per entry, the stored hidden-files toggle, navigation with back and
 * home, reloading on refresh and on a finished download, a folder that vanishes while open, and
 * opening a file through a content URI.
 */
package uk.co.dravenix.sambafilemanager;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import d.a.a.a.animation.adapter.NoAnimationAdapter;
import uk.co.dravenix.sambafilemanager.utilities.FileCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse, navigate, open a file and hidden files. */
public class BrowseTest extends AppTestBase {

    private float iconAlpha(String name) {
        // Alpha of an entry's icon; hidden entries are expected at 0.2, the rest at 1.
        return ((ImageView) item(name).findViewById(R.id.icon_image_view)).getAlpha();
    }

    @Test
    public void listsFoldersFirstThenNamesIgnoringCaseWithoutHiddenEntries() throws IOException {
        write(new File(root, "b.txt"), "b");
        write(new File(root, "A.txt"), "a");
        write(new File(root, ".hidden"), "h");
        new File(root, "zeta").mkdir();
        new File(root, "Beta").mkdir();
        start();

        // Folders first (Beta before zeta, case ignored), then files (A.txt before b.txt, case
        // ignored); .hidden is left out by default.
        assertEquals(Arrays.asList("Beta", "zeta", "A.txt", "b.txt"), names());
        assertEquals(root.getPath(), pathLine());
        assertTrue(grid().getAdapter() instanceof NoAnimationAdapter);
    }

    private int iconColour(String name) {
        ImageView icon = (ImageView) item(name).findViewById(R.id.icon_image_view);
        // Icons load in the background, so this settles up to 50 times until the icon holds a
        // BitmapDrawable.
        for (int i = 0; i < 50 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            settle();
        }
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // One centre pixel is enough to tell the red thumbnail apart from each icon drawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int drawableColour(int drawable) {
        // Decodes the expected resource and samples the same centre pixel, so both sides compare
        // as bitmaps.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void specialFoldersGetTheirIconAndImagesAThumbnail() throws IOException {
        // Robolectric keeps the public folders apart from its storage root: browse their parent.
        root = Environment.getExternalStoragePublicDirectory(null);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Asking for the public Downloads folder creates it under the root, giving the list a
        // special folder to show.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new File(root, "plain").mkdir();
        // An 8x8 all-red PNG, so its thumbnail's centre pixel is pure red.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(root, "photo.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        write(new File(root, "notes.txt"), "n");
        start();

        assertEquals(drawableColour(R.drawable.folder_white_download_64dp), iconColour(Environment.DIRECTORY_DOWNLOADS));
        assertEquals(drawableColour(R.drawable.new_folder_white_64dp), iconColour("plain"));
        assertEquals(Color.RED, iconColour("photo.png"));
        assertEquals(drawableColour(R.drawable.file_white_64dp), iconColour("notes.txt"));
    }

    @Test
    public void hiddenFilesToggleIsStoredAndShownFaded() throws IOException {
        write(new File(root, ".hidden"), "h");
        write(new File(root, "seen.txt"), "s");
        start();
        assertEquals(Collections.singletonList("seen.txt"), names());

        // The toggle is saved in default shared preferences and shown as the item's checked state.
        pick(R.id.menu_hide_hidden_files);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pref_hidden_file", false));
        assertTrue(menu().findItem(R.id.menu_hide_hidden_files).isChecked());
        assertEquals(Arrays.asList(".hidden", "seen.txt"), names());
        assertEquals(0.2f, iconAlpha(".hidden"), 0f);
        assertEquals(1f, iconAlpha("seen.txt"), 0f);

        // Picking it again turns it off and hides .hidden once more.
        pick(R.id.menu_hide_hidden_files);
        assertEquals(Collections.singletonList("seen.txt"), names());
    }

    @Test
    public void tapOpensFolderBackGoesUpHomeGoesToRoot() throws IOException {
        File inner = new File(root, "outer/inner");
        inner.mkdirs();
        write(new File(inner, "deep.txt"), "d");
        start();

        item("outer").performClick();
        settle();
        item("inner").performClick();
        settle();
        assertEquals(inner.getPath(), pathLine());
        assertEquals(Collections.singletonList("deep.txt"), names());
        // Each opened folder adds one back-stack entry: two taps, two entries.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        // back_btn goes up one level to outer, whose only entry is inner.
        fragment().getView().findViewById(R.id.back_btn).performClick();
        settle();
        assertEquals(inner.getParent(), pathLine());
        assertEquals(Collections.singletonList("inner"), names());

        // home_btn returns to the storage root from any depth.
        fragment().getView().findViewById(R.id.home_btn).performClick();
        settle();
        assertEquals(root.getPath(), pathLine());
        assertEquals(Collections.singletonList("outer"), names());
    }

    @Test
    public void refreshAndFinishedDownloadReloadTheList() throws IOException {
        start();
        // Written after start, so it appears only once something reloads the list.
        write(new File(root, "new.txt"), "n");
        fragment().onRefresh();
        settle();
        assertEquals(Collections.singletonList("new.txt"), names());

        write(new File(root, "fetched.zip"), "z");
        // The download-complete broadcast alone must reload the current folder; fetched.zip sorts
        // before new.txt.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        assertEquals(Arrays.asList("fetched.zip", "new.txt"), names());
    }

    @Test
    public void unlistableFolderShowsMessageAndEmptyGrid() throws IOException {
        File gone = new File(root, "gone");
        write(new File(gone, "x.txt"), "x");
        start();
        item("gone").performClick();
        settle();
        assertEquals(Collections.singletonList("x.txt"), names());

        // Removing the open folder makes the next listing fail, which must show a toast and an
        // empty grid instead of the stale x.txt.
        FileCounter.Deleter.deleteRecursively(gone);
        fragment().onRefresh();
        settle();

        assertEquals("Unable to list directory contents.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid().getAdapter().getItemCount());
        assertEquals(0, names().size());
    }

    @Test
    public void tapOnFileSendsViewIntentWithContentUriAndChooserWithoutHandler() throws IOException {
        write(new File(root, "notes.txt"), "n");
        start();

        item("notes.txt").performClick();
        // Without checkActivities, Robolectric records the started intent whether or not anything
        // handles it.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // A content URI from the app's provider authority plus the read-grant flag lets the
        // receiving app read the file.
        assertEquals("uk.co.dravenix.sambafilemanager.provider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The phone resolves only the chooser, as its system does.
        ComponentName resolver = new ComponentName("android", "ResolverActivity");
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(resolver);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(resolver, choosing);
        // With checkActivities on, starting an intent nothing resolves throws, so only the chooser
        // registered above can start; the app must fall back to a chooser titled with the file
        // name.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        item("notes.txt").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open notes.txt with", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }
}
