/*
 * Drives the profile dialog that opens from ShowInfoActivity's head thumbnail, end to end, in
 * Robolectric. The first test saves a nickname, decodes the visitor QR code back to its topics,
 * binds a clip from fake BLE adverts and checks that a later advert reaches the measure button,
 * then opens the version screen. The second test runs the camera and album photo paths through the
 * real crop screen, then a cancelled pick and a restore. The third test shows that BT mode refuses
 * visitors. openProfile, cropAndReturn, writeImage and advert are shared steps that leave activity
 * and dialog set for the assertions.
 */
package com.belrivia.auxsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrivia.data.ConfigData;
import com.belrivia.headimage.ChangeHeadImageActivity;
import com.belrivia.host.AppHost;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.belrivia.zxing.ZxingActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The profile dialog from the head thumbnail: nickname, head photo, visitors, sensor binding, version. */
public class ProfileJobTest extends AppTestBase {
    private ShowInfoActivity activity;
    private Dialog dialog;

    @Test
    public void nicknameVisitorsSensorAndVersionFromTheProfileDialog() throws Exception {
        // Turns the shadow Bluetooth adapter on before the dialog's sensor binding step is used.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openProfile(true);

        // Opens the nickname editor, enters a name and saves; both the stored preference and the
        // activity's field must change.
        dialog.findViewById(R.id.btnInfoNickname).performClick();
        ((EditText) dialog.findViewById(R.id.et_Nickname)).setText("Mia");
        dialog.findViewById(R.id.btnNicknameSave).performClick();
        assertEquals("Mia", RuntimeEnvironment.getApplication().getSharedPreferences("hxConfig", Context.MODE_PRIVATE).getString("nickname", ""));
        assertEquals("Mia", activity.nickname);

        // The QR image is read back with the ZXing reader, so the check covers what was encoded,
        // not only that an image exists.
        dialog.findViewById(R.id.ll_info_Invite_Visitors).performClick();
        Intent visitors = shadowOf(activity).getNextStartedActivity();
        // The visitor screen is built from the exact intent the dialog started.
        ZxingActivity qr = Robolectric.buildActivity(ZxingActivity.class, visitors).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        JSONObject visitor = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        assertEquals(activity.configData.getMqttPublishTopic(), visitor.getString("MqttPublishTopic"));
        assertEquals(activity.configData.getMqttSubscribeTopic(), visitor.getString("MqttSubscribeTopic"));

        dialog.findViewById(R.id.ll_info_bind_sensor).performClick();
        BindSensorDialog binding = (BindSensorDialog) ShadowDialog.getLatestDialog();
        // Two adverts from two addresses are delivered, and the list must then hold one entry, the
        // first address.
        advert("C0:11:22:33:44:66", new byte[]{2, 1, 6, 3, 3, 0x0A, 0x18, 17, 0x16, 20, 0, 30, 108, 1, 3, 0x10, 0x0E, 70, 0x2C, 1, 0, 0, 0, 0, 0});
        advert("C0:99:00:00:00:01", new byte[]{2, 1, 6, 3, 3, 0x0F, 0x18});
        AppHost.pump(200);
        ListView clips = binding.findViewById(R.id.lv_bind_sensor);
        assertEquals(1, clips.getAdapter().getCount());
        // Tapping the only entry binds it, and the address saved under clampBtAddress must be the
        // first advert's.
        clips.performItemClick(clips.getAdapter().getView(0, null, clips), 0, 0);
        AppHost.pump(300);
        assertEquals("C0:11:22:33:44:66", RuntimeEnvironment.getApplication()
                .getSharedPreferences("hxConfig", Context.MODE_PRIVATE).getString("clampBtAddress", ""));
        // The service now reads that clip's adverts.
        ConfigData.getInstance().setWifiCommunication(false);
        // With BT mode set, the msgType 33 control broadcast goes out before the bound clip's
        // advert arrives again; the measure button text must then end in 20ml.
        activity.sendBroadcast(new Intent("android.intent.action.hsControlCmd").putExtra("msgType", 33));
        AppHost.pump(300);
        advert("C0:11:22:33:44:66", new byte[]{2, 1, 6, 3, 3, 0x0A, 0x18, 17, 0x16, 20, 0, 30, 108, 1, 3, 0x10, 0x0E, 70, 0x2C, 1, 0, 0, 0, 0, 0});
        AppHost.pump(300);
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.btn_measure)).getText().toString().endsWith("20ml"));

        // The version row must start VersionUpgradeActivity, and five later taps on the version
        // text must turn on CapacitorApp.EngineeringModel.
        dialog.findViewById(R.id.ll_info_version).performClick();
        assertEquals(VersionUpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppHost.pump(3100);
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.tvInfoVersion).performClick();
        }
        assertTrue(CapacitorApp.EngineeringModel);
    }

    @Test
    public void headPhotoFromAlbumAndCameraIsCroppedShownAndRestored() throws Exception {
        openProfile(false);
        File images = new File(Environment.getExternalStorageDirectory(), "images");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A red 320 by 240 PNG in the cache, later returned as the album pick's URI.
        writeImage(new FileOutputStream(picked), Color.RED);

        // A phone that never had a photo: the camera writes through the URI it is handed.
        assertFalse(images.exists());
        // Tapping the dialog photo shows the choice panel. The camera row must start an image
        // capture whose output URI the test then fills with a blue picture.
        dialog.findViewById(R.id.iv_photo).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_head_photo_operate).getVisibility());
        dialog.findViewById(R.id.head_layrel_photograph).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(activity.getContentResolver().openOutputStream(output), Color.BLUE);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndReturn();
        // The camera path must leave the rotate-camera toast as the latest one.
        assertEquals(activity.getString(R.string.changeHIA_rotateCamera), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.mHeadPhoto);
        // After the crop, the thumbnail and the dialog's photo must show the very bitmap the
        // activity holds.
        assertTrue(new File(images, "default.jpg").exists());
        assertEquals(activity.mHeadPhoto, ((BitmapDrawable) activity.mIvHeadThumb.getDrawable()).getBitmap());
        assertEquals(activity.mHeadPhoto, ((BitmapDrawable) ((InfoHomeSettingsDialog) dialog).mIvPhoto.getDrawable()).getBitmap());

        dialog.findViewById(R.id.iv_photo).performClick();
        dialog.findViewById(R.id.head_layrel_photoalbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The album result carries the cache file's URI as its data, which the activity copies
        // before cropping.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndReturn();
        assertNotNull(activity.mHeadPhoto);
        assertEquals(activity.mHeadPhoto, ((BitmapDrawable) activity.mIvHeadThumb.getDrawable()).getBitmap());

        // A cancelled pick changes nothing.
        Bitmap shown = activity.mHeadPhoto;
        // The album row starts another pick, which comes back cancelled; the shown bitmap must
        // stay the same object.
        dialog.findViewById(R.id.head_layrel_photoalbum).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(shown, activity.mHeadPhoto);

        // Restoring deletes the app's pictures only, not others in the shared folder.
        File other = new File(images, "other.jpg");
        assertTrue(other.createNewFile());
        // Restore must clear the photo, delete default.jpg and head.jpg, keep other.jpg and put
        // the default thumbnail back.
        dialog.findViewById(R.id.head_restore_head).performClick();
        assertNull(activity.mHeadPhoto);
        assertFalse(new File(images, "default.jpg").exists());
        assertFalse(new File(images, "head.jpg").exists());
        assertTrue(other.exists());
        assertEquals(R.mipmap.show_photo_thumbnail, shadowOf(activity.mIvHeadThumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void visitorsAreRefusedInBtMode() throws Exception {
        // WiFi mode is stored as off before launch, so the activity starts in BT mode. The visitor
        // row must then show the usr_no_music toast and start nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("hxConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("isWifiCommunication", false).commit();
        activity = AppHost.launch();
        activity.findViewById(R.id.iv_head_thumb).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_info_Invite_Visitors).performClick();
        assertEquals(activity.getString(R.string.usr_no_music), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Launches connected or plain, pumps 2000 ms, then opens the profile dialog from the thumbnail
     * and keeps it in dialog for the calling test.
     */
    private void openProfile(boolean connected) throws Exception {
        if (connected) {
            activity = launchConnected();
        } else {
            activity = AppHost.launch();
        }
        AppHost.pump(2000);
        activity.findViewById(R.id.iv_head_thumb).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoHomeSettingsDialog);
    }

    /** Runs the crop screen the activity opened, confirms the frame, and hands its result back. */
    private void cropAndReturn() {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangeHeadImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        ChangeHeadImageActivity screen = Robolectric.buildActivity(ChangeHeadImageActivity.class, crop.intent).setup().get();
        screen.findViewById(R.id.btn_chg_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The crop screen's own result is not passed on; the activity gets RESULT_OK with null
        // data, which its crop branch accepts.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Writes a solid 320 by 240 PNG and closes the stream it is given, including a content
     * resolver stream.
     */
    private static void writeImage(OutputStream stream, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = stream) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Delivers one advert with signal -50 and time 0 to every scan callback registered on the
     * shadow scanner; with no scan running it reaches nothing.
     */
    private static void advert(String address, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -50, 0);
        for (android.bluetooth.le.ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
