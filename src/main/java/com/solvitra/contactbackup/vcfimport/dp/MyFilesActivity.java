/*
 * Narrows VCFListActivity to the backup folder by overriding its three hooks, which the parent
 * reads during init and loadFiles.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import java.io.File;
import java.util.Comparator;

/**
 * The saved backups: the .vcf files of AppConstants.BACKUP_FOLDER, newest first.
 */
public class MyFilesActivity extends VCFListActivity {
    @Override
    protected int getTitleText() {
        return R.string.import_title_my_files;
    }

    @Override
    protected String[] getFolders() {
        return new String[]{AppConstants.BACKUP_FOLDER};
    }

    @Override
    protected Comparator<File> getOrder() {
        return new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so the order is descending: a file modified 10 ms later
                // sorts ahead.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        };
    }
}
