/*
 * Orders files by last-modified time, oldest first, so the disk cache trim deletes the files least
 * recently written or touched.
 */
package com.calmeto.smartclient.ems.imageloader;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator {
    final ImageDiskCache owner;

    FileModifiedComparator(ImageDiskCache imageDiskCache) {
        this.owner = imageDiskCache;
    }

    public int compareLastModified(File f1, File f2) {
        if (f1.lastModified() > f2.lastModified())
            return 1;
        else if (f1.lastModified() == f2.lastModified())
            return 0;
        else
            return -1;
    }

    /**
     * Raw comparator: anything but a File throws ClassCastException.
     */
    public int compare(Object obj1, Object obj2) {
        return compareLastModified((File) obj1, (File) obj2);
    }

}
