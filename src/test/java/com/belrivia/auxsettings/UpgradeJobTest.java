/*
 * Drives the app-update screen through listing, downloading and installing, and the device
 * firmware screen through version checks and the upgrade command. Robolectric cannot verify APK
 * signatures, so parsesAs and signers give the package manager the package and signer read from
 * real APK files. That makes the app's signer comparison run on real certificates. The firmware
 * tests connect to the device, wait for the version it reports, and check that the update button
 * is enabled only when the server's version is newer.
 */
package com.belrivia.auxsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivia.data.CommonData;
import com.belrivia.host.AppHost;
import com.belrivia.host.DeviceStandIn;
import com.belrivia.host.StandIns;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** App update (version list, download, signer check, installer) and the device's firmware update. */
public class UpgradeJobTest extends AppTestBase {

    @Test
    public void appUpdateListsVersionsAndInstallsOnlyAnApkOfThisSigner() throws Exception {
        // The download saves into external storage, so storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowInfoActivity main = AppHost.launch();
        main.setTabSelection(4);
        main.findViewById(R.id.rl_f_setting_update_check).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        VersionUpgradeActivity screen = Robolectric.buildActivity(VersionUpgradeActivity.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.lv_a_version_upgrade);
        // The server lists three versions. Row 0 is the newest, row 1 is the installed one with
        // its button disabled, and row 2 is older.
        assertTrue(AppHost.pumpUntil(8000, () -> list.getAdapter().getCount() == 3));
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(screen.getString(R.string.version_new), text(newest, R.id.tv_size_item_listview_version));
        assertEquals(screen.getString(R.string.version_current), text(list.getAdapter().getView(1, null, list), R.id.tv_size_item_listview_version));
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_listview_version).isEnabled());
        View old = list.getAdapter().getView(2, null, list);
        assertEquals(screen.getString(R.string.version_old), text(old, R.id.tv_size_item_listview_version));
        // Tapping the tip expands that row's change notes.
        newest.findViewById(R.id.tv_tip_item_listview_version).performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_content_item_listview_version).getVisibility());
        assertTrue(text(newest, R.id.tv_content_item_listview_version).contains("新增DIY混音"));

        // Robolectric reads an APK's manifest but can't check its signature: the package manager
        // is told what parsing the saved file gives, with the signer read from the file itself.
        PackageManager pm = screen.getPackageManager();
        File saved = new File(Environment.getExternalStorageDirectory(), "yar_y9.apk");
        // The installed package's signature is set to the signer of yar_y9.apk, which is the
        // reference the app compares downloads against.
        shadowOf(pm).getInternalMutablePackageInfo(screen.getPackageName()).signatures = signers("stubs/www/files/yar_y9.apk");

        // An APK of another package and signer is refused and deleted.
        parsesAs(pm, saved, "stubs/www/files/yar_y9_old.apk");
        download(old);
        // On a mismatch, the error toast is shown and the saved file must be deleted.
        assertTrue(AppHost.pumpUntil(8000, () -> "Error：APK package or signature does not match this app".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(saved.exists());

        // This app's signer: the installer opens the saved APK through the FileProvider.
        parsesAs(pm, saved, "stubs/www/files/yar_y9.apk");
        download(newest);
        Intent[] install = new Intent[1];
        // Any started activity ends the wait, and the assertions that follow require it to be the
        // installer's VIEW intent.
        assertTrue(AppHost.pumpUntil(8000, () -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        // The data is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("com.belrivia.yar_ten.fileprovider", install[0].getData().getAuthority());
        assertTrue(saved.exists());

        // A download cancelled from its progress dialog (before it got under way) gives its wake lock back.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        download(newest);
        ShadowDialog.getLatestDialog().cancel();
        AppHost.pump(100);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void firmwareUpdateOnlyWhenTheServerHasANewerOne() throws Exception {
        ShowInfoActivity main = launchConnected();
        // Waits until the version the device reports has been stored in CommonData.deviceVersion.
        assertTrue(AppHost.pumpUntil(15000, () -> CommonData.deviceVersion == StandIns.DEVICE_FIRMWARE));
        DeviceUpgradeActivity screen = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup().get();
        // The server's newest version is 2020 and the device is on 2015, so the screen shows an
        // update as available.
        assertTrue(AppHost.pumpUntil(8000, () -> "2020".equals(text(screen, R.id.tv_devup_up_version))));
        assertEquals("2015", text(screen, R.id.tv_devup_cur_version));
        assertEquals("可更新", text(screen, R.id.tv_devup_status));
        assertTrue(text(screen, R.id.tv_deviceup_content).contains("新增舒缓模式"));
        screen.findViewById(R.id.btn_device_update).performClick();
        // The upgrade press sends an EventType 30 message to the device and then disables the
        // button so it cannot be sent twice.
        assertTrue(AppHost.pumpUntil(5000, () -> hosts.device.received().stream().anyMatch(m -> m.optInt("EventType") == 30)));
        assertFalse(screen.findViewById(R.id.btn_device_update).isEnabled());

        // A device already on the newest firmware gets no update button.
        CommonData.deviceVersion = 2020;
        DeviceUpgradeActivity current = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup().get();
        assertTrue(AppHost.pumpUntil(8000, () -> "2020".equals(text(current, R.id.tv_devup_cur_version))));
        assertFalse(current.findViewById(R.id.btn_device_update).isEnabled());

        // Firmware 2012 reported by the device opens the upgrade screen.
        hosts.device.send(DeviceStandIn.json("EventType", 103, "EventStatus", 1, "EventData", 2012, "EventParam", 1));
        Intent[] opened = new Intent[1];
        // Each poll consumes one start recorded on the application, until one is for
        // DeviceUpgradeActivity.
        assertTrue(AppHost.pumpUntil(8000, () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && DeviceUpgradeActivity.class.getName().equals(opened[0].getComponent().getClassName())));
    }

    @Test
    public void silentDeviceLeavesTheVersionUnknown() throws Exception {
        // A silent device never reports a version, so the screen has nothing to compare with the
        // server's 2020.
        hosts.device.silent = true;
        launchConnected();
        DeviceUpgradeActivity screen = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup().get();
        assertTrue(AppHost.pumpUntil(8000, () -> "2020".equals(text(screen, R.id.tv_devup_up_version))));
        assertEquals("获取不到设备的固件版本号，请等待一段时间再来。", text(screen, R.id.tv_devup_status));
        assertFalse(screen.findViewById(R.id.btn_device_update).isEnabled());
        // The click on the disabled button must not send EventType 30 either.
        screen.findViewById(R.id.btn_device_update).performClick();
        AppHost.pump(500);
        assertFalse(hosts.device.received().stream().anyMatch(m -> m.optInt("EventType") == 30));
    }

    private static void parsesAs(PackageManager pm, File saved, String apk) throws Exception {
        // Reads the package info from the real APK file, adds its signer, and registers the result
        // under the saved file's path.
        android.content.pm.PackageInfo info = pm.getPackageArchiveInfo(new File(apk).getAbsolutePath(), 0);
        info.signatures = signers(apk);
        shadowOf(pm).setPackageArchiveInfo(saved.getPath(), info);
    }

    /** The certificate that signed the APK (its JAR signature). */
    private static android.content.pm.Signature[] signers(String apk) throws Exception {
        // Opening the JarFile with verification on is what makes signer data available for its
        // entries.
        try (java.util.jar.JarFile jar = new java.util.jar.JarFile(apk, true)) {
            java.util.jar.JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // JarFile fills in an entry's code signers only after its data has been read to the
            // end.
            jar.getInputStream(manifest).readAllBytes();
            // Returns one Signature built from the first certificate in the first signer's
            // certificate path.
            return new android.content.pm.Signature[]{new android.content.pm.Signature(
                    manifest.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0).getEncoded())};
        }
    }

    /** The row's update button, the version dialog's upgrade button, then the agreement's download button. */
    private static void download(View row) {
        // Confirms two dialogs in a row. The pump after each one lets the next dialog appear
        // before getLatestDialog reads it.
        row.findViewById(R.id.btn_item_listview_version).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(100);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
