/*
 * Lets the user place a mask sticker over a face in a photo and save the result as a PNG. onCreate
 * adds a SetmaskView to the photo layout and starts a chain of background tasks. loadPhoto decodes
 * the image named by the "path" extra, setlandmark runs face detection into faceLandmarks, and
 * initStickers builds the sticker list from assets. Each stage is started from the previous one's
 * onPostExecute, so the view gets landmarks only after its photo, and stickers only after
 * detection. savePhoto renders the view, writes a PNG under StarterActivity.saveDir and opens
 * SaveActivity.
 */
package com.EvraRio.jokarmask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.EvraRio.enjoyfunapps.jokarmaskcameraapps.ItemListAdapter;
import com.EvraRio.enjoyfunapps.jokarmaskcameraapps.SaveActivity;
import com.EvraRio.enjoyfunapps.jokarmaskcameraapps.Savingdata;
import com.enjoyfunapps.jokarmaskcameraapps.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.luxand.mirrorreality.HorizontalListView;
import com.yubitu.android.YouFace.NativeFunc;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaskActivity extends Activity {
    public ViewGroup photoContainer;
    private InterstitialAd mInterstitialAd;
    private SetmaskView maskView = null;
    public String savedPath = null;
    public String savedFileName = null;
    /**
     * Set to false when setlandmark starts and back to true only when its detection task returns
     * without an exception.
     */
    public boolean landmarksReady = false;
    /**
     * Holds 70 * 2 = 140 floats; setlandmark passes this array and its length, 140, to
     * NativeFunc.facialDetect, then gives the same array to the mask view.
     */
    public float[] faceLandmarks = new float[70 * 2];
    public static Context context;


    /**
     * Static, so it outlives the activity: loadPhoto sets it to false when the path is "EXTERNAL",
     * and nothing in this class sets it back to true.
     */
    public static boolean isInternalSource = true;
    /**
     * Static count of sticker taps, shared by every instance in the process, used to space out
     * interstitial ads.
     */
    public static int counter =0;

    private Dialog loadingDialog;
    /**
     * Set in onCreate to the newest activity; the loading dialogs and several toasts use it as
     * their context.
     */
    public static MaskActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mask_activity);

        // Only creates the interstitial and sets its unit id; no ad is requested until
        // showInterstitial runs.
        loadInterStial();

        MobileAds.initialize(getApplicationContext(),
                getString(R.string.appid));

        AdView mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        MyData.UniversalContex = this;
        instance = this;
        context = this;
        photoContainer = findViewById(R.id.photoLayout);

        maskView = new SetmaskView(instance);
        stickerList = findViewById(R.id.item);
        // The mask view fills the photo layout and is pinned to its top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        photoContainer.addView(maskView, params);

        // Starts the load chain: photo decode, then face detection, then stickers.
        loadPhotoFromIntent(5001);


        final ImageView save = findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Landmark markers are hidden before savePhoto renders the view, so the saved
                // image is captured with them hidden.
                MaskActivity.this.maskView.setLandmarksVisible(false);

                MaskActivity.this.savePhoto(2);
            }
        });

    }

    /**
     * initStickers sets only index and path; the other fields keep their defaults.
     */
    public class StickerItem {
        // Bitmap
        public Bitmap thumbnail;

        public int id;
        public String name;
        public String path;
        public int index;
        public boolean selected;
    }

    private List<StickerItem> stickerItems = new ArrayList<>();

    public void loadPhotoFromIntent(int requestCode) {
        // The same string is used both as a file path for decoding and, parsed, as the Uri passed
        // along.
        String path = getIntent().getStringExtra("path");
        Uri fileURI = Uri.parse(path);
        this.loadPhoto(path, fileURI);
    }


    public void loadPhoto(final String path, Uri fileURI) {

        Log.e("MaskActivity", "# String path  fileURI = " + path);
        Log.e("MaskActivity", "# Uri path  fileURI = " + fileURI);

        new AsyncTask<Void, Void, Bitmap>() {
            protected void onPreExecute() {
                super.onPreExecute();
                // The "EXTERNAL" value only flips isInternalSource; the same string is still
                // passed on to the decoder.
                if (path != null && path.equals("EXTERNAL")) {
                    isInternalSource = false;
                }
                showLoadingDialog("Loading...  ");
            }

            protected Bitmap doInBackground(Void... params) {
                try {
                    // BitmapHelper receives 1200 and 1500 as its size arguments along with the
                    // path.
                    Bitmap bm = BitmapHelper.decodeBitmapFromFile(path,1200,1500);

                    if ( bm!=null){
                        Log.e("Main ma j error nathi", "ha");
                        // Native code is given the photo only when decoding succeeded; any
                        // exception here makes the task return null, which onPostExecute treats
                        // like a failed decode.
                        Helpers.nativeInitPhoto(bm);
                        Log.e("Main ma j error nathi", "ha");
                    }
                    return bm;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
            protected void onPostExecute(Bitmap bm) {
                super.onPostExecute(bm);
                hideLoadingDialog();
                if (bm != null) {
                    StarterActivity.isGold();

                    // The view gets the photo before setlandmark starts, so detection and drawing
                    // work on the same decoded image.
                    maskView.setPhoto(bm);

                    setlandmark();

                } else {
                    Log.e("Error in loadPhoto:", "" + bm);
                    Toast.makeText(MaskActivity.instance, "Error occurred!:m9235a", Toast.LENGTH_LONG).show();
                    // With no photo there is nothing to edit, so the activity closes after the
                    // toast.
                    finish();
                }
            }
        }.execute();
    }

    public void setlandmark() {
        new AsyncTask<Void, Void, Boolean>() {
            // Also acts as a flag: it is replaced by the detect_no_faces string when detection
            // finds nothing, and onPostExecute compares against that string to decide whether to
            // show the toast.
            String errorMessage = "Error occurred! Please try again.";

            protected void onPreExecute() {
                super.onPreExecute();
                landmarksReady = false;

                // Drawing is paused during detection and resumed only in onPostExecute when the
                // task returns true.
                maskView.setSkipDraw(true);

                showLoadingDialog("Loading...  ");
            }

            protected Boolean doInBackground(Void... params) {
                try {
                    // A positive return counts as a face found; zero or less leaves the view's
                    // landmarks unset.
                    if (NativeFunc.facialDetect(faceLandmarks, faceLandmarks.length) > 0) {
                        maskView.setFaceLandmarks(faceLandmarks);
                        Log.e("Face Deteccr Thayu:","ha");
                    } else {
                        errorMessage = AppUtil.getStringRS(R.string.detect_no_faces);
                        Log.e("Face Detenathi Thayu","na");
                    }
                    // True even when no face is found; false comes only from an exception, in
                    // which case drawing stays paused, landmarksReady stays false and no stickers
                    // are loaded.
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideLoadingDialog();


                Log.e("setlandmark:","" + result);


                if (result) {
                    landmarksReady = true;

                    maskView.setSkipDraw(false);
                    // The second argument, 4, reaches maskView.getFacePoint once the sticker list
                    // is built.
                    initStickers(10,4);
                    if (errorMessage.equals(AppUtil.getStringRS(R.string.detect_no_faces))) {
                        Toast.makeText(MaskActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    public void loadInterStial(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen1));

    }

    /**
     * Each call sends a new ad request; the listener shows the ad as soon as that request finishes
     * loading.
     */
    private void showInterstitial() {
        // Show the ad once it has loaded.

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();

                }
            }

        });
    }

    public void savePhoto(final int mode) {
        new AsyncTask<Void, Void, Boolean>() {
            Bitmap bmpToSaved = null;

            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Lodin..");

                // The view is rendered and its drawing cache built here, on the UI thread that
                // draws it; only the file write runs in the background.
                maskView.renderToBitmap();

                maskView.setDrawingCacheEnabled(true);
                maskView.buildDrawingCache(false);
                if (maskView.getDrawingCache() != null) {
                    // The cache is copied before it is switched off, so the copy keeps the pixels.
                    // If the cache is null, bmpToSaved stays null and the cache stays enabled.
                    bmpToSaved = Bitmap.createBitmap(maskView.getDrawingCache());
                    maskView.setDrawingCacheEnabled(false);
                }

                Helpers.nativeGetPhoto(maskView.photoBitmap, 1);
            }

            protected Boolean doInBackground(Void... params) {
                try {
                    if (savedFileName == null) {
                        // The name is created once per activity and reused on later saves. The
                        // pattern gives "jokar_" plus twelve digits (two each for year, month,
                        // day, 12-hour hour, minute, second) and the quoted ".png" as literal
                        // text.
                        savedFileName = "jokar_" + new SimpleDateFormat("yyMMddhhmmss'.png'").format(new Date());
                    }

                    // Plain concatenation, so saveDir must already end with a path separator.
                    savedPath =  StarterActivity.saveDir+savedFileName;
                    BitmapHelper.saveBitmapPNG(bmpToSaved, savedPath);

                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;
            }
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideLoadingDialog();

                if (result) {

                    // Passing false means the file is only scanned, never inserted into
                    // MediaStore.
                    addToGallery(MaskActivity.this.savedPath, false);

                    maskView.invalidate();

                    // SaveActivity reads the saved file's path from this static field.
                    Savingdata.savePath = savedPath;
                    Toast.makeText(MaskActivity.instance, "Saved Successfully", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(), SaveActivity.class);

                    startActivity(i);

                    finish();
                } else {
                    Toast.makeText(MaskActivity.this, "Error occurred! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Always asks the media scanner to index the file; inserts into MediaStore only when requested
     * and no content Uri exists yet. Any exception is printed and ignored.
     */
    private void addToGallery(final String filePath, final boolean insertToMediaStore) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);

            if (insertToMediaStore && !BitmapHelper.isExistContentUri(instance, new File(filePath))) {
                MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    HorizontalListView stickerList;
    private String[] stickername;
    private ArrayList<String> stickerPaths;

    /**
     * Returns an empty array on IOException, so initStickers then builds an empty sticker list.
     */
    private String[] listAssetFiles(String folder) {
        String[] list;
        try {
            list = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
            list = new String[0];
        }
        return list;
    }
    /**
     * Any dialog still showing is dismissed first, so at most one loading dialog is on screen; the
     * field always holds the latest one, which cannot be cancelled by the user.
     */
    public void showLoadingDialog(String message) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            this.loadingDialog = new Dialog(MaskActivity.instance);
            this.loadingDialog.setContentView(R.layout.loading_dialog);
            this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.loadingDialog.setCancelable(false);

            this.loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses only the dialog most recently created by showLoadingDialog.
     */
    public void hideLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    public void initStickers(final int count,final int facePoint) {
        new AsyncTask<Void, Void, Boolean>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
            }


            protected Boolean doInBackground(Void... params) {

                Log.e("Coslaall date", "data222");
                // Asset names are relative to the "mystickeer" folder, so each gets that prefix to
                // form a full asset path.
                stickername = listAssetFiles("mystickeer");
                stickerPaths = new ArrayList<>();
                for (int i = 0; i < stickername.length; i++)
                    stickerPaths.add("mystickeer/" + stickername[i]);

                for (int j = 0; j < stickerPaths.size(); j++) {
                    Log.e("Coslaall date", "data6666");
                    String assetName = stickerPaths.get(j);
                    StickerItem item = new StickerItem();
                    item.index = j;
                    item.path = assetName;
                    // stickerItems is filled in the same order as stickerPaths, so an adapter
                    // position indexes the matching StickerItem.
                    MaskActivity.this.stickerItems.add(item);

                }


                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                Log.e("Coslaall date", "data333");
                hideLoadingDialog();

                maskView.getFacePoint(facePoint);
                // Starts with the second asset as the default mask, so at least two assets must
                // exist or get(1) throws IndexOutOfBoundsException.
                MaskActivity.this.maskView.setMaskData(MaskActivity.this.stickerItems.get(1));

                // The adapter shows the same path list that stickerItems mirrors, keeping list
                // positions and items aligned.
                stickerList.setAdapter(new ItemListAdapter(getApplicationContext(), stickerPaths));
                stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Show an interstitial every few sticker selections
                        if (counter == 5) {
                            // The check runs before the increment: taps one to five raise counter
                            // to 5, tap six shows the ad, resets to 0 and increments to 1, so
                            // later ads come every fifth tap (11, 16, ...). Being static, the
                            // count carries over to later instances.
                            showInterstitial();
                            counter =0;
                        }
                        counter++;
                        MaskActivity.this.maskView.setMaskData(MaskActivity.this.stickerItems.get(position));

                    }
                });
                // Landmark markers appear only once stickers are ready, and stay until the save
                // button hides them.
                MaskActivity.this.maskView.setLandmarksVisible(true);
            }


        }.execute();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaching the activity is first passed to the mask view, then given the
        // default handling.
        this.maskView.handleTouch(event);
        return super.onTouchEvent(event);
    }
}
