/*
 * Drives the app from its launcher under Robolectric. pickPhoto launches StarterActivity from the
 * manifest's launcher entry and clicks its button. It then serves a temporary photo for the
 * returned content Uri through the shadow resolver and returns the start of MaskActivity that
 * follows. The save test opens MaskActivity on that start's path, saves, and checks the PNG and
 * SaveActivity. The last test builds SaveActivity alone on a path put into Savingdata.savePath,
 * the static that links saving to that screen.
 */
package com.EvraRio.jokarmask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.EvraRio.enjoyfunapps.jokarmaskcameraapps.SaveActivity;
import com.EvraRio.enjoyfunapps.jokarmaskcameraapps.Savingdata;
import com.enjoyfunapps.jokarmaskcameraapps.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static com.EvraRio.jokarmask.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarterActivityTest {
    /**
     * Photo files go in a folder that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The launcher, its button's request for an image, and the pick handed on to MaskActivity. */
    private Intent pickPhoto(int width, int height) throws Exception {
        Activity launcher = Robolectric.buildActivity(StarterActivity.class, launchIntent()).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        launcher.findViewById(R.id.pickPhoto).performClick();
        // Taking the launch made for a result still leaves it on the list of plain starts.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        Uri picked = Uri.parse("content://gallery/images/7");
        File photo = writePhoto(folder.newFile(), width, height);
        // Opening this arbitrary content Uri through the resolver now reads the written file, so
        // the app gets a real image.
        shadowOf(launcher.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        // Takes the newest start after the result, which must be MaskActivity's.
        return shadow.getNextStartedActivity();
    }

    private static Intent launchIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher entry declared for the app's package must be StarterActivity, and get(0)
        // throws if there is none. setPackage also leaves the returned intent limited to that
        // package.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent.setPackage("com.enjoyfunapps.jokarmaskcameraapps"), 0)
                .get(0).activityInfo.name;
        assertEquals(StarterActivity.class.getName(), launcher);
        return intent;
    }

    @Test
    public void launcherHandsThePickedPhotoToMaskActivityAndACancelStartsNothing() throws Exception {
        Intent started = pickPhoto(300, 400);
        assertEquals(MaskActivity.class.getName(), started.getComponent().getClassName());
        // A width of 300 shows the path holds the picked 300 x 400 image, not scaled down at these
        // decode arguments.
        Bitmap opened = BitmapHelper.decodeBitmapFromFile(started.getStringExtra("path"), 1200, 1500);
        assertEquals(300, opened.getWidth());

        Activity launcher = Robolectric.buildActivity(StarterActivity.class, launchIntent()).setup().get();
        launcher.findViewById(R.id.pickPhoto).performClick();
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(request, Activity.RESULT_CANCELED, null);
        // The newest start is still the request for an image: the cancel started nothing.
        assertSame(request, shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void saveWritesWhatTheViewShowedAndOpensSaveActivity() throws Exception {
        MaskActivity activity = openPhoto(pickPhoto(600, 800).getStringExtra("path"));
        SetmaskView view = SetmaskView.instance;
        float[] mask = maskCenterOnScreen(view);
        int maskColor = screenshot(view).getPixel(Math.round(mask[0]), Math.round(mask[1]));
        // Cleared so a path left by an earlier save cannot satisfy the checks below.
        Savingdata.savePath = null;

        activity.findViewById(R.id.save).performClick();
        // Saving ends MaskActivity; waiting for that means the file, toast and next start are in
        // place.
        waitFor(activity::isFinishing);

        File saved = new File(Savingdata.savePath);
        assertEquals(StarterActivity.saveDir, saved.getParent() + File.separator);
        assertTrue(saved.getName().matches("jokar_\\d{12}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG has the view's width rather than the 600-pixel photo's, and it matches what the
        // screen showed at the mask centre.
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(maskColor, png.getPixel(Math.round(mask[0]), Math.round(mask[1])));
        assertEquals(PHOTO_COLOR, view.photoBitmap.getPixel(view.photoBitmap.getWidth() / 2, view.photoBitmap.getHeight() / 2));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveActivityShowsTheSavedPicture() throws Exception {
        // SaveActivity reads this static while it is set up, so the path is written first; the
        // centre pixel (60, 45) must then match.
        Savingdata.savePath = writePhoto(folder.newFile("saved.png"), 120, 90).getPath();
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.savedImage)).getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(PHOTO_COLOR, shown.getPixel(60, 45));
    }
}
