/*
 * Tests of the menu's file operations: a long click selects an entry, pick runs a menu item and
 * answer fills an input dialog, then each test checks storage, the grid, toasts and dialogs. They
 * cover copy, cut and paste through the shared clipboard, paste conflicts, delete counts, rename,
 * new folders, the properties dialog with its size units, and queued downloads.
 */
package uk.co.dravenix.sambafilemanager;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;

import uk.co.dravenix.sambafilemanager.utilities.Clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copy, cut and paste, delete, rename, new folder, properties and download. */
public class FileOperationsTest extends AppTestBase {

    private void open(String folder) {
        // Opening a folder loads in the background, so it settles before the grid is read.
        item(folder).performClick();
        settle();
    }

    private String properties() {
        // Returns the message text of the dialog the information item opens.
        pick(R.id.menu_information);
        return dialog().getContentView().getText().toString();
    }

    @Test
    public void copyThenPasteCopiesAndCutThenPasteMoves() throws IOException {
        File copied = write(new File(root, "copied.txt"), "copy me");
        File moved = write(new File(root, "moved.txt"), "move me");
        File dest = new File(root, "dest");
        dest.mkdir();
        start();

        // A long click selects the entry the copy item then acts on.
        item("copied.txt").performLongClick();
        pick(R.id.menu_copy);
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
        // With something on the clipboard, paste shows and copy hides.
        assertTrue(menu().findItem(R.id.menu_paste).isVisible());
        assertFalse(menu().findItem(R.id.menu_copy).isVisible());
        open("dest");
        pick(R.id.menu_paste);
        // Any ProgressDialog shown during the paste counts, as it may already be dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertEquals(Collections.singletonList("copied.txt"), names());
        assertTrue(copied.exists());
        // A finished copy paste leaves the clipboard empty while the source stays.
        assertTrue(Clipboard.getInstance().isEmpty());

        activity.onBackPressed();
        settle();
        item("moved.txt").performLongClick();
        pick(R.id.menu_cut);
        open("dest");
        pick(R.id.menu_paste);
        assertEquals(Arrays.asList("copied.txt", "moved.txt"), names());
        assertFalse(moved.exists());
        assertTrue(new File(dest, "moved.txt").exists());
    }

