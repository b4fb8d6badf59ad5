/*
 * Sorts File objects newest first by comparing TimeUtils.formatDate strings of their last-modified
 * times in reverse.
 */
package com.selnoza.tello.common.utils;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        return compareByLastModified((File) o1, (File) o2);

    }

    public int compareByLastModified(File file1, File file2) {

        String date1 = TimeUtils.formatDate(file1.lastModified());
        String date2 = TimeUtils.formatDate(file2.lastModified());

        // The order rests on formatDate text sorting chronologically; swapping the operands gives
        // descending order.
        return date2.compareTo(date1);
    }

}
