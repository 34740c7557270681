/*
 * Receives a sorted directory listing from the tasks; the list is null when listing the directory
 * failed.
 */
package uk.co.dravenix.sambafilemanager.tasks;

import java.io.File;
import java.util.List;

public interface FileListCallback {
    void onFilesLoaded(List<File> files);
}
