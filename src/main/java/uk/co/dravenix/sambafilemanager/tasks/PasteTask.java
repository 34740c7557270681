/*
 * Pastes the clipboard's selected files into a target directory in the background while a
 * horizontal progress dialog shows how many files are done. onPreExecute shows the dialog.
 * pasteFiles counts the selection, then Clipboard.paste reports each transferred file through a
 * listener that publishes the count and the total, and updateProgress feeds both to the dialog.
 * Afterwards the target directory is listed again, and showResult clears the clipboard, toasts any
 * error, sorts and delivers the listing and dismisses the dialog.
 */
package uk.co.dravenix.sambafilemanager.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import uk.co.dravenix.sambafilemanager.utilities.Clipboard;
import uk.co.dravenix.sambafilemanager.utilities.FileCounter;
import uk.co.dravenix.sambafilemanager.utilities.Logger;

public class PasteTask extends AsyncTask<Clipboard, Integer, File[]> {

    private FileListCallback callback;
    private File targetDir;
    /**
     * Set on the worker thread when paste throws IOException; read in showResult on the main
     * thread after doInBackground has finished.
     */
    private Exception error;


    private ProgressDialog progressDialog;

    public PasteTask(FileListCallback callback, ProgressDialog progressDialog, File targetDir) {
        this.callback = callback;
        this.progressDialog = progressDialog;
        this.targetDir = targetDir;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setTitle("Pasting files");
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss the dialog while files are being written.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected File[] doInBackground(Clipboard... params) {
        return pasteFiles(params);
    }

    protected File[] pasteFiles(Clipboard... params) {

        // The total is computed before pasting so every progress update carries the same maximum;
        // FileCounter decides how nested entries are counted.
        final int total = FileCounter.countFiles(params[0].getSelectedFiles());
        // One-element array because the anonymous listener cannot assign to a captured local; only
        // the worker thread touches it.
        final int[] counter = new int[]{0};
        try {

            params[0].paste(targetDir, new Clipboard.FileOperationListener() {
                @Override
                public void onFileTransferred(String name) {
                    counter[0]++;
                    // Publishes (done, total); for example, the third file of 10 gives progress 3
                    // and max 10 in updateProgress.
                    publishProgress(counter[0], total);
                }
                @Override
                public boolean isCancelled() {
                    // Lets Clipboard.paste poll this AsyncTask's cancel flag through the listener.
                    return PasteTask.this.isCancelled();
                }
            });
        } catch (IOException ioe) {
            error = ioe;
        }

        Logger.log("Refreshing Directory: " + targetDir.getAbsolutePath());
        // The listing runs even after an IOException, so the caller sees whatever was pasted
        // before the failure; hidden entries are included.
        return new File(targetDir.getAbsolutePath()).listFiles();

    }

    @Override
    protected void onPostExecute(File[] s) {
        showResult(s);
    }


    protected void showResult(File[] fileArray) {
        // The clipboard is cleared whether or not the paste succeeded.
        Clipboard.getInstance().clear();
        if (error != null) {
            showError(error);
        }
        if (fileArray != null) {
            if (fileArray.length > 0) {
                Arrays.sort(fileArray, new PasteFileComparator());
                callback.onFilesLoaded(Arrays.asList(fileArray));
            } else {
                callback.onFilesLoaded(Arrays.asList(fileArray));
            }
        } else {
            callback.onFilesLoaded(null);
        }
        progressDialog.dismiss();
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
       updateProgress(progress);
    }

    protected void updateProgress(Integer... progress) {
        // progress[1] is the total and progress[0] is the count, the order in which
        // publishProgress sent them.
        progressDialog.setMax(progress[1]);
        progressDialog.setProgress(progress[0]);

    }

    @Override
    protected void onCancelled() {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so only the dialog is
        // dismissed: the clipboard is kept and no listing is delivered.
        progressDialog.dismiss();
    }


    private void showError(Exception e) {
        Toast.makeText(progressDialog.getContext(), "Error: "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Same ordering as FileComparator: directories first, then names compared ignoring case.
     */
    class PasteFileComparator implements Comparator {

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
