/*
 * Orders File objects so that directories come before plain files, and entries within each group
 * sort by name ignoring case; the listing tasks use it to sort directory arrays.
 */
package uk.co.dravenix.sambafilemanager.tasks;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Unchecked casts: any element that is not a File throws ClassCastException.
        File f1 = (File) o1;
        File f2 = (File) o2;

        return (compareFiles(f1, f2));
    }

    // Directories come first, then entries are ordered by name ignoring case
    public int compareFiles(File f1, File f2) {

        // For a directory named zeta and a file named Alpha, only f1 is a directory, so -1 is
        // returned and zeta sorts first; two directories or two files fall through to the name
        // comparison.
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
