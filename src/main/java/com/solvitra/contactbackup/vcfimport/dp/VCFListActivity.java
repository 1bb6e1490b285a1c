/*
 * Subclasses change the screen through three hooks: getTitleText, getFolders and getOrder, which
 * init and loadFiles call during onCreate. loadFiles gathers the .vcf files of each folder into
 * the files field, sorts them, and builds one SavedFile row per file in the same order, so a row's
 * position is also an index into files. onFileClick depends on that to pass the right path to
 * ConvertedVCFActivity. The list is built once in onCreate; onResume only reloads the banner.
 */
package com.solvitra.contactbackup.vcfimport.dp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.contactbackup.vcfimport.dp.adapter.SavedFilesAdapter;
import com.solvitra.contactbackup.vcfimport.dp.appads.AdNetworkClass;
import com.solvitra.contactbackup.vcfimport.dp.utility.VcfUtility;
import com.solvitra.contactbackup.vcfimport.dp.utils.SavedFile;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the .vcf files of the folders in AppConstants.VCF_FOLDERS by name; a tap opens the file's
 * contacts in ConvertedVCFActivity. MyFilesActivity reuses it for the backup folder.
 */
public class VCFListActivity extends AppCompatActivity implements SavedFilesAdapter.OnFileClickListener {
    ImageView back_btn;
    TextView txt_title, txt_no_files;
    RecyclerView rv_files;
    Animation push_animation;
    /** The files of the rows, in row order. */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcf_list);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        init();
        loadFiles();
    }

    private void init() {
        back_btn = findViewById(R.id.back_btn);
        txt_title = findViewById(R.id.import_title);
        txt_no_files = findViewById(R.id.import_no_files);
        rv_files = findViewById(R.id.import_rv_files);
        rv_files.setLayoutManager(new LinearLayoutManager(this));
        txt_title.setText(getTitleText());
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_btn.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    protected int getTitleText() {
        return R.string.import_title_vcf_files;
    }

    /** Folders searched, relative to shared storage. */
    protected String[] getFolders() {
        return AppConstants.VCF_FOLDERS;
    }

    protected Comparator<File> getOrder() {
        return new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }

    private void loadFiles() {
        // Clearing keeps the list free of duplicates if loadFiles runs again.
        files.clear();
        for (String folder : getFolders()) {
            // listFiles lists only the folder itself, not subfolders. The filter accepts only
            // regular files whose name ends in .vcf in any case, so "Backup.VCF" passes while a
            // folder named "x.vcf" does not; Locale.ROOT keeps the lowercasing independent of the
            // device language.
            File[] found = VcfUtility.getFolder(folder).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".vcf");
                }
            });
            // listFiles returns null when the folder is missing or unreadable; that folder is
            // skipped.
            if (found != null) {
                files.addAll(Arrays.asList(found));
            }
        }
        // Sorting happens before the rows are built so that rows and files share one order.
        Collections.sort(files, getOrder());
        ArrayList<SavedFile> rows = new ArrayList<>();
        for (File file : files) {
            // Each row gets the name, the modification time, the length in bytes and the absolute
            // path; SavedFile does the display formatting.
            rows.add(new SavedFile(file.getName(), new Date(file.lastModified()), file.length(), file.getAbsolutePath()));
        }
        rv_files.setAdapter(new SavedFilesAdapter(this, rows, this));
        // The empty message shows when no folder held any .vcf file.
        txt_no_files.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFileClick(int position) {
        Intent intent = new Intent(this, ConvertedVCFActivity.class);
        // position indexes files directly, because the rows were built from files in the same
        // order.
        intent.putExtra(ConvertedVCFActivity.VCF_FILE, files.get(position).getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        // Runs on every resume, so a banner hidden earlier can appear again.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
}
