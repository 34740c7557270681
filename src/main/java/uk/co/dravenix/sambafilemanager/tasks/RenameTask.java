/*
 * Renames one file within its parent directory in the background, then lists that parent again.
 * Hidden entries are left out of the listing unless showHidden is set. On the main thread the
 * listing is sorted with directories first and passed to the callback. Whether the rename worked
 * is not reported to the caller.
 */
package uk.co.dravenix.sambafilemanager.tasks;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class RenameTask extends AsyncTask<File, Integer, File[]> {
    private FileListCallback callback;
    private String newName;
    private Exception error;
    private boolean showHidden;

    /**
     * Rejects entries that File.isHidden reports as hidden; used only when showHidden is false.
     */
    private final FileFilter hiddenFilter = new FileFilter() {
        public boolean accept(File file) {

            if (file.isHidden()) {
                return false;
            } else return true;

        }
    };

    public RenameTask(FileListCallback callback, String newName, boolean showHidden) {
        this.callback = callback;
        this.newName = newName;
        this.showHidden = showHidden;
    }

    @Override
    protected File[] doInBackground(File... params) {
        return renameFile(params);
    }

    protected File[] renameFile(File... params) {


        // Only the first argument is used; its parent directory is both where the new name is
        // placed and what gets listed again.
        File targetFile = params[0];

        boolean success = false;

        String message = "";

        try {

            // newName is resolved against the parent, so the entry stays in the same directory;
            // File.renameTo reports failure by returning false rather than throwing.
            success = targetFile.renameTo(new File(targetFile.getParentFile(), newName));

            if (success) {
                message = "Successfully renamed to " + newName;
            } else {
                message = "Unable to rename " + targetFile.getName() + " to " + newName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getLocalizedMessage();
        }


        // The listing runs whatever the rename outcome, so a failed rename still delivers the
        // unchanged directory.
        if (showHidden) {
            return (new File(targetFile.getParentFile().getAbsolutePath()).listFiles());
        } else {
            return (new File(targetFile.getParentFile().getAbsolutePath()).listFiles(hiddenFilter));
        }
    }

    @Override
    protected void onPostExecute(File[] s) {
        deliverResult(s);
    }


    /**
     * A null listing, from listFiles failing on the parent, goes straight to the callback; an
     * empty array becomes an empty list.
     */
    protected void deliverResult(File[] fileArray) {
        if (fileArray != null) {
            if (fileArray.length > 0) {
                Arrays.sort(fileArray, new RenameFileComparator());
                callback.onFilesLoaded(Arrays.asList(fileArray));
            } else {
                callback.onFilesLoaded(Arrays.asList(fileArray));
            }
        } else {
            callback.onFilesLoaded(null);
        }
    }

    /**
     * Same ordering as FileComparator: directories first, then names compared ignoring case.
     */
    class RenameFileComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            File f2 = (File) o2;

            return (compareFiles(f1, f2));
        }

        // Directories come first, then entries are ordered by name ignoring case
        public int compareFiles(File f1, File f2) {

            if (f1.isDirectory() || f2.isDirectory()) {
                if (f1.isDirectory() == f2.isDirectory()) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                } else {
                    if (f1.isDirectory()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else return f1.getName().compareToIgnoreCase(f2.getName());

        }

    }

}