    @Test
    public void pasteErrorsShowAndCancelEmptiesClipboard() throws IOException {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "dest/a.txt"), "other");
        start();

        item("a.txt").performLongClick();
        pick(R.id.menu_copy);
        open("dest");
        pick(R.id.menu_paste);
        // A name clash is refused with an error toast, leaving the existing dest/a.txt as the only
        // entry.
        assertEquals("Error: a.txt already exists in destination", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("a.txt"), names());

        activity.onBackPressed();
        settle();
        item("a.txt").performLongClick();
        pick(R.id.menu_copy);
        pick(R.id.menu_cancel_paste);
        assertTrue(Clipboard.getInstance().isEmpty());
        assertFalse(menu().findItem(R.id.menu_paste).isVisible());
    }

    @Test
    public void cutFolderThatCannotMoveKeepsItsFiles() throws IOException {
        File inner = write(new File(root, "Photos/p.txt"), "p");
        // dest already holds a file named Photos, so moving the folder there fails; the failed cut
        // must leave p.txt in place.
        write(new File(root, "dest/Photos"), "a file with the folder's name");
        start();

        item("Photos").performLongClick();
        pick(R.id.menu_cut);
        open("dest");
        pick(R.id.menu_paste);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertTrue(inner.exists());
    }

    @Test
    public void deleteAfterConfirmationReportsCounts() throws IOException {
        write(new File(root, "file.txt"), "f");
        write(new File(root, "folder/inner/x.txt"), "x");
        File vanishing = write(new File(root, "vanishing.txt"), "v");
        start();

        pick(R.id.menu_select_all);
        pick(R.id.menu_delete);
        // Deleted after selection but before confirming, so one delete fails.
        vanishing.delete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Contents count item by item: file.txt, folder, inner and x.txt make 4 deleted,
        // vanishing.txt the one not deleted.
        assertEquals("4 items deleted, 1 items not deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, root.list().length);
        assertEquals(0, names().size());
    }

    @Test
    public void renameUsesDialogWithTheName() throws IOException {
        write(new File(root, "old.txt"), "o");
        start();

        item("old.txt").performLongClick();
        pick(R.id.menu_rename);
        assertEquals("old.txt", dialog().getInputEditText().getText().toString());
        // setText replaces the prefilled name wholly with new.txt.
        answer("new.txt");

        assertEquals(Collections.singletonList("new.txt"), names());
        assertTrue(new File(root, "new.txt").exists());
    }

    @Test
    public void newFolderIsCreatedOnceThenReportsError() throws IOException {
        write(new File(root, "a.txt"), "a");
        start();
        item("a.txt").performClick();

        pick(R.id.menu_new_folder);
        answer("Docs");
        assertTrue(new File(root, "Docs").isDirectory());
        assertEquals("Folder Docs created.", ShadowToast.getTextOfLatestToast());
        // Docs sorts before a.txt because folders come first.
        assertEquals(Arrays.asList("Docs", "a.txt"), names());

        // Docs now exists, so a second create fails with an error toast.
        pick(R.id.menu_new_folder);
        answer("Docs");
        assertEquals("Error creating folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void propertiesShowDetailsOfOneAndCountOfSeveral() throws IOException {
        File small = write(new File(root, "a.txt"), "hello");
        write(new File(root, "dir/one"), "1");
        write(new File(root, "dir/two"), "2");
        start();

        item("a.txt").performLongClick();
        String details = properties();
        // 'hello' is 5 bytes, below the switch point, so it shows in bytes.
        assertTrue(details, details.startsWith("Name: a.txt\nSize: 5 bytes\nLast Modified: "));
        assertTrue(details, details.endsWith("\nFile Path: " + small.getAbsolutePath()));

        pick(R.id.menu_select_all);
        // The count includes folder contents: a.txt, dir, dir/one and dir/two make 4.
        assertEquals("Objects Selected: 4", properties());
    }

    @Test
    public void propertiesSizeSwitchesUnitAtHalfOfTheNext() throws IOException {
        // Units switch once a size reaches half the next unit: 511 stays bytes, 512/1024 gives
        // 0.50 kb, 600/1024 gives 0.59 kb to two decimals, and 600 kb or 600 mb give 0.59 mb and
        // 0.59 gb.
        long[] sizes = {511, 512, 600, 600 * 1024, 600L * 1024 * 1024};
        String[] shown = {"511 bytes", "0.50 kb", "0.59 kb", "0.59 mb", "0.59 gb"};
        for (int i = 0; i < sizes.length; i++) {
            try (RandomAccessFile file = new RandomAccessFile(new File(root, "f" + i), "rw")) {
                // setLength gives a file exactly that size without writing content.
                file.setLength(sizes[i]);
            }
        }
        start();
        for (int i = 0; i < sizes.length; i++) {
            item("f" + i).performLongClick();
            assertTrue(properties().contains("\nSize: " + shown[i] + "\n"));
            // Clears the selection so the next long click selects one file only.
            pick(R.id.menu_select_none);
        }
    }

    @Test
    public void downloadQueuesHttpUrlsAndRejectsOthers() {
        start();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);

        pick(R.id.menu_download_file);
        // The title is the URL's last path segment and the file goes to the Download folder.
        answer("https://downloads.invalid/files/report.pdf");
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
        assertEquals("report.pdf", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/report.pdf"));

        pick(R.id.menu_download_file);
        // The ftp URL is rejected with a toast and nothing is queued, so the count stays 1.
        answer("ftp://downloads.invalid/report.pdf");
        assertEquals("Invalid URL entered.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadow.getRequestCount());
    }
}
