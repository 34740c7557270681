/*
 * Tests FileCounter.checkTransferAllowed and Clipboard.paste directly, without the UI: refused
 * targets must throw IOException with a set message, and pasting a small tree must report each
 * file and rebuild it, removing the source on cut.
 */
package uk.co.dravenix.sambafilemanager;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import uk.co.dravenix.sambafilemanager.utilities.Clipboard;
import uk.co.dravenix.sambafilemanager.utilities.FileCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules that copy, cut and paste rest on. */
public class FileRulesTest extends AppTestBase {

    private static void assertRefused(File source, File target, String message) {
        try {
            // Reaching fail means the check allowed the transfer; the exception's message is the
            // refusal reason.
            FileCounter.checkTransferAllowed(source, target);
            fail("allowed " + source + " into " + target);
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private File tree(String name) throws IOException {
        File top = new File(root, name);
        write(new File(top, "top.txt"), "t");
        write(new File(top, "sub/deep.txt"), "d");
        // Two files plus an empty folder; the empty folder checks that paste recreates folders
        // holding no files.
        new File(top, "empty").mkdirs();
        return top;
    }

    private int paste(File source, Clipboard.ClipboardMode mode, File target) throws IOException {
        // A one-element array lets the anonymous listener increment the count, as captured locals
        // must be effectively final.
        final int[] transferred = {0};
        Clipboard.getInstance().setClipboard(Collections.singleton(source), mode);
        Clipboard.getInstance().paste(target, new Clipboard.FileOperationListener() {
            @Override
            public void onFileTransferred(String name) {
                transferred[0]++;
            }

            @Override
            public boolean isCancelled() {
                // Never cancelled, so paste runs to the end.
                return false;
            }
        });
        return transferred[0];
    }

    @Test
    public void transferIntoItselfItsParentOrItsChildIsRefused() throws IOException {
        File folder = tree("folder");
        assertRefused(folder, folder, "Folder cannot be copied to itself");
        // folder already lives in root, so pasting it there is refused as the same directory.
        assertRefused(folder, root, "Source and target directory are the same");
        assertRefused(folder, new File(folder, "sub"), "Folder cannot be copied to its child folder");
        // A sibling that does not yet exist is allowed; returning without an exception is the
        // pass.
        FileCounter.checkTransferAllowed(folder, new File(root, "folder2"));
    }

    @Test
    public void copyKeepsTheTreeAndCutMovesIt() throws IOException {
        File copied = tree("copied");
        File moved = tree("moved");
        File target = new File(root, "target");
        // Only files count: top.txt and sub/deep.txt make 2.
        assertEquals(2, FileCounter.countFiles(Collections.singleton(copied)));

        assertEquals(2, paste(copied, Clipboard.ClipboardMode.Copy, target));
        // Cut reports the same per-file count as copy.
        assertEquals(2, paste(moved, Clipboard.ClipboardMode.Cut, target));

        assertTrue(new File(copied, "sub/deep.txt").exists());
        assertFalse(moved.exists());
        for (String name : new String[]{"copied", "moved"}) {
            assertTrue(new File(target, name + "/top.txt").isFile());
            assertTrue(new File(target, name + "/sub/deep.txt").isFile());
            assertTrue(new File(target, name + "/empty").isDirectory());
        }
    }
}
