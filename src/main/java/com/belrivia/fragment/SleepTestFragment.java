/*
 * Displays a sleeping posture reported as a number from 1 to 5. onCreateView inflates the layout,
 * and initView caches one central image and label plus four image/label pairs. Each setPosture
 * call first runs clearView, which puts all four pairs back to their default images and texts. The
 * matching case then swaps the central image and label and marks one pair with the img_message_53x
 * image and the baby_setting text. Until onCreateView has run, setPosture only logs and returns.
 */
package com.belrivia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrivia.yar_ten.R;
import com.wh.util.LogUtils;

/**
 * 婴儿睡眠监测界面
 */
public class SleepTestFragment extends Fragment {
    private final String TAG = "SleepTestFragment";
    private View sleepLayout;

    /* ui */
    //中间图标
    private ImageView iv_posture;

    /**
     * The four pairs below form the posture row; clearView gives them the resting labels baby_lie,
     * baby_left_lie, baby_right_lie and baby_be_prostrate, in that order.
     */
    private ImageView iv_posture1;
    private ImageView iv_posture2;
    private ImageView iv_posture3;
    private ImageView iv_posture4;
    private TextView tv_pituring;
    private TextView tv_posture1;
    private TextView tv_posture2;
    private TextView tv_posture3;
    private TextView tv_posture4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        sleepLayout = inflater.inflate(R.layout.sleeptest_layout, container,false );
        initView();
        return sleepLayout;
    }
    private void initView() {
        // Guards against a call before the layout exists; the view fields then stay null.
        if (sleepLayout == null){
            LogUtils.e(TAG,"sleepLayout == null，initView is called !");
            return;
        }
        iv_posture = (ImageView) sleepLayout.findViewById(R.id.iv_posture);
        tv_pituring = (TextView) sleepLayout.findViewById(R.id.tv_pituring);

        iv_posture1 = (ImageView) sleepLayout.findViewById(R.id.iv_posture1);
        iv_posture2  = (ImageView) sleepLayout.findViewById(R.id.iv_posture2);
        iv_posture3  = (ImageView) sleepLayout.findViewById(R.id.iv_posture3);
        iv_posture4  = (ImageView) sleepLayout.findViewById(R.id.iv_posture4);

        tv_posture1 = (TextView) sleepLayout.findViewById(R.id.tv_posture1);
        tv_posture2 = (TextView) sleepLayout.findViewById(R.id.tv_posture2);
        tv_posture3 = (TextView) sleepLayout.findViewById(R.id.tv_posture3);
        tv_posture4  = (TextView) sleepLayout.findViewById(R.id.tv_posture4);
    }
    /**
     * Each case marks the pair whose resting label matches the posture: 1 marks pair 4, 2 marks
     * pair 3, 3 marks pair 1 and 4 marks pair 2. For example, setPosture(2) sets the central label
     * to baby_right_lie and gives pair 3 the highlight image with the baby_setting text.
     */
    public void setPosture(int posture) {

        if (sleepLayout == null){
            LogUtils.e(TAG,"sleepLayout == null, setPosture is called !");
            return;
        }

        // The reset has to come first so that only one pair is marked; otherwise the highlight
        // from the previous posture would stay.
        clearView();
        switch (posture){
            //趴着
            case 1:
                tv_pituring.setText(R.string.baby_be_prostrate);
                iv_posture.setImageResource(R.mipmap.img_message_4copy3x);
                iv_posture4.setImageResource(R.mipmap.img_message_53x);
                tv_posture4.setText(R.string.baby_setting);
                break;
            //右侧躺
            case 2:
                tv_pituring.setText(R.string.baby_right_lie);
                iv_posture.setImageResource(R.mipmap.img_message_3copy3x);
                iv_posture3.setImageResource(R.mipmap.img_message_53x);
                tv_posture3.setText(R.string.baby_setting);
                break;
            //躺着
            case 3:
                tv_pituring.setText(R.string.baby_lie);
                iv_posture.setImageResource(R.mipmap.img_message_1copy3x);
                iv_posture1.setImageResource(R.mipmap.img_message_53x);
                tv_posture1.setText(R.string.baby_setting);
                break;
            //左侧躺
            case 4:
                tv_pituring.setText(R.string.baby_left_lie);
                iv_posture.setImageResource(R.mipmap.img_message_2copy3x);
                iv_posture2.setImageResource(R.mipmap.img_message_53x);
                tv_posture2.setText(R.string.baby_setting);
                break;
            // Case 5 changes only the central image and label, so after clearView all four pairs
            // show their defaults.
            case 5:

                iv_posture.setImageResource(R.mipmap.img_message_5copy3x);
                tv_pituring.setText(R.string.baby_setting);
                break;
            // Unknown values still pass through clearView, so the row is reset while the central
            // image and label keep their last values.
            default:
                break;
        }
    }

    private void clearView() {
        // If the view fields were never looked up, they are found from the layout before they are
        // used.
        if(iv_posture1 == null || iv_posture2 == null || tv_posture1 == null){
            initView();
        }
        if (sleepLayout == null){
            LogUtils.e(TAG,"sleepLayout == null，clearView is called !");
            return;
        }
        iv_posture1.setImageResource(R.mipmap.img_message_13x);
        iv_posture2.setImageResource(R.mipmap.img_message_23x);
        iv_posture3.setImageResource(R.mipmap.img_message_33x);
        iv_posture4.setImageResource(R.mipmap.img_message_43x);

        tv_posture1.setText(R.string.baby_lie);
        tv_posture2.setText(R.string.baby_left_lie);
        tv_posture3.setText(R.string.baby_right_lie);
        tv_posture4.setText(R.string.baby_be_prostrate);

    }
}
