/*
 * Runs the update check from the login screen. setUp resets the app, skips the privacy prompt, and
 * reaches the login screen. It then creates the app's file provider, waits on the updater's
 * executor, and lets the package manager allow installs. One test expects a newer version: the
 * description appears, the downloaded APK's MD5 matches the update info, and the install button
 * starts ACTION_VIEW on the APK's URI. The other sets the version code to 159 before checking and
 * expects the no-update message.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import app.ext.PrivacySettings;
import app.login.LoginFragment;
import app.ui.UpdateDialogFragment;
import app.ui.profile.MineScreens;
import start.Host;

/** J46: the login screen's update check finds the stand-in's newer version, downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        PrivacySettings privacy = AppManager.getInstance().getDeviceInfo();
        privacy.setShowPrivacy(false);
        privacy.save();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the login screen", () -> MineScreens.screen(activity) instanceof LoginFragment);
        // a device creates the manifest's providers at process start (Robolectric only on first
        // use): the app's file provider starts the updater on its own thread; let that finish
        Robolectric.buildContentProvider(com.ixvoro.android.appupdate.FileProviderUtil.class).create();
        java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        // The latch opens once the executor runs this queued task; after that, the updater must
        // report initialized.
        AppUpdater.getInstance().getExecutor().execute(started::countDown);
        started.await();
        assertTrue(AppUpdater.getInstance().initialized);
        // Allows the app to request package installs, so the install button's path does not stop
        // at that permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    private UpdateDialogFragment checkForUpdate() throws Exception {
        MineScreens.screen(activity).requireView().findViewById(R.id.btnCheckUpdate).performClick();
        // The dialog appears without a new activity start, so it is found with shown.
        return MineScreens.shown(UpdateDialogFragment.class);
    }

    /**
     * Reads the whole file into memory and writes each digest byte as two lowercase hex digits;
     * for example, the byte 15 becomes 0f.
     */
    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (FileInputStream in = new FileInputStream(file)) {
            digest.update(in.readAllBytes());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        UpdateDialogFragment dialog = checkForUpdate();
        View view = dialog.requireView();
        String message = activity.getString(R.string.app_update_message);
        // The message begins with the update prompt string and then carries the release
        // description.
        Host.await("the update's description", () -> MineScreens.text(view, R.id.messageText).startsWith(message));
        assertTrue(MineScreens.text(view, R.id.messageText).contains("修复已知问题"));

        AppUpdater updater = AppUpdater.getInstance();
        // The APK sits in the app's files directory under the updater's file name, and its MD5
        // must equal the one the update info announced.
        File apk = RuntimeEnvironment.getApplication().getFileStreamPath(updater.getApkFileName());
        assertEquals(updater.getUpdateInfo().apkFileMd5, md5(apk));

        view.findViewById(R.id.installButton).performClick();
        // The install click must start a view intent for the APK's URI with the package archive
        // MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(updater.getApkUri(), install.getData());
    }

    @Test
    public void currentVersionShowsTheNoUpdateMessage() throws Exception {
        // With the version code set to 159 before the check, the check must report that there is
        // no newer version.
        AppUpdater.getInstance().versionCode = 159;
        UpdateDialogFragment dialog = checkForUpdate();
        String none = activity.getString(R.string.update_non_newversion);
        Host.await("the no-update message", () -> MineScreens.text(dialog.requireView(), R.id.messageText).equals(none));
    }
}
