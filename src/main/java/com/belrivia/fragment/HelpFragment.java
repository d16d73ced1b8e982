/*
 * Shows a help screen of 15 collapsible sections and a row that plays a video in an outside app.
 * Each section pairs an ImageView toggle with a RelativeLayout body and a boolean recording
 * whether the body is visible; every flag starts true. initView looks up all views and makes this
 * fragment their click listener. onClick dispatches on the clicked view's id: a toggle flips its
 * flag, shows or hides its body and swaps its icon, while the video row fires a view intent for a
 * fixed remote address.
 */
package com.belrivia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrivia.yar_ten.R;

/**
 * Must be inflated with the help_layout resource, since initView casts views from it by id.
 */
public class HelpFragment extends Fragment implements OnClickListener {

    /**
     * Root view from onCreateView; initView reads every child view from it, so it must run after
     * inflation.
     */
    private View HelpLayout;
    /**
     * Row that starts the help video when tapped.
     */
    private LinearLayout mLLConnectVedio;

    /**
     * Toggle icons, one per section; each numeric suffix pairs a toggle with the RelativeLayout
     * and flag of the same suffix.
     */
    private ImageView mIv203;
    private ImageView mIv207;
    private ImageView mIv209;
    private ImageView mIv211;
    private ImageView mIv214;
    private ImageView mIv216;
    private ImageView mIv218;
    private ImageView mIv220;
    private ImageView mIv222;
    private ImageView mIv224;
    private ImageView mIv102;
    private ImageView mIv103;
    private ImageView mIv104;
    private ImageView mIv105;
    private ImageView mIv201;

    /**
     * Section bodies whose visibility the matching toggle switches between VISIBLE and GONE.
     */
    private RelativeLayout mRL203;
    private RelativeLayout mRL207;
    private RelativeLayout mRL209;
    private RelativeLayout mRL211;
    private RelativeLayout mRL214;
    private RelativeLayout mRL216;
    private RelativeLayout mRL218;
    private RelativeLayout mRL220;
    private RelativeLayout mRL222;
    private RelativeLayout mRL224;
    private RelativeLayout mRL102;
    private RelativeLayout mRL103;
    private RelativeLayout mRL104;
    private RelativeLayout mRL105;
    private RelativeLayout mRL201;

