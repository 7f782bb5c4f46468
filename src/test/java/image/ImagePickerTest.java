/*
 * Drives the manual sign screen through both image sources, each of which must add one file to the
 * picker's selected paths. For the camera, the test writes a JPEG into the output URI the app
 * passes with the capture intent and returns RESULT_OK; for the gallery, it returns a file URI for
 * a PNG. Between the two, the test submits the record to check that it carries the scaled photo.
 * It then opens the preview activity and deletes the photo through its menu and dialog, checking
 * that the file and thumbnail are gone and the add button is back. ShadowActivity captures the
 * started intents and feeds the results back.
 */
package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.widget.TextInputView;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.kit.view.BestProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.scan.model.SignRecord;
import app.scan2.ScanScreens;
import app.sign.SignAddFragment;
import start.Host;

/** J15: a photo taken with the camera for a manual sign is scaled into a file stored with the record; previewed and deleted; one picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    @Test
    public void photoTakenOrPickedReachesTheRecordAndIsDeletedFromThePreview() throws Exception {
        ScanScreens.login();
        Application app = RuntimeEnvironment.getApplication();
        // The camera and storage permissions are granted up front so no permission request
        // interrupts the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the system creates the manifest's providers before the app runs; under Robolectric the test does
        Robolectric.buildContentProvider(BestProvider.class).create(app.getPackageManager()
                .resolveContentProvider(BestProvider.getAuthority(app), PackageManager.GET_META_DATA));
        SignAddFragment add = new SignAddFragment();
        add.setSignManName("本人");
        List<Object> results = new ArrayList<>();
        // The callback receives the finished record; null results are skipped, so results only
        // ever holds records.
        add.putCallbackByUuid(r -> {
            if (r != null) results.add(r);
        });
        BestActivity activity = ScanScreens.open(add);
        ((TextInputView) add.requireView().findViewById(R.id.vBillCode)).setInputText("73100000000092", true);
        MultiImagePickerFragment picker = add.getImageFragment();
        // The picker's view appears only after posted fragment work runs, so the test waits
        // instead of reading it at once.
        Host.await("the picker", () -> picker.getView() != null);
        // A 960 × 1280 image is wider than the limit checked below, so the stored file must be a
        // scaled copy.
        Bitmap image = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 120, 200));

        // the camera app writes its photo into the file behind the URI the app hands it
        picker.requireView().findViewById(R.id.multiImageAdd).performClick();
        // The add button opens ImagePickFragment; find waits for it to have a view before the
        // camera entry is clicked.
        find(activity, ImagePickFragment.class).requireView().findViewById(R.id.pickCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app supplies where the camera must write; the test plays the camera by writing a
        // JPEG to that URI through the content resolver.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null result data matches a capture intent with EXTRA_OUTPUT, where the photo is in the
        // file, not in the returned intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.await("the photo's thumbnail", () -> picker.getSelectedPaths().size() == 1);

        String path = picker.getSelectedPaths().get(0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size into bounds, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Going from 960 wide to at most 480 means at least halving; the message shows the size
        // found on failure.
        assertTrue("a scaled copy, " + bounds.outWidth + "x" + bounds.outHeight, bounds.outWidth > 0 && bounds.outWidth <= 480);
        assertEquals(View.GONE, picker.requireView().findViewById(R.id.multiImageAdd).getVisibility());
        add.requireView().findViewById(R.id.vSubmit).performClick();
        Host.await("the record", () -> !results.isEmpty());
        // The record must hold exactly the picker's path, so the file stored with it is the same
        // scaled copy.
        assertEquals(List.of(path), ((SignRecord) results.get(0)).getImagePaths());

        // Tapping the thumbnail starts the preview activity; the captured intent is then built
        // into a real activity to reach its fragment.
        picker.requireView().findViewById(R.id.itemImage).performClick();
        Intent previewIntent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(previewIntent);
        BestActivity previewActivity = Robolectric.buildActivity(BestActivity.class, previewIntent).setup().get();
        ImagePreviewFragment preview = find(previewActivity, ImagePreviewFragment.class);
        RoboMenu menu = new RoboMenu(previewActivity);
        // onCreateOptionsMenu is called by hand to fill a RoboMenu, whose first item is then
        // clicked.
        preview.onCreateOptionsMenu(menu, previewActivity.getMenuInflater());
        ((RoboMenuItem) menu.getItem(0)).click();
        // The delete only goes through once the dialog's positive button is pressed.
        ScanScreens.press(ScanScreens.POSITIVE);
        Host.await("the thumbnail removed", () -> picker.getSelectedPaths().isEmpty());
        assertFalse("the photo file is deleted", new File(path).exists());
        assertEquals(View.VISIBLE, picker.requireView().findViewById(R.id.multiImageAdd).getVisibility());

        Thread.sleep(600); // a second tap on the same view within 500 ms is dropped
        picker.requireView().findViewById(R.id.multiImageAdd).performClick();
        find(activity, ImagePickFragment.class).requireView().findViewById(R.id.pickGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery intent is answered with a file URI in the cache dir, and the picker must
        // copy that file into a non-empty one.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.await("the picked photo's thumbnail", () -> picker.getSelectedPaths().size() == 1);
        // length() is 0 for a missing file as well as an empty one, so this checks both that the
        // copy exists and that it has content.
        assertTrue(new File(picker.getSelectedPaths().get(0)).length() > 0);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) throws Exception {
        // Matches are collected inside the lambda; a pass that finds none leaves the list empty
        // and the wait continues, so the first non-empty pass decides.
        List<T> found = new ArrayList<>();
        Host.await(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            }
            return !found.isEmpty();
        });
        // The first match in the fragment manager's order is returned.
        return found.get(0);
    }
}
