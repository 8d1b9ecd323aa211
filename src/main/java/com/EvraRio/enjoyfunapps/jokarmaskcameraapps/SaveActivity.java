/*
 * Displays the picture whose path another activity left in Savingdata.savePath, decoding that file
 * once when the activity is created.
 */
package com.EvraRio.enjoyfunapps.jokarmaskcameraapps;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.enjoyfunapps.jokarmaskcameraapps.R;

/**
 * Shows the picture saved at Savingdata.savePath.
 */
public class SaveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_activity);
        ImageView savedImage = findViewById(R.id.savedImage);
        // decodeFile yields null for a missing or unreadable file, which leaves the image view
        // empty.
        savedImage.setImageBitmap(BitmapFactory.decodeFile(Savingdata.savePath));
    }
}
