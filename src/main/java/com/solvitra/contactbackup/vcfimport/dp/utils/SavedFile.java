/*
 * Holds a saved file's name, creation date, byte size and path, and builds a readable size label
 * once in the constructor; the date is formatted on each read with one shared dd/MM/yyyy pattern.
 */
package com.solvitra.contactbackup.vcfimport.dp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SavedFile {
    private String fileName;
    private Date dateCreated;
    private long fileSize;
    private String fileSizeString;
    String path;
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public SavedFile(String fileName, Date dateCreated, long fileSize, String path) {
        this.fileName = fileName;
        this.dateCreated = dateCreated;
        this.fileSize = fileSize;

        // Sizes use steps of 1000 and truncating integer division: 2,500,000 bytes gives 2500 and
        // "2.5 Mb", while 1,000,000 bytes gives exactly 1000, which fails the strict check and
        // shows "1000 Kb".
        long fileSizeKB = fileSize / 1000;
        if (fileSizeKB > 1000) {
            float fileSizeMB =  (float) fileSizeKB / 1000;
            this.fileSizeString = String.format("%.1f Mb", fileSizeMB);
        } else {
            this.fileSizeString = String.format("%.0f Kb", (float) fileSizeKB);
        }

        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDateCreated() {
        return simpleDateFormat.format(dateCreated);
    }

    public String getFileSizeString() {
        return fileSizeString;
    }

    public long getFileSizeBytes() {
        return fileSize;
    }

    public long getDateCreatedMillis(){
        return dateCreated.getTime();
    }
}
