/*
 * Prepares the pictures folder in app-specific external storage, then lets the user pick an image
 * through the system content picker. The chosen content is copied to a fixed cache file, and
 * MaskActivity is opened on that file's path. The static saveDir is set in onCreate, so code that
 * reads it depends on this activity having been created first.
 */
package com.EvraRio.jokarmask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.enjoyfunapps.jokarmaskcameraapps.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The launcher: asks the system for a photo and starts MaskActivity with it.
 */
public class StarterActivity extends Activity {
    /**
     * The request code that onActivityResult matches on.
     */
    private static final int PICK_PHOTO = 1;
    /** The folder saved pictures go to; it ends with a separator. */
    public static String saveDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starter_activity);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        saveDir = dir.getAbsolutePath() + File.separator;
        findViewById(R.id.pickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GET_CONTENT with an image type lets any picker app return a content URI.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    /** The picked photo is copied into the cache, so MaskActivity can read it by path. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result for another request is ignored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A fixed name, so each pick replaces the last copy.
        File photo = new File(getCacheDir(), "picked_photo");
        // The result is a content URI, not a file path, so it is read as a stream.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy no activity is started.
            return;
        }
        Intent intent = new Intent(this, MaskActivity.class);
        // The key MaskActivity reads the photo path from; the tests use it too.
        intent.putExtra("path", photo.getAbsolutePath());
        startActivity(intent);
    }

    /** Whether the premium purchase was made: the app has no store, so it stays unpaid. */
    public static boolean isGold() {
        return false;
    }
}
