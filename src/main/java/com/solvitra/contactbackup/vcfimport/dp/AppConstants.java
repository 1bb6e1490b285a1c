package com.solvitra.contactbackup.vcfimport.dp;

/**
 * Values shared by several screens.
 */
public class AppConstants {
    /** The app's backup folder, relative to shared storage: backups are written there and MyFilesActivity lists it. */
    public static final String BACKUP_FOLDER = android.os.Environment.DIRECTORY_DOCUMENTS + "/VCF Backup";
    /** The folders of shared storage ("" is its root) that VCFListActivity searches for .vcf files. */
    public static final String[] VCF_FOLDERS = {"", android.os.Environment.DIRECTORY_DOWNLOADS,
            android.os.Environment.DIRECTORY_DOCUMENTS, BACKUP_FOLDER};
    /** Font resources offered for the names on the group contacts widget. */
    public static final int[] FONTS_LIST = {R.font.widget_font_sans_light, R.font.widget_font_mono,
            R.font.widget_font_serif_bold, R.font.widget_font_mono_italic};
}
