/*
 * Shows a settings panel over ShowInfoActivity, reading and writing that activity's nickname,
 * phone code, version name and head photo directly. Taps on every clickable view go to one onClick
 * switch, which edits and saves the nickname, opens the upgrade, Wi-Fi or invite screens, shows
 * the sensor-binding dialog, or turns on engineering mode after rapid taps on the version text.
 * The head-photo choices open a bottom sheet (pull/push), then start camera, gallery or crop
 * activities through mActivity, so their results return to the activity's onActivityResult with
 * the request codes defined here.
 */
package com.belrivia.auxsettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.belrivia.zxing.ZxingActivity;
import com.wh.util.ConvertUtils;
import com.wh.util.ToastUtils;

import java.io.File;

public class InfoHomeSettingsDialog extends Dialog implements View.OnClickListener {
    private Button mBtnNameModify;
    private Button mBtnNicknameSave;
    private ImageButton mIbWifiConn;
    private ImageButton mIbInviteVisitors;
    private ImageButton mIbBindSensor;
    private LinearLayout ll_info_wifi_conn;
    private LinearLayout ll_info_Invite_Visitors;
    private LinearLayout ll_info_bind_sensor;
    private LinearLayout ll_info_version;



    private TextView mTvVersion;
    private Context mContext;
    private ShowInfoActivity mActivity;
    private EditText mEtNickname;
    private RelativeLayout layrel_cancel,layrel_photoalbum,layrel_photograph,layrel_restore;
    private LinearLayout mLayHeadPhotoOperate;

    private TextView mTvPhoneCode;

    private boolean hasNewVersion = false;

    private BindSensorDialog bindSensorDialog;
    public ImageView iv_d_has_version_tip,iv_first_opt_wifi;

    /**
     * The activity must be a ShowInfoActivity, or the cast throws ClassCastException;
     * hasNewVersion stays false with this constructor.
     */
    public InfoHomeSettingsDialog(@NonNull Context context, int themeResId, Activity activity) {
        super(context, themeResId);
        this.mContext = context;
        this.mActivity = (ShowInfoActivity) activity;
    }

    public InfoHomeSettingsDialog(@NonNull Context context, int themeResId, Activity activity, boolean hasNewVersion) {
        super(context, themeResId);
        this.mContext = context;
        this.mActivity = (ShowInfoActivity) activity;
        this.hasNewVersion = hasNewVersion;
    }

