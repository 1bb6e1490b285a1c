/*
 * Turns a Uri into a filesystem path string. A file Uri gives its path directly, and a content Uri
 * is first queried for a data column. When that query yields nothing, the content is copied into a
 * temp file in the app cache and that file's path is returned instead. The copy's name prefix
 * comes from the provider's display name and its suffix from the extension registered for the MIME
 * type.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Returns null for any scheme other than file or content; the copy fallback can throw
     * IOException.
     */
    public static String getFilePathFromUri(Context context, Uri uri) throws IOException {
        String filePath = null;
        if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {

            String[] projection = { MediaStore.Images.Media.DATA };

            // Try-with-resources closes the cursor even when no row comes back; a missing column
            // or empty result leaves filePath null, which triggers the copy.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex != -1) filePath = cursor.getString(columnIndex);
                }
            }

            // No direct path available: copy the content into the cache directory
            if (filePath == null) {
                filePath = createTempFileFromContentUri(context, uri);
            }
        }
        return filePath;
    }

    private static String createTempFileFromContentUri(Context context, Uri uri) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        String extension = getFileExtension(contentResolver, uri);
        String displayName = getFileName(contentResolver, uri);

        String fileName = displayName != null ? displayName : "temp_file";
        // createTempFile inserts random characters between prefix and suffix, so the copy's name
        // is not exactly the display name; a null suffix makes it use ".tmp".
        String fileExtension = extension != null ? "." + extension : null;

        File tempFile = File.createTempFile(fileName, fileExtension, context.getCacheDir());

        try (InputStream inputStream = contentResolver.openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(tempFile)) {

            if (inputStream == null) {
                throw new IOException("Failed to open input stream");
            }

            // Copies in 1 KB chunks until read returns -1, writing only the bytes actually read in
            // each round.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        return tempFile.getAbsolutePath();
    }

    private static String getFileExtension(ContentResolver contentResolver, Uri uri) {
        String type = contentResolver.getType(uri);
        if (type != null) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        return null;
    }

    private static String getFileName(ContentResolver contentResolver, Uri uri) {
        // A null projection asks for every column, of which only DISPLAY_NAME is read; the finally
        // block closes the cursor on every return path.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    return cursor.getString(nameIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