    /**
     * Per-section state, where true means the body is treated as shown and the toggle shows
     * help_fold. All flags start true, so the first tap on any toggle hides its body.
     */
    private boolean mStatusIv203 = true;
    private boolean mStatusIv207 = true;
    private boolean mStatusIv209 = true;
    private boolean mStatusIv211 = true;
    private boolean mStatusIv214 = true;
    private boolean mStatusIv216 = true;
    private boolean mStatusIv218 = true;
    private boolean mStatusIv220 = true;
    private boolean mStatusIv222 = true;
    private boolean mStatusIv224 = true;
    private boolean mStatusIv102 = true;
    private boolean mStatusIv103 = true;
    private boolean mStatusIv104 = true;
    private boolean mStatusIv105 = true;
    private boolean mStatusIv201 = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view itself.
        HelpLayout = inflater.inflate(R.layout.help_layout, container, false);
        // Views are looked up before the view is returned, so onClick can rely on every field
        // being set.
        initView();
        return HelpLayout;
    }

    private void initView() {
        // Each findViewById result is cast directly; an id missing from help_layout yields null,
        // and the setOnClickListener calls below would then throw NullPointerException.
        mIv203 = (ImageView) HelpLayout.findViewById(R.id.help_iv_203);
        mIv207 = (ImageView) HelpLayout.findViewById(R.id.help_iv_207);
        mIv209 = (ImageView) HelpLayout.findViewById(R.id.help_iv_209);
        mIv211 = (ImageView) HelpLayout.findViewById(R.id.help_iv_211);
        mIv214 = (ImageView) HelpLayout.findViewById(R.id.help_iv_214);
        mIv216 = (ImageView) HelpLayout.findViewById(R.id.help_iv_216);
        mIv218 = (ImageView) HelpLayout.findViewById(R.id.help_iv_218);
        mIv220 = (ImageView) HelpLayout.findViewById(R.id.help_iv_220);
        mIv222 = (ImageView) HelpLayout.findViewById(R.id.help_iv_222);
        mIv224 = (ImageView) HelpLayout.findViewById(R.id.help_iv_224);
        mIv102 = (ImageView) HelpLayout.findViewById(R.id.help_iv_102);
        mIv103 = (ImageView) HelpLayout.findViewById(R.id.help_iv_103);
        mIv104 = (ImageView) HelpLayout.findViewById(R.id.help_iv_104);
        mIv105 = (ImageView) HelpLayout.findViewById(R.id.help_iv_105);
        mIv201 = (ImageView) HelpLayout.findViewById(R.id.help_iv_201);
        // Bodies get no listener; only the toggles and the video row are clickable here.
        mRL203 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_203);
        mRL207 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_207);
        mRL209 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_209);
        mRL211 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_211);
        mRL214 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_214);
        mRL216 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_216);
        mRL218 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_218);
        mRL220 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_220);
        mRL222 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_222);
        mRL224 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_224);
        mRL102 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_102);
        mRL103 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_103);
        mRL104 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_104);
        mRL105 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_105);
        mRL201 = (RelativeLayout) HelpLayout.findViewById(R.id.help_rl_201);
        // Registering this fragment on all 15 toggles routes them through the one onClick, which
        // tells them apart by id.
        mIv203.setOnClickListener(this);
        mIv207.setOnClickListener(this);
        mIv209.setOnClickListener(this);
        mIv211.setOnClickListener(this);
        mIv214.setOnClickListener(this);
        mIv216.setOnClickListener(this);
        mIv218.setOnClickListener(this);
        mIv220.setOnClickListener(this);
        mIv222.setOnClickListener(this);
        mIv224.setOnClickListener(this);
        mIv102.setOnClickListener(this);
        mIv103.setOnClickListener(this);
        mIv104.setOnClickListener(this);
        mIv105.setOnClickListener(this);
        mIv201.setOnClickListener(this);
        // The video row is wired last and is the only click target that is not a toggle.
        mLLConnectVedio = (LinearLayout) HelpLayout.findViewById(R.id.help_connect_vedio);
        mLLConnectVedio.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Every toggle case follows one pattern: read the flag, invert it, set the body to GONE or
        // VISIBLE and the icon to help_unfold or help_fold. Example: the first tap on help_iv_203
        // sets mStatusIv203 to false, hides mRL203 and shows help_unfold, and a second tap
        // restores all three.
        switch (v.getId()) {
            case R.id.help_iv_203:
                // Flag and visibility change together, so they stay in step only while nothing
                // else changes the body's visibility.
                if (mStatusIv203) {
                    mStatusIv203 = false;
                    mRL203.setVisibility(View.GONE);
                    mIv203.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv203 = true;
                    mRL203.setVisibility(View.VISIBLE);
                    mIv203.setImageResource(R.mipmap.help_fold);
                }
                break;

            // The logic is identical for every section, so a change to the pattern must be
            // repeated in each case.
            case R.id.help_iv_207:
                if (mStatusIv207) {
                    mStatusIv207 = false;
                    mRL207.setVisibility(View.GONE);
                    mIv207.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv207 = true;
                    mRL207.setVisibility(View.VISIBLE);
                    mIv207.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_209:
                if (mStatusIv209) {
                    mStatusIv209 = false;
                    mRL209.setVisibility(View.GONE);
                    mIv209.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv209 = true;
                    mRL209.setVisibility(View.VISIBLE);
                    mIv209.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_211:
                if (mStatusIv211) {
                    mStatusIv211 = false;
                    mRL211.setVisibility(View.GONE);
                    mIv211.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv211 = true;
                    mRL211.setVisibility(View.VISIBLE);
                    mIv211.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_214:
                if (mStatusIv214) {
                    mStatusIv214 = false;
                    mRL214.setVisibility(View.GONE);
                    mIv214.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv214 = true;
                    mRL214.setVisibility(View.VISIBLE);
                    mIv214.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_216:
                if (mStatusIv216) {
                    mStatusIv216 = false;
                    mRL216.setVisibility(View.GONE);
                    mIv216.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv216 = true;
                    mRL216.setVisibility(View.VISIBLE);
                    mIv216.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_218:
                if (mStatusIv218) {
                    mStatusIv218 = false;
                    mRL218.setVisibility(View.GONE);
                    mIv218.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv218 = true;
                    mRL218.setVisibility(View.VISIBLE);
                    mIv218.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_220:
                if (mStatusIv220) {
                    mStatusIv220 = false;
                    mRL220.setVisibility(View.GONE);
                    mIv220.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv220 = true;
                    mRL220.setVisibility(View.VISIBLE);
                    mIv220.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_222:
                if (mStatusIv222) {
                    mStatusIv222 = false;
                    mRL222.setVisibility(View.GONE);
                    mIv222.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv222 = true;
                    mRL222.setVisibility(View.VISIBLE);
                    mIv222.setImageResource(R.mipmap.help_fold);
                }
                break;

            case R.id.help_iv_224:
                if (mStatusIv224) {
                    mStatusIv224 = false;
                    mRL224.setVisibility(View.GONE);
                    mIv224.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv224 = true;
                    mRL224.setVisibility(View.VISIBLE);
                    mIv224.setImageResource(R.mipmap.help_fold);
                }
                break;
            // Sections with suffixes 102 through 105 and 201 follow the same pattern; case order
            // does not matter, since each id is distinct.
            case R.id.help_iv_102:
                if (mStatusIv102) {
                    mStatusIv102 = false;
                    mRL102.setVisibility(View.GONE);
                    mIv102.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv102 = true;
                    mRL102.setVisibility(View.VISIBLE);
                    mIv102.setImageResource(R.mipmap.help_fold);
                }
                break;
            case R.id.help_iv_103:
                if (mStatusIv103) {
                    mStatusIv103 = false;
                    mRL103.setVisibility(View.GONE);
                    mIv103.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv103 = true;
                    mRL103.setVisibility(View.VISIBLE);
                    mIv103.setImageResource(R.mipmap.help_fold);
                }
                break;
            case R.id.help_iv_104:
                if (mStatusIv104) {
                    mStatusIv104 = false;
                    mRL104.setVisibility(View.GONE);
                    mIv104.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv104 = true;
                    mRL104.setVisibility(View.VISIBLE);
                    mIv104.setImageResource(R.mipmap.help_fold);
                }
                break;
            case R.id.help_iv_105:
                if (mStatusIv105) {
                    mStatusIv105 = false;
                    mRL105.setVisibility(View.GONE);
                    mIv105.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv105 = true;
                    mRL105.setVisibility(View.VISIBLE);
                    mIv105.setImageResource(R.mipmap.help_fold);
                }
                break;
            // Last toggle case; like the others, it touches only its own flag, body and icon.
            case R.id.help_iv_201:
                if (mStatusIv201) {
                    mStatusIv201 = false;
                    mRL201.setVisibility(View.GONE);
                    mIv201.setImageResource(R.mipmap.help_unfold);
                } else {
                    mStatusIv201 = true;
                    mRL201.setVisibility(View.VISIBLE);
                    mIv201.setImageResource(R.mipmap.help_fold);
                }
                break;

            // The switch has no default, so clicks from any other view id are ignored, and this
            // case alone leaves the screen.
            case R.id.help_connect_vedio:
                String url1 = "http://www.vendor-media.example/media/noScreen/20200717/20200717165537728953.mp4";
                // The extension is taken from the address's path, and MimeTypeMap maps it to a
                // MIME type. An unknown extension yields null, leaving the intent with data but no
                // type.
                String ex1 = MimeTypeMap.getFileExtensionFromUrl(url1);
                String type1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ex1);
                Intent inte = new Intent(Intent.ACTION_VIEW);
                // setDataAndType is used because setData and setType each clear the other, so
                // calling them separately would drop one.
                inte.setDataAndType(Uri.parse(url1), type1);
                startActivity(inte);
                // 调用系统自带的软件打开视频

                break;
        }
    }
}