    /**
     * Uses the default dialog theme; hasNewVersion stays false, so the new-version tip is never
     * shown.
     */
    public InfoHomeSettingsDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.mContext = context;
        this.mActivity = (ShowInfoActivity) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_info_home_settings);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is not dimmed and is anchored at the top-left corner, so the screen behind
        // stays fully visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.START | Gravity.TOP);
        //y低一点
        lp.y = ConvertUtils.dp2px(40);
        window.setAttributes(lp);

        // All views must exist in dialog_info_home_settings, or the setOnClickListener calls below
        // throw NullPointerException.
        mBtnNameModify = findViewById(R.id.btnInfoNickname);
        mBtnNicknameSave = findViewById(R.id.btnNicknameSave);
        mIbWifiConn = findViewById(R.id.ibInfoWifiConn);
        mIvPhoto = findViewById(R.id.iv_photo);
        mEtNickname = findViewById(R.id.et_Nickname);
        mIbInviteVisitors = findViewById(R.id.ibInfoInviteVisitors);
        mIbBindSensor = findViewById(R.id.ibInfoBindSensor);

        ll_info_wifi_conn = findViewById(R.id.ll_info_wifi_conn);
        ll_info_Invite_Visitors = findViewById(R.id.ll_info_Invite_Visitors);
        ll_info_bind_sensor = findViewById(R.id.ll_info_bind_sensor);
        ll_info_version = findViewById(R.id.ll_info_version);

        iv_d_has_version_tip = findViewById(R.id.iv_d_has_version_tip);
        iv_d_has_version_tip.setOnClickListener(this);

        iv_first_opt_wifi = findViewById(R.id.iv_first_opt2);

        ll_info_wifi_conn.setOnClickListener(this);
        ll_info_Invite_Visitors.setOnClickListener(this);
        ll_info_bind_sensor.setOnClickListener(this);
        ll_info_version.setOnClickListener(v -> onClick(v));

        mBtnNameModify.setOnClickListener(this);
        mBtnNicknameSave.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
        mIbWifiConn.setOnClickListener(this);
        mIbInviteVisitors.setOnClickListener(this);
        mIbBindSensor.setOnClickListener(this);

        // The nickname is read-only until the modify button makes it focusable, and the save
        // button is hidden until then.
        mEtNickname.setFocusable(false);
        mBtnNicknameSave.setVisibility(View.GONE);

        mTvPhoneCode = findViewById(R.id.tv_info_phone);

        // Values are copied from the activity once, when the dialog is created, so later changes
        // to those activity fields are not shown until it is created again.
        mEtNickname.setText(mActivity.nickname);
        mTvPhoneCode.setText(mActivity.phonecode);

        mTvVersion = findViewById(R.id.tvInfoVersion);
        mTvVersion.setOnClickListener(this);
        mTvVersion.setText(mActivity.versionName);

        mLayHeadPhotoOperate = findViewById(R.id.lay_head_photo_operate);
        layrel_cancel = findViewById(R.id.head_layrel_cancel);
        layrel_photoalbum = findViewById(R.id.head_layrel_photoalbum);
        layrel_photograph = findViewById(R.id.head_layrel_photograph);
        layrel_restore = findViewById(R.id.head_restore_head);
        layrel_photoalbum.setOnClickListener(this);
        layrel_photograph.setOnClickListener(this);
        layrel_cancel.setOnClickListener(this);
        layrel_restore.setOnClickListener(this);

        // Falls back to the bundled placeholder when the activity has no head photo.
        if (mActivity.mHeadPhoto != null) {
            mIvPhoto.setImageBitmap(mActivity.mHeadPhoto);
        } else {
            mIvPhoto.setImageResource(R.mipmap.info_photo);
        }
        if (hasNewVersion) {
            iv_d_has_version_tip.setVisibility(View.VISIBLE);
        }
        // The Wi-Fi hint is shown only while the app-wide flag is set; nothing in this dialog
        // clears it.
        if(CapacitorApp.isFirstWifiBootFlag){
            iv_first_opt_wifi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until onCreate runs.
     */
    public ImageView mIvPhoto;
    private final static int COUNTS = 5;
    private final static long DURATION = 3000;
    /**
     * Rolling window of the last COUNTS tap times on the version text; it is allocated on the
     * first tap and set back to null after engineering mode triggers, so the next run starts from
     * zeros.
     */
    private long[] mHits = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnInfoNickname:
                // Making the field focusable in touch mode and requesting focus lets the soft
                // keyboard attach to it; the two buttons then swap so only save is visible.
                mEtNickname.setFocusable(true);
                mEtNickname.setFocusableInTouchMode(true);
                mEtNickname.requestFocus();

                InputMethodManager inputManager ;
                inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtNickname, 0);

                mBtnNicknameSave.setVisibility(View.VISIBLE);
                mBtnNameModify.setVisibility(View.GONE);
                break;

            case R.id.btnNicknameSave:
                mBtnNicknameSave.setVisibility(View.GONE);
                mBtnNameModify.setVisibility(View.VISIBLE);
                // The nickname is saved through configData before the activity's in-memory copy is
                // updated; an empty text is saved as an empty string.
                mActivity.configData.setNickname(mEtNickname.getText().toString());
                mActivity.configData.saveConfig();
                mActivity.nickname = mEtNickname.getText().toString();
                mEtNickname.setFocusable(false);
                break;

            case R.id.ll_info_version:
                // With no new version the tap does nothing.
                if(hasNewVersion){
                    mContext.startActivity(new Intent(mContext,VersionUpgradeActivity.class));
                }
                break;

            case R.id.tvInfoVersion:
                if (null == mHits) {
                    mHits = new long[COUNTS];
                }
                //将mHits的从1到length-1 拷贝到 从0到length-2位置
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);

                //获取当前系统时间，开机至今所经历的时间
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                //最早一次点击距今不超过 DURATION，进入工程模式
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    ToastUtils.showLong("你在 " + DURATION + " ms，连击 " + mHits.length + " 次了，进入工程模式。");
                    CapacitorApp.EngineeringModel = true;
                    mHits = null;
                    // The debug row is shown only if the urine check fragment already exists; the
                    // global EngineeringModel flag is set either way.
                    if (mActivity.mUrineCheckFragment != null) {
                        mActivity.mUrineCheckFragment.mLineLayDebug.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // The photo cases open or close the operate sheet; each picker hides the sheet before
            // it starts its activity.
            case R.id.iv_photo:
                pull();
                break;
            case R.id.head_layrel_cancel:
                push();
                break;
            case R.id.head_layrel_photoalbum:
                push();
                photoAlbum();
                break;
            case R.id.head_layrel_photograph:
                push();
                startCapture();
                break;
            case R.id.head_restore_head :
                //恢复默认头像
                mActivity.mHeadPhoto = null;
                mIvPhoto.setImageResource(R.mipmap.info_photo);
                mActivity.mIvHeadThumb.setImageResource(R.mipmap.show_photo_thumbnail);
                //删除bitmap文件
                for (String name : new String[]{"default.jpg", "head.jpg", "album.jpg"}) {
                    new File(Environment.getExternalStorageDirectory().getPath() + "/images", name).delete();
                }

                break;
            case R.id.ibInfoInviteVisitors:
            case R.id.ll_info_Invite_Visitors:
                // Invite and Wi-Fi setup are only available while the static Wi-Fi communication
                // flag is set; otherwise a toast is shown instead.
                if (ShowInfoActivity.isWifiModeCommunication) {
                    Intent intent = new Intent(mContext, ZxingActivity.class);
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.showLong(mContext.getString(R.string.usr_no_music));
                }
                break;
            case R.id.ibInfoBindSensor:
            case R.id.ll_info_bind_sensor:
                if (mContext != null && mActivity != null) {
                    // A new BindSensorDialog is built on each tap; the field keeps only the latest
                    // one.
                    bindSensorDialog = new BindSensorDialog(mActivity, R.style.bind_dialog, mActivity);
                    bindSensorDialog.setCancelable(true);
                    bindSensorDialog.show();
                }
                break;
            case R.id.ibInfoWifiConn:
            case R.id.ll_info_wifi_conn:
                if (ShowInfoActivity.isWifiModeCommunication) {
                    Intent intent1 = new Intent(mContext, NetLoaderActivity.class);
                    mContext.startActivity(intent1);
                } else {
                    ToastUtils.showLong(mContext.getString(R.string.usr_no_music));
                }
                break;

        }
    }

    /**
     * Makes the sheet visible and animates its translationY to 0 over 500 ms; the listener's
     * onAnimationEnd does nothing.
     */
    private void pull() {
        mLayHeadPhotoOperate.setVisibility(View.VISIBLE);
        final ViewPropertyAnimator animate = mLayHeadPhotoOperate.animate()
                .translationY(0)
                .setDuration(500);
        animate.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animate.start();
    }

    /**
     * Runs the same 500 ms animation but sets the sheet to GONE right after start(), so it
     * disappears without waiting for the animation to end.
     */
    private void push() {
        final ViewPropertyAnimator animate = mLayHeadPhotoOperate.animate()
                .translationY(0)
                .setDuration(500);
        animate.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animate.start();
        mLayHeadPhotoOperate.setVisibility(View.GONE);
    }

    //拍照
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size image to external storage images/head.jpg; mkdirs
        // creates the images folder when it is missing.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "images/head.jpg");
        file.getParentFile().mkdirs();
        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // file, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, "com.belrivia.yar_ten.fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The write grant lets the camera app store into the content URI; the result goes to the
        // activity, not the dialog.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, MEDIA_CAMERA_REQUEST_CODE);
    }

    /**
     * Distinct request codes, so a result can be told apart by the code it was started with.
     */
    public static final int MEDIA_CROP_REQUEST_CODE = 20397;
    public static final int MEDIA_IMAGE_REQUEST_CODE = 20398;
    public static final int MEDIA_CAMERA_REQUEST_CODE = 20399;

    /**
     * Asks a crop activity to cut images/default.jpg to a 1:1 square scaled to 200 by 200 and to
     * write it back to the same URI; read and write grants allow both.
     */
    public void startCrop() {

        Intent intent = new Intent("com.android.camera.action.CROP");
        File defaultFile = new File(Environment.getExternalStorageDirectory().getPath(),
                "images/default.jpg");
        Uri defaultUri = FileProvider.getUriForFile(mActivity, "com.belrivia.yar_ten.fileprovider", defaultFile);
        intent.setDataAndType(defaultUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, defaultUri);
        intent.putExtra("return-data", true);
        // The result returns to the activity with request code 1.
        mActivity.startActivityForResult(intent, 1);
    }

    private void photoAlbum() {
        // Picks from the user's photos (the external media store); the result arrives with
        // MEDIA_IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, MEDIA_IMAGE_REQUEST_CODE);
    }

}
