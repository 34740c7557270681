/*
 * Checks multi-selection in the file list. A long-press starts a selection, later taps toggle
 * items instead of opening them, Select all and Select none set every item, and the back key
 * clears a selection without closing the activity. The copy, rename and new-folder menu items
 * follow how many files are selected. A second test checks that reloading the list with a new
 * entry drops the selection.
 */
package uk.co.dravenix.sambafilemanager;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selection: long-press, taps while selecting, Select all / none, the back key and the menu groups. */
public class SelectionTest extends AppTestBase {

    /**
     * An item counts as selected when its background colour equals colorIconSelected; a background
     * that is not a ColorDrawable makes the cast throw.
     */
    private boolean selected(String name) {
        return ((ColorDrawable) item(name).getBackground()).getColor()
                == activity.getResources().getColor(R.color.colorIconSelected);
    }

    private void assertGroups(boolean selectCopy, boolean rename, boolean newFolder) {
        Menu menu = menu();
        assertEquals(selectCopy, menu.findItem(R.id.menu_copy).isVisible());
        assertEquals(rename, menu.findItem(R.id.menu_rename).isVisible());
        assertEquals(newFolder, menu.findItem(R.id.menu_new_folder).isVisible());
        // Paste is expected hidden throughout, since nothing is copied in these tests.
        assertFalse(menu.findItem(R.id.menu_paste).isVisible());
    }

    @Test
    public void selectionFollowsTouchesMenuAndBackKey() throws IOException {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        write(new File(root, "c.txt"), "c");
        start();
        assertGroups(false, false, true);

        item("a.txt").performLongClick();
        assertTrue(selected("a.txt"));
        assertFalse(selected("b.txt"));
        // With one file selected, rename is shown and new folder is hidden.
        assertGroups(true, true, false);

        item("b.txt").performClick();
        assertTrue(selected("b.txt"));
        // With two files selected, rename is hidden, and the tap opened nothing.
        assertGroups(true, false, false);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        item("a.txt").performClick();
        assertFalse(selected("a.txt"));
        assertGroups(true, true, false);

        pick(R.id.menu_select_all);
        assertTrue(selected("a.txt") && selected("b.txt") && selected("c.txt"));

        pick(R.id.menu_select_none);
        assertFalse(selected("a.txt") || selected("b.txt") || selected("c.txt"));
        assertGroups(false, false, true);

        item("c.txt").performLongClick();
        // Back while selecting clears the selection; the next assertion checks that the activity
        // is not finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(selected("c.txt"));
        assertFalse(activity.isFinishing());
        assertGroups(false, false, true);
    }

    @Test
    public void reloadWithOtherEntriesDropsTheSelection() throws IOException {
        write(new File(root, "b.txt"), "b");
        write(new File(root, "c.txt"), "c");
        start();
        item("c.txt").performLongClick();

        write(new File(root, "a.txt"), "a");
        // The broadcast makes the list reload. Since a.txt sorts first, c.txt moves from position
        // 1 to 2, and the selection is dropped rather than moved with it.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names());
        assertFalse(selected("b.txt") || selected("c.txt"));
        assertGroups(false, false, true);
    }
}
