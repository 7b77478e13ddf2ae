package com.lantevel.connector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lantevel.connector.network.NetworkClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a portal document (the agreement, an invoice) in whichever app handles ACTION_VIEW without
 * handing that app the token: the document is fetched here with the Authorization header, saved in
 * the cache's documents folder and shared, for reading only, through the FileProvider of
 * res/xml/file_paths.xml.
 */
final class DocumentViewer {

    private DocumentViewer() {}

    static void open(Activity activity, String url, String apiToken, String fileName) {
        File folder = new File(activity.getCacheDir(), "documents");
        // The result is ignored because the folder may already exist. If it cannot be made, the
        // file write fails and onFailure shows the toast.
        folder.mkdirs();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        // The same fileName always maps to the same file, so a second download overwrites the
        // first.
        NetworkClient.download(url, headers, new File(folder, fileName), new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String path) {
                activity.runOnUiThread(() -> {
                    // The authority must match the provider declared for the app, and the folder
                    // must be a root listed in file_paths.xml, or getUriForFile throws.
                    Uri document = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
                    // The type is always application/pdf, whatever the portal sent.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(document, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                });
            }

            @Override
            public void onFailure(Exception e) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }
}
