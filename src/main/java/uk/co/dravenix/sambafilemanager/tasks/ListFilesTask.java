/*
 * Lists a directory off the main thread. doInBackground lists the path given as the first execute
 * argument, with or without hidden entries. onPostExecute then runs on the main thread, sorts the
 * array with FileComparator and passes it to the callback. When File.listFiles returns null,
 * because the path is not a readable directory, the callback gets null rather than an empty list.
 */
package uk.co.dravenix.sambafilemanager.tasks;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import uk.co.dravenix.sambafilemanager.utilities.Logger;

public class ListFilesTask extends AsyncTask<String, Integer, File[]> {


    private FileListCallback callback;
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


    public ListFilesTask(FileListCallback callback, boolean showHidden) {
        this.callback = callback;
        this.showHidden = showHidden;
    }


    @Override
    protected File[] doInBackground(String... params) {
        return listFiles(params);
    }

    protected File[] listFiles(String... params) {


        // Only the first argument is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String targetDir = params[0];
        if (showHidden) {
            return (new File(targetDir).listFiles());
        } else
            return (new File(targetDir).listFiles(hiddenFilter));
    }

    @Override
    protected void onPostExecute(File[] resultList) {
        deliverFiles(resultList);
    }

    protected void deliverFiles(File[] fileArray) {
        if (fileArray != null) {
            if (fileArray.length > 0) {
                Arrays.sort(fileArray, new FileComparator());
                // Arrays.asList wraps the sorted array, so the callback gets a fixed-size list.
                callback.onFilesLoaded(Arrays.asList(fileArray));
            } else {
                Logger.log("an Empty Folder");
                // An empty folder gives the callback an empty list, not null.
                callback.onFilesLoaded(Arrays.asList(fileArray));
            }
        } else {
            Logger.log("Null. Check folder permission (also, hidden folder filter is being used)");
            callback.onFilesLoaded(null);
        }
    }


}
