/*
 * Process-wide clipboard that remembers selected files, each with a copy or cut mode, and pastes
 * them into a folder. setClipboard and clear replace the selection and notify registered
 * listeners; paste walks every entry and hands it to the recursive transferFile, which copies or
 * moves files and rebuilds folder trees under the target, reporting each file and checking for
 * cancellation through a FileOperationListener.
 */
package uk.co.dravenix.sambafilemanager.utilities;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Clipboard{

    public enum ClipboardMode{
        None,
        Copy,
        Cut,
    }

    public interface ClipboardListener{
        void onClipboardChanged(Clipboard clipboard);
    }

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static Clipboard instance;
    private final Map<File, ClipboardMode> selections = new HashMap<>();
    private final Set<ClipboardListener> listeners = new HashSet<>(1);

    public interface FileOperationListener{
        void onFileTransferred(String name);
        boolean isCancelled();
    }

    private Clipboard(){
    }

    public static Clipboard getInstance(){
        if(instance == null){
            instance = new Clipboard();
        }
        return instance;
    }

    public void setClipboard(Collection<File> selection, ClipboardMode mode){
        // clear() already notifies listeners with an empty clipboard, so each listener is called
        // twice per setClipboard; a file given twice is stored once.
        clear();

        for(final File file : selection){
            selections.put(file, mode);
        }

        for(final ClipboardListener listener : listeners){
            listener.onClipboardChanged(this);
        }
    }

    private void transferFile(final File sourcePath, final File targetPath, final ClipboardMode mode, final FileOperationListener listener) throws IOException{

        // Checked on every recursive call, so cancelling stops before the next entry while entries
        // already transferred stay where they are.
        if(listener.isCancelled()){
            return;
        }

        // Runs with the current recursion target: pasting /a/dir into /b checks /a/dir against /b,
        // then /a/dir/x.txt against /b/dir.
        FileCounter.checkTransferAllowed(sourcePath, targetPath);

        // Make sure target path exists, whether it is a recursive call or not.
        targetPath.mkdirs();

        if(sourcePath.isDirectory()){

            // Create sub-folder in destination.
            final File targetSubPath = new File(targetPath, sourcePath.getName());
            targetSubPath.mkdirs();

            // Process files inside
            if(sourcePath.listFiles() != null){
                for(final File subFile : sourcePath.listFiles()){
                    transferFile(subFile, targetSubPath, mode, listener);

                    // If move operation, delete the transferred entry.
                    if(selections.get(sourcePath) == ClipboardMode.Cut){
                        FileCounter.Deleter.deleteRecursively(subFile);
                    }
                }
            }

            // If move operation, delete dir when empty.
            if(selections.get(sourcePath) == ClipboardMode.Cut){
                FileCounter.Deleter.deleteRecursively(sourcePath);
            }
        }else{

            // Copy the file.
            final File targetFile = new File(targetPath, sourcePath.getName());
            // Existing files are never overwritten; the exception ends the whole paste and leaves
            // earlier entries transferred.
            if(targetFile.exists()){
                throw new FileCounter.FileExistsException(targetFile);
            }

            if(mode == ClipboardMode.Cut){
                // Rename fails across volumes; the file is then copied and the source removed.
                if(!sourcePath.renameTo(targetFile)){
                    FileCounter.copyFile(sourcePath, targetFile);
                    sourcePath.delete();
                }
            }else if(mode == ClipboardMode.Copy){
                FileCounter.copyFile(sourcePath, targetFile);
            }else{
                throw new RuntimeException("Unsupported operation " + selections.get(sourcePath));
            }

            // Reported once per file and never per folder, which is what FileCounter.countFiles
            // counts.
            listener.onFileTransferred(targetFile.getName());
        }
    }

    public void paste(final File targetPath, final FileOperationListener listener) throws IOException{
        targetPath.mkdirs();

        // mkdirs fails when a plain file already has this path, and this check reports that case.
        if(!targetPath.isDirectory()){
            throw new RuntimeException(targetPath.getAbsolutePath() + " is not a directory");
        }

        // HashMap iteration, so entries are pasted in no defined order.
        for(final Map.Entry<File, ClipboardMode> clip : selections.entrySet()){

            transferFile(clip.getKey(), targetPath, clip.getValue(), listener);
        }
    }

    public Set<File> getSelectedFiles(){

        // A live view of the map's keys, so it reflects later changes to the clipboard.
        return selections.keySet();
    }

    public void clear(){
        selections.clear();
        for(final ClipboardListener listener : listeners){
            listener.onClipboardChanged(this);
        }
    }

    public boolean isEmpty(){
        return selections.isEmpty();

    }
}
