/*
 * Static file helpers used by the clipboard: a transfer precheck, a buffered file copy, a
 * recursive file count, and a Deleter whose shared counters tally successful and failed deletions
 * until resetCounters is called. Counting and deleting recurse depth-first through listed folders.
 */
package uk.co.dravenix.sambafilemanager.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public class FileCounter{

    static class FileExistsException extends IOException{
        /**
         * Thrown by Clipboard when the destination name is already taken; the message holds only
         * the file name, not the path.
         */
        FileExistsException(final File file){
            super(file.getName() + " already exists in destination");
        }
    }

    public static class Deleter{

        /**
         * Static and shared by every caller, so separate delete runs add into the same totals
         * unless reset between them.
         */
        public static int deletedCount;
        public static int failedCount;

        public static void deleteCounted(File file){
            if(file.delete()){
                ++deletedCount;
            }else{
                ++failedCount;
            }
        }

        public static boolean deleteRecursively(final File fileOrDirectory){

            // list() is null for a file and for a folder that cannot be listed.
            final String[] children = fileOrDirectory.list();
            if(children != null){
                for(final String file : children){
                    final boolean success = deleteRecursively(new File(fileOrDirectory, file));
                    // On the first failing child the walk stops and this folder is kept;
                    // failedCount rises once at each level on the way up, while the failing entry
                    // itself is not counted.
                    if(!success){
                        ++failedCount;
                        return false;
                    }
                }
            }

            final boolean deleted = fileOrDirectory.delete();
            if(deleted){
                ++deletedCount;
            }
            return deleted;
        }

        public static void resetCounters(){
            failedCount = 0;
            deletedCount = 0;
        }
    }

    public static void checkTransferAllowed(final File sourcePath, final File targetPath) throws IOException{
        // Error:
        // + Source path equals target path
        // + Target path is the parent of source path
        // + Target path is subfolder of source path
        if(targetPath.equals(sourcePath)){
            throw new IOException("Folder cannot be copied to itself");
        }else if(targetPath.equals(sourcePath.getParentFile())){
            throw new IOException("Source and target directory are the same");
        }else if(targetPath.getAbsolutePath().startsWith(sourcePath.getAbsolutePath() + File.separator)){
            throw new IOException("Folder cannot be copied to its child folder");
        }
    }

    public static void copyFile(File src, File dst) throws IOException{

        // Assume it is a simple file copy.
        if(src.isDirectory()){
            throw new IOException("Source is a directory");
        }

        // Both streams close even when copying fails; an existing dst is truncated and
        // overwritten.
        try(InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)){

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        }
    }

    public static int countFiles(final Collection<File> selectedFiles){
        int result = 0;
        for(final File selectedFile : selectedFiles){
            result += countFile(selectedFile);
        }
        return result;
    }

    /**
     * Counts only non-directory entries, and folders add nothing themselves. Example: a folder
     * holding two files and a subfolder with one file gives 3; an unlistable folder gives 0.
     */
    private static int countFile(final File selectedFile){
        if(!selectedFile.isDirectory()){
            return 1;
        }

        final File[] subFiles = selectedFile.listFiles();
        if(subFiles == null){
            return 0;
        }

        int result = 0;
        for(final File subFile : subFiles){
            if(subFile.isDirectory()){
                result += countFile(subFile);
            }else{
                ++result;
            }
        }
        return result;
    }

}
