/*
 * Runs a music screen that browses a song catalogue kept in a local database and turns taps,
 * hardware key events and player status broadcasts into remote playback commands. Nothing is
 * played locally: the inner MusicManager looks a song up by catalogue number, asks an HTTP service
 * for its media path and track details, and publishes JSON events through CapacitorApp.mqttClient.
 * Results and status changes are posted as Messages to mHandler, whose handleMessage updates the
 * widgets. The click handlers, the handler and the broadcast receiver all read and write mIndex,
 * mLoopPreset, mPlayStatePreset and mCurrentMusicEntry, so next, previous and auto-advance paths
 * must update them together.
 */
package com.belrivia.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.data.DataBaseHelper;
import com.belrivia.music.MusicEntry;
import com.belrivia.music.MusicGroup;
import com.belrivia.music.MusicInfoBean;
import com.belrivia.music.Utils;
import com.belrivia.view.CircleImageView;
import com.belrivia.view.MySeekBar;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.wh.tools.HttpUtils;
import com.wh.util.LogUtils;
import com.wh.util.TimeUtils;
import com.wh.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and item-click listener: onClick and onItemClick dispatch on the view
 * id, so any widget wired with setOnClickListener(this) needs a case there. Lifecycle order
 * matters: onCreate builds mMusicManager and mDataBase, which the volume listener and the
 * adapters' callbacks use, and onResume creates the placeholder entry that select() needs before
 * it will request anything.
 */
public class MusicFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View contactsLayout;
	private RelativeLayout rl_musicVolButton;
	private RelativeLayout rel_music_val;
	private ImageView music_iv_play_vol_lose;
	private ImageView music_iv_play_vol_add;
	private RelativeLayout layrel_play_loopmode;
	private ImageView iv_play_loopmode;
	private ImageView iv_play_collect;
	private ImageView iv_play_pause;
	private ImageView iv_play_play;
	private ImageView iv_play_next;
	private ImageView iv_type1, iv_type2, iv_type3, iv_type4, iv_type5, iv_type6, iv_type7, iv_type8;
	private TextView tv_type1, tv_type2, tv_type3, tv_type4, tv_type5, tv_type6, tv_type7, tv_type8;
	private RelativeLayout layrel_type1, layrel_type2, layrel_type3, layrel_type4, layrel_type5,
			layrel_type6, layrel_type7, layrel_type8;
	private RelativeLayout put_play, layrel_title_bg;
	private ImageView play_back;
	private GridView mGridView;
	private LinearLayout layrel_play;
	private LinearLayout lin_all;
	/**
	 * Cover decoded by initBitmap from a raw resource and then set on image_rotat; each call
	 * replaces it.
	 */
	private Bitmap bitmap = null;
	private TextView tv_title;

	private TextView mArtistNameText2;
	private TextView mMusicNameText2;
	private TextView mCurrentText;
	private TextView mDurationText;
	private TextView mArtistNameText;
	private TextView mMusicNameText;

	private SeekBar mSeekBar;
	private SeekBar mSeekBar2;
	private CircleImageView image_rotat;
	private static final String TAG = "MusicFragment";
    
    private TextView tv_tabbtn_left;
    private TextView tv_tabbtn_right;
    private RelativeLayout layrel_tabbtn_left;
    private RelativeLayout layrel_tabbtn_right;
    public ImageButton mVolaButton;
	private ImageButton mNextButton;
	private ImageButton mPlayButton;

    public MySeekBar mSeekBarVolume;

    private Button mImgBtnDIY;	// 自定义
    private CheckBox mode_cb;
	private MusicListAdapter mMusicListAdapter;
	private MusicGridAdapter mMusicGridAdapter;
	private ListView mListView;
	/**
	 * Resource id table rebuilt on every getMusicImage call; the pic value of a song is an index
	 * into it.
	 */
	private int[] image;
	/**
	 * Host activity cast in onCreate, so the fragment can only be attached to a ShowInfoActivity;
	 * it supplies the isPingPongError flag, tab switching for the DIY button, resources, and the
	 * context the receiver is registered and unregistered with.
	 */
	private ShowInfoActivity mActivity;

    // loop preset of music play
	private int mLoopPreset = MusicFragment.LoopMode.ALL;
	// play state preset
	public int mPlayStatePreset = MusicFragment.PlayState.UNKNOWN;
    /*
     * current music entry
     * */
    private MusicEntry mCurrentMusicEntry;

	/**
	 * Shared ConfigData instance holding the persisted volume; the volume buttons and keys read
	 * the current level from here rather than from the seek bar, and onClick ends by calling
	 * saveDeviceData on it.
	 */
	private ConfigData dm;
    /**
     * whether the storage warning for lyrics can still be shown
     */
    private boolean isESSShowed = true;

	/**
	 * True only after a PLAYING state arrives in updateStateChanged; isInside reads it to decide
	 * whether the cover keeps rotating while the list panel is shown.
	 */
	private boolean isInsides = true;

	/**
	 * Tracks whether the volume panel rel_music_val is open; the volume button flips this flag and
	 * the panel's visibility together.
	 */
	private boolean isVolume = false;

	/**
	 * Set only by the back and show-player clicks; updateStateChanged passes it back to isInside,
	 * so a play state change never switches panels.
	 */
	public int isInside = 0;	// 0 显示 lin_all，1 显示 layrel_play

	/**
	 * Besides choosing the tab, the value is passed as the classes argument of getMusicByid and
	 * addDbDate, and compared with playingType and typeing, so tab 1 and tab 2 also name the
	 * catalogue class whose songs are loaded.
	 */
	private int type = 2; 	//  1 为 左侧  2 为右侧
	/**
	 * Selected category button per tab, numbered 1 to 8 like the type buttons. Categories 1 and 2
	 * open the recent and favourite lists; higher numbers build a grid, and the database type
	 * column is the category minus 2, so category 4 queries type 2. With these defaults the right
	 * tab opens on category 3 and the left tab on category 4.
	 */
	private int leftType = 4;
	private int rightType = 3;
	/**
	 * Holds a group position that the grid adapter compares with cell positions. refreshUIWidget
	 * sets it from the playing song's group column, onItemClick sets position + 1, and the grid
	 * play button and the left category 7 list set the 0-based position or 0, so its base depends
	 * on which path wrote it last.
	 */
	private int grouping = 0;	//  在那一组
	/**
	 * typeing and lefttypeing hold the playing song's classes and type columns, parsed in
	 * refreshUIWidget; the grid adapter compares them with type and leftType or rightType to
	 * decide whether a cell belongs to the song now playing.
	 */
	private int typeing = 0;
	private int lefttypeing = 0;
	/**
	 * Songs shown by mListView. Most paths assign a fresh list from the database instead of
	 * changing this one, so each such assignment must be followed by mMusicListAdapter.setList
	 * before notifyDataSetChanged, or the adapter keeps drawing the old list.
	 */
	ArrayList<MusicInfoBean> mListList = new ArrayList<MusicInfoBean>();
	/**
	 * The same list object is handed to MusicGridAdapter, and getGridList and getGridList2 clear
	 * and refill it in place, so notifyDataSetChanged alone redraws the grid; replacing this
	 * reference would leave the adapter on the old list.
	 */
	private List<MusicGroup> mGridList = new ArrayList<MusicGroup>();

	/**
	 * Opened in onCreate; every catalogue lookup, the recent and favourite tables, the collect
	 * flags and the seeding done by addDbDate go through this helper.
	 */
	public DataBaseHelper mDataBase;
	/**
	 * Private message codes handled by mHandler: 1 drives the progress display, 2 and 3 are the
	 * lyric steps queued by initLyric.
	 */
	private static final int MESSAGE_REFRESH_UI = 1;
	private static final int MESSAGE_REFRESH_LYRIC = 2;
	private static final int MESSAGE_SET_LYRIC = 3;
	/*
    * which position of gridview is now playing
    * */
	private int playingType = 100;
	/**
	 * playingType, playingClass and playingGroup record the tab, category button and 0-based grid
	 * cell of the group last started; they start at 100 so no grid cell matches until a song or
	 * group is played, and getGridList and getGridList2 draw the stop icon on the cell they name.
	 */
	private int playingClass = 100;
	private int playingGroup = 100;

	/**
	 * Public message codes posted through MusicManager's setEntryChanged, setKeyFunction,
	 * setLoopChanged and setStateChanged; they share mHandler with the private codes, so their
	 * values must stay distinct from 1, 2 and 3.
	 */
	public static final int MESSAGE_MUSIC_ENTRY_CHANGED = 7;
	public static final int MESSAGE_MUSIC_KEY_CONTROL   = 8;
	public static final int MESSAGE_MUSIC_LOOP_CHANGED = 5;
	public static final int MESSAGE_MUSIC_STATE_CHANGED = 6;

	/**
	 * Catalogue numbers start at 1; 0 means nothing has been chosen, and the play key and the list
	 * play button turn 0 into 1 before selecting. refreshUIWidget overwrites it with the entry's
	 * index each time an entry change is handled.
	 */
	private int mIndex = 0;  // music number of current music conent;
    
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it receives broadcasts
     * for the whole life of the fragment, not only while its view is shown.
     */
    MusicDataReceiver musicDataReceiver;
    /**
     * Database row of the song last shown or picked, refreshed by refreshUIWidget and by list row
     * clicks.
     */
    private MusicInfoBean music;


	/**
	 * Builds the state the views rely on before onCreateView runs. The receiver is registered with
	 * RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it, and it listens for
	 * both the player data action and the DIY action that MusicDataReceiver handles.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ShowInfoActivity) getActivity();
		dm = ConfigData.getInstance();
		mMusicManager = new MusicManager();
		mDataBase = new DataBaseHelper(getActivity());
		// The helper's writable database is opened first; db then ends up holding whatever
		// initDBManager returns for this package name, and requireNonNull throws if the fragment
		// has no activity.
		mDataBase.db = mDataBase.getWritableDatabase();
		mDataBase.db = mDataBase.initDBManager(Objects.requireNonNull(getActivity()).getPackageName());
        musicDataReceiver = new MusicDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.hsMusicData");
        intentFilter.addAction("android.intent.action.hsMusicDIY");
        ContextCompat.registerReceiver(mActivity, musicDataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * initView must run first because it creates both adapters attached here.
	 * getGridList2(rightType) then fills the grid for the right tab's default category before the
	 * view is returned, matching type's starting value of 2.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.fragment_music, container, false);
		initView();
        mListView.setAdapter(mMusicListAdapter);
		mGridView.setAdapter(mMusicGridAdapter);
		getGridList2(rightType);
		return contactsLayout;
	}
	
	/**
	 * Finds every widget in contactsLayout and wires the listeners; any method touching these
	 * fields needs it to have run, since they stay null until here. It also creates the list and
	 * grid adapters over mListList and mGridList.
	 */
	private void initView() {
		rel_music_val = (RelativeLayout) contactsLayout.findViewById(R.id.lay_rel_seekbar);
		layrel_play_loopmode = (RelativeLayout) contactsLayout.findViewById(R.id.music_layrel_play_loopmode);
		image_rotat = (CircleImageView) contactsLayout.findViewById(R.id.music_develop_info_image_rotat);
		tv_title = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_title);
		lin_all = (LinearLayout) contactsLayout.findViewById(R.id.music_develop_lin_all);
		layrel_play = (LinearLayout) contactsLayout.findViewById(R.id.music_develop_layrel_play);
		layrel_type1 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type1);
		layrel_type2 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type2);
		layrel_type3 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type3);
		layrel_type4 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type4);
		layrel_type5 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type5);
		layrel_type6 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type6);
		layrel_type7 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type7);
		layrel_type8 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type8);

		mPlayButton = (ImageButton) contactsLayout.findViewById(R.id.musicPlayPauseButton);
		mNextButton = (ImageButton) contactsLayout.findViewById(R.id.musicNextButton);
		mVolaButton = (ImageButton) contactsLayout.findViewById(R.id.musicVolButton);
		rl_musicVolButton = (RelativeLayout) contactsLayout.findViewById(R.id.rl_musicVolButton);
		iv_play_loopmode = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_loopmode);
		iv_play_loopmode.setOnClickListener(this);
		iv_play_pause = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_pause);
		iv_play_play = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_play);
		iv_play_next = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_next);
		music_iv_play_vol_add = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_vol_add);
		music_iv_play_vol_add.setOnClickListener(this);
		music_iv_play_vol_lose = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_vol_lose);
		music_iv_play_vol_lose.setOnClickListener(this);
		iv_play_collect = (ImageView) contactsLayout.findViewById(R.id.music_iv_play_collect);
		iv_type1 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type1);
		iv_type2 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type2);
		iv_type3 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type3);
		iv_type4 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type4);
		iv_type5 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type5);
		iv_type6 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type6);
		iv_type7 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type7);
		iv_type8 = (ImageView) contactsLayout.findViewById(R.id.music_develop_iv_type8);
		tv_type1 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type1);
		tv_type2 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type2);
		tv_type3 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type3);
		tv_type4 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type4);
		tv_type5 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type5);
		tv_type6 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type6);
		tv_type7 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type7);
		tv_type8 = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_type8);
		play_back = (ImageView) contactsLayout.findViewById(R.id.music_btn_play_back);
		mGridView = (GridView) contactsLayout.findViewById(R.id.music_develop_grid);
		layrel_title_bg = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_title_bg);
		mSeekBar = (SeekBar) contactsLayout.findViewById(R.id.musicSeekBar);
		mSeekBar2 = (SeekBar) contactsLayout.findViewById(R.id.musicSeekBar2);
		mCurrentText = (TextView) contactsLayout.findViewById(R.id.musicCurrentText);
		mDurationText = (TextView) contactsLayout.findViewById(R.id.musicDurationText);
		mMusicNameText = (TextView) contactsLayout.findViewById(R.id.musicNameText);
		mArtistNameText = (TextView) contactsLayout.findViewById(R.id.artistNameText);
		mMusicNameText2 = (TextView) contactsLayout.findViewById(R.id.musicNameText2);
		mArtistNameText2 = (TextView) contactsLayout.findViewById(R.id.artistNameText2);

		put_play = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_put_play);
		mListView = (ListView) contactsLayout.findViewById(R.id.music_develop_info_listview);
		layrel_type7 = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_type7);


        mMusicListAdapter = new MusicListAdapter(getActivity(), mListList);
        mMusicGridAdapter = new MusicGridAdapter(getActivity(), mGridList);
        // Both views report to onItemClick, which tells them apart by the parent's id.
        mListView.setOnItemClickListener(this);
        mGridView.setOnItemClickListener(this);

        // allow events
		mPlayButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mVolaButton.setOnClickListener(this);


		rel_music_val.setOnClickListener(this);
		layrel_play_loopmode.setOnClickListener(this);
		put_play.setOnClickListener(this);
		play_back.setOnClickListener(this);
		iv_play_next.setOnClickListener(this);
		iv_play_pause.setOnClickListener(this);
		iv_play_collect.setOnClickListener(this);
		iv_play_play.setOnClickListener(this);
		layrel_type1.setOnClickListener(this);
		layrel_type2.setOnClickListener(this);
		layrel_type3.setOnClickListener(this);
		layrel_type4.setOnClickListener(this);
		layrel_type5.setOnClickListener(this);
		layrel_type6.setOnClickListener(this);
		layrel_type7.setOnClickListener(this);
		layrel_type8.setOnClickListener(this);
		
		rl_musicVolButton.setOnClickListener(this);


		// Both progress bars are disabled so the user cannot drag them; their position comes only
		// from mHandler's refresh of the local millisecond counter.
		mSeekBar.setEnabled(false);
		mSeekBar2.setEnabled(false);

        // Marquee scrolling only runs on a TextView that is single-line and selected, so all three
        // calls are needed for long names to scroll.
        mMusicNameText.setSingleLine(true);
        mMusicNameText.setSelected(true);
        mMusicNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mMusicNameText2.setSingleLine(true);
        mMusicNameText2.setSelected(true);
        mMusicNameText2.setEllipsize(TextUtils.TruncateAt.MARQUEE);



        mImgBtnDIY = (Button) contactsLayout.findViewById(R.id.img_btn_diy);
        mImgBtnDIY.setOnClickListener(this);
        
        layrel_tabbtn_left = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_nav_tabbtn_left);
        layrel_tabbtn_right = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_nav_tabbtn_right);
        layrel_tabbtn_left.setOnClickListener(this);
        layrel_tabbtn_right.setOnClickListener(this);
        tv_tabbtn_left = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_nav_tabbtn_left);
        tv_tabbtn_right = (TextView) contactsLayout.findViewById(R.id.music_develop_tv_nav_tabbtn_right);

        mSeekBarVolume = (MySeekBar) contactsLayout.findViewById(R.id.music_ui_seekBar_vol);
        // The bar starts from the static level in ShowInfoActivity, the same field the volume
        // buttons and keys update, so the bar and the indicator images read one value.
        mSeekBarVolume.setProgress(ShowInfoActivity.val_volume);
        mSeekBarVolume.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener2() {
            @Override
            public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(MySeekBar seekBar) {

            }
            // Only releasing the thumb sends anything, so a whole drag produces a single musicVol
            // event. The level is stored in ConfigData and in the static field as a byte, then
            // published by setVolume.
            @Override
            public void onStopTrackingTouch(MySeekBar seekBar) {
                int volume = mSeekBarVolume.getProgress();
                dm.setval_volume(volume);
                ShowInfoActivity.val_volume = (byte)volume;	// out value
                mMusicManager.setVolume(volume);
            }
        });

        iv_music_vol_1 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_1);
        iv_music_vol_2 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_2);
        iv_music_vol_3 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_3);
        iv_music_vol_4 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_4);
        iv_music_vol_5 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_5);
        iv_music_vol_6 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_6);
        iv_music_vol_7 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_7);
        iv_music_vol_8 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_8);
        iv_music_vol_9 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_9);
        iv_music_vol_10 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_10);
        iv_music_vol_11 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_11);
        iv_music_vol_12 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_12);
        iv_music_vol_13 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_13);
        iv_music_vol_14 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_14);
        iv_music_vol_15 = (ImageView) contactsLayout.findViewById(R.id.iv_music_vol_15);

    }

    /**
     * Fifteen indicator images that setVolumeView lights in order from the first to the fifteenth.
     */
    private ImageView iv_music_vol_1;
    private ImageView iv_music_vol_2;
    private ImageView iv_music_vol_3;
    private ImageView iv_music_vol_4;
    private ImageView iv_music_vol_5;
    private ImageView iv_music_vol_6;
    private ImageView iv_music_vol_7;
    private ImageView iv_music_vol_8;
    private ImageView iv_music_vol_9;
    private ImageView iv_music_vol_10;
    private ImageView iv_music_vol_11;
    private ImageView iv_music_vol_12;
    private ImageView iv_music_vol_13;
    private ImageView iv_music_vol_14;
    private ImageView iv_music_vol_15;

    /**
     * Lights bars according to ShowInfoActivity.val_volume / 2 with integer division: case n
     * lights bars 1 to n and dims the rest. Example: a level of 7 gives 3, lighting bars 1 to 3;
     * the highest level the buttons allow, 31, gives 15 and lights all of them. A quotient outside
     * 0 to 15 matches no case and leaves the images as they were.
     */
    private void setVolumeView() {
        switch (ShowInfoActivity.val_volume / 2) {
            // Levels 0 and 1 both land here and show every bar unlit.
            case 0:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            // From here each case lights exactly one more bar than the one before, so case 1
            // covers levels 2 and 3 and lights only the first bar.
            case 1:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 2:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 3:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 4:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 5:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 6:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 7:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 8:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 9:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 10:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 11:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 12:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 13:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            case 14:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_n);
                break;

            // Levels 30 and 31 land here and light all fifteen bars.
            case 15:
                iv_music_vol_1.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_2.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_3.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_4.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_5.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_6.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_7.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_8.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_9.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_10.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_11.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_12.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_13.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_14.setImageResource(R.mipmap.edu_img_volimg_on_n);
                iv_music_vol_15.setImageResource(R.mipmap.edu_img_volimg_on_n);
                break;
        }
    }

    /**
     * loop mode of the music play
     * **/
	public class LoopMode {
		/**
		 * These numbers are published as EventData of musicMode events and stored in mLoopPreset;
		 * there is no mode 2, so the loop button in onClick cycles 0, 1, 3 and back to 0.
		 */
		public static final int ALL = 0;	// 列表循环
		public static final int SINGLE = 1;	// 单节循环
		public static final int SHUFFLE = 3;	// 随机播放
		public static final int UNKNOWN = -1;	// 未知
	}

	/**
	 * state of the music player
	 */
	public class PlayState {
		/**
		 * Compared with the Value extra of musicPlayerStatus broadcasts and with mPlayStatePreset;
		 * the receiver's default of -1 for a missing extra reads as UNKNOWN.
		 */
		public static final int STOP = 0;
		public static final int PLAYING = 1;
        public static final int PAUSED = 2;     // 暂停
		public static final int WAITING = 3;
		public static final int UNKNOWN = -1;
	}



	/**
	 * update for the loop mode
	 * */
	private void updateLoopChanged(int arg1){
        // Called from mHandler after it stored the mode in mLoopPreset. Each known mode sets its
        // icon, shows its toast and publishes musicMode; any other value falls to the last branch,
        // which also resets mLoopPreset to ALL through setLoopMode so the stored mode matches the
        // published one.
        if (arg1 == LoopMode.ALL) {	// loop
            iv_play_loopmode.setImageResource(R.mipmap.edu_playmode_bcopy3x);
            ToastUtils.showShort("列表循环");
            mMusicManager.sendData(CommonData.EventType.musicMode, LoopMode.ALL);
        } else if (arg1 == LoopMode.SINGLE) {	// single
            iv_play_loopmode.setImageResource(R.mipmap.edu_playmode_single_default3x);
            ToastUtils.showShort("单节循环");
            mMusicManager.sendData(CommonData.EventType.musicMode, LoopMode.SINGLE);
        } else if (arg1 == LoopMode.SHUFFLE){	// shuffle
            iv_play_loopmode.setImageResource(R.mipmap.edu_btn_playmode_random3x);
            ToastUtils.showShort("随机播放");
            mMusicManager.sendData(CommonData.EventType.musicMode, LoopMode.SHUFFLE);
        } else {
            mMusicManager.setLoopMode(LoopMode.ALL);
            iv_play_loopmode.setImageResource(R.mipmap.edu_playmode_bcopy3x);
            ToastUtils.showShort("列表循环");
            mMusicManager.sendData(CommonData.EventType.musicMode, LoopMode.ALL);	// 列表循环
        }
	}

	/**
	 * update for the play state
	 * */
	private void updateStateChanged(int arg1) {
		// Sets the player panel's play icon and records isInsides, then calls isInside so the
		// cover rotation follows the new state. PLAYING shows the stop image and allows rotation;
		// STOP and every other state, including PAUSED and WAITING, show the play image.
		if (arg1 == PlayState.PLAYING) {	// PLAYING
			iv_play_play.setImageResource(R.drawable.selector_setting_btn_stop);
            isInsides = true;
            isInside(isInside);
		} else if (arg1 == PlayState.STOP) { // STOP
			iv_play_play.setImageResource(R.drawable.selector_setting_btn_play);
            isInsides = false;
            isInside(isInside);
		} else { // other states
			iv_play_play.setImageResource(R.drawable.selector_setting_btn_play);
            isInsides = false;
            isInside(isInside);
		}
	}

	/**
	 * update for the play state
	 * */
	private void updateStateChanged2(int arg1) {
		// Same mapping as updateStateChanged for the list panel's mPlayButton, without touching
		// rotation.
		if (arg1 == PlayState.PLAYING) { // PLAYING
			mPlayButton.setImageResource(R.drawable.selector_setting_btn_stop);
		} else if (arg1 == PlayState.STOP) { // STOP
			mPlayButton.setImageResource(R.drawable.selector_setting_btn_play);
		} else { // other states
			mPlayButton.setImageResource(R.drawable.selector_setting_btn_play);
		}
	}

	/**
	 * Called by the play clicks before their switch changes mPlayStatePreset, so the icons show
	 * the state the click is moving to: while PLAYING the click pauses, so the play image appears,
	 * and from any other state the stop image appears. The later status broadcast redraws both
	 * through updateStateChanged and updateStateChanged2.
	 */
	private void updateBtnChanged() {
		if (mPlayStatePreset == PlayState.PLAYING) {
			mPlayButton.setImageResource(R.drawable.selector_setting_btn_play);
		} else {
			mPlayButton.setImageResource(R.drawable.selector_setting_btn_stop);
		}

		if (mPlayStatePreset == PlayState.PLAYING) {
			iv_play_play.setImageResource(R.drawable.selector_setting_btn_play);
		} else {
			iv_play_play.setImageResource(R.drawable.selector_setting_btn_stop);
		}
	}

	/**
	 * MusicManager encapsulates the operations of playing and pausing.
	 * */
	public class MusicManager {
		private static final String TAG = "MusicManager";
		/**
		 * Highest catalogue number reached by wrap-around: stepping forward past it goes to 1 and
		 * stepping back below 1 goes to it.
		 */
		public static final int maxMusicIndex = 1897;
		private int mIndexing;
		private int volume;
		/**
		 * Full URL of the current song, built in mMediaCallBack from the service's relative path;
		 * play, pause and stop all send it, so pause and stop carry the last URL even after a new
		 * lookup has started.
		 */
		private String mMusicPath;
		/**
		 * Name sent by the most recent getMedialUrl; response entries are matched against it, so a
		 * late response to an older request is compared with the newer name.
		 */
		private String musicName;
		/**
		 * Milliseconds counted locally by ProgressRunnable, stepped by 1000 per tick and reset to
		 * 0 by prStart; it is never read back from the player.
		 */
		private int mCurrentPosition = 0;	// 当前进度
        private int mDuration = 0;	// 当前时长

        private HttpUtils.CallBack mMediaCallBack;
        {
            // Handles the mediaList response, a JSON array of objects with mPath and mName. An
            // entry whose name up to the first dot equals musicName has its path sent to
            // getMp3FileInfo, and if the path contains .mp3 it becomes fileRelPath and the base of
            // mMusicPath and is played. Example: musicName "Rain" and an entry named "Rain.mp3"
            // with path "/m/Rain.mp3" lead to an info request and a play of the joined URL.
            mMediaCallBack = new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (result != null && !"".equals(result)) {
                        LogUtils.d("请求的数据：", result);
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LogUtils.d(jsonObject.toString());
                                String mpath = jsonObject.getString("mPath");
                                String mname = jsonObject.getString("mName");
                                // Splitting on a literal dot: "Rain.mp3" gives "Rain", a name
                                // without a dot stays whole, and a name starting with a dot gives
                                // an empty first part, which the next check skips.
                                String s[] = mname.split("\\.");
                                if (!TextUtils.isEmpty(s[0])) {
                                    if (s[0].equals(musicName)) {	// 判断歌名是否相同
                                        if (!TextUtils.isEmpty(mpath)) {
                                            // The info request goes out for any non-empty path,
                                            // but play only for .mp3 paths. When several entries
                                            // match, each plays in turn, and sendData drops any
                                            // play sent within 500 ms of the previous one.
                                            getMp3FileInfo(mpath);
                                        }
                                        if (mpath.contains(".mp3")) {
                                            mCurrentMusicEntry.fileRelPath = mpath;
                                            mMusicPath = "http://media.example" + mpath;
                                            play();
                                        }
                                    } else if (jsonArray.length() == 1) {
                                        if (mpath.contains(".mp3")) {
                                            getMp3FileInfo(mpath);
                                            mCurrentMusicEntry.fileRelPath = mpath;
                                            mMusicPath = "http://media.example" + mpath;
                                            play();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "mMediaCallBack Rev data is empty! ");
                    }
                }
            };
        }
        private HttpUtils.CallBack mMediaInfoCallBack;
        {
            // Parses the getMusicInfo response, a JSON object, into mCurrentMusicEntry and then
            // starts the progress counter. TrackLength is used as whole seconds: mHandler shows it
            // as minutes and seconds, and ProgressRunnable compares it, times 1000, with its
            // millisecond count.
            mMediaInfoCallBack = new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if (result != null && !"".equals(result)) {
                        LogUtils.d("歌曲数据：", result);
                        try {
                            JSONObject musicInfoJson = new JSONObject(result);
                            mCurrentMusicEntry.songName = musicInfoJson.getString("songName");
                            mCurrentMusicEntry.singer = musicInfoJson.getString("singer");
                            mCurrentMusicEntry.author = musicInfoJson.getString("author");
                            mCurrentMusicEntry.Format = musicInfoJson.getString("format");
                            mCurrentMusicEntry.PreciseTrackLength = musicInfoJson.getDouble("preciseTrackLength");
                            mCurrentMusicEntry.TrackLength = musicInfoJson.getInt("trackLength");
                            mCurrentMusicEntry.BitRate = musicInfoJson.getString("bitRate");
                            mCurrentMusicEntry.SampleRate = musicInfoJson.getString("sampleRate");
                            mCurrentMusicEntry.MpegLayer = musicInfoJson.getString("mpegLayer");
                            mCurrentMusicEntry.Channels = musicInfoJson.getString("channels");
                            mCurrentMusicEntry.Mp3StartByte = musicInfoJson.getLong("mp3StartByte");
                            prStart();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing or mistyped key stops parsing: fields read before it keep
                            // their new values, TrackLength becomes 0 and the counter is not
                            // started, so the duration label keeps its previous text.
                            mCurrentMusicEntry.TrackLength = 0;
                            LogUtils.e(TAG, e.getMessage());
                        }
                    } else {
                        // An empty response is treated the same way: no counter and TrackLength 0.
                        mCurrentMusicEntry.TrackLength = 0;
                        LogUtils.e(TAG, "mMediaInfoCallBack Rev data is empty! ");
                    }
                }
            };
        }

        /**
         * Selects relative to index: when index + 1 equals maxMusicIndex it selects 1, otherwise
         * index + 2. Example: index 5 selects 7, index 1896 selects 1. mIndexing holds the
         * argument until a successful select overwrites it.
         */
        public void next(int index) {
            mIndexing = index;
			int indexOfNext = index + 1;
			if (indexOfNext == maxMusicIndex) {
				select(1);
			} else {
				select(index + 2);
			}
		}

		/**
		 * Makes two selects in a row. The first always goes to index - 1; the second depends on
		 * that value: -1 selects 1, 1 selects maxMusicIndex, anything else selects one lower
		 * again. Example: index 5 selects 4 then 3; index 2 selects 1 then maxMusicIndex. Each
		 * select sends its own request, and mIndexing ends at index - 1 whatever was selected.
		 */
		public void previous(int index) {
			int indexOfPrev = index - 1;
			select(indexOfPrev);
			if (indexOfPrev == -1) {
                select(1);
            } else if (indexOfPrev == 1) {
                select(maxMusicIndex);
            } else {	// when indexOfPrev >= 2
			    select(indexOfPrev - 1);
			}
            mIndexing = indexOfPrev;
		}

		/**
		 * 根据编号请求并播放音乐
		 * */
		public void select(int index) {
            // The toast only warns; the lookup and request below still run when the activity
            // reports this error flag.
            if (mActivity.isPingPongError) {
                ToastUtils.showShort("未连接启蒙兔或感应夹！");
            }
            // Looks the song up by its catalogue number as text. No row, a null name or a null
            // mCurrentMusicEntry means no request is made and nothing else changes; the entry is
            // first created in onResume, so a select before then only logs.
            MusicInfoBean music = mDataBase.getMusicByIndex(Integer.toString(index));
            if (music != null) {
                String path = music.getName();
                if (path != null && mCurrentMusicEntry != null) {
                    // The request is asynchronous: mIndexing and the entry's name change now,
                    // while the URL, track details and play event follow later from mMediaCallBack
                    // and mMediaInfoCallBack.
                    getMedialUrl(path);
                    mIndexing = index;
                    mCurrentMusicEntry.name = path;
                }
                Log.d(TAG, "请求的数据:key word = " + path);
            }
		}

        /**
         * 播放音频
         * */
        public void play() {
            // Sends whatever mMusicPath holds at this moment, so it carries a song only after a
            // mediaList response has set it; the 500 ms gate in sendData applies.
            sendData(CommonData.EventType.musicPlay, mMusicPath);
        }

        /**
         * 播放url路径的音频
         * */
        public void play(String url) {
            // Used for DIY broadcasts, which bring their own URL; mMusicPath is left unchanged, so
            // a later pause or stop still sends the last catalogue URL.
            sendData(CommonData.EventType.musicPlay, url);
        }

        /**
         * 暂停
         * */
        public void pause() {
            // Stops the local counter before publishing, so the time label freezes where the pause
            // happened; the counter only starts again when prStart runs on a new info response,
            // which resets it to 0.
            prStop();
            sendData(CommonData.EventType.musicPause, mMusicPath);
        }

        /**
         * 停止
         * */
        public void stop() {
            // Only publishes; the local counter keeps running unless the caller also calls prStop.
            sendData(CommonData.EventType.musicStop, mMusicPath);
        }

        public void resume() {
		}

		/**
		 * Reports the local millisecond count, which mHandler shows as text and feeds to the seek
		 * bar.
		 */
		public int getCurrentPosition() {
			return mCurrentPosition;
        }

        public int getDuration() {
			return mDuration;
        }

        /**
         * 设置音乐播放的循环模式
         * @param mode 0 列表循环 1 单节循环 3 随机播放
         * */
        public void setLoopMode(int mode) {
            // Only stores the mode; the icon, toast and published musicMode come later from
            // setLoopChanged through mHandler.
            mLoopPreset = mode;
        }

        public int getVolume() {
			return volume;
		}
		/**
		 * Publishes the level as an int in a musicVol event with no range check; the button and
		 * key paths keep it within 0 to 31 before calling.
		 */
		public void setVolume(int volume) {
			this.volume = volume;
			sendData(CommonData.EventType.musicVol, volume);
		}

        /**
         * 发送循环模式
         * @param arg1 0 列表循环 1 单节循环 3 随机播放
         * */
		public void setLoopChanged(int arg1) {
			Message m = Message.obtain();
			m.what = MESSAGE_MUSIC_LOOP_CHANGED;
			m.arg1 = arg1;
			mHandler.sendMessage(m);
		}

		/**
		 * The handler writes arg1 to mPlayStatePreset before redrawing, so this is how broadcasts
		 * and the stop key change the stored state.
		 */
		public void setStateChanged(int arg1) {
			Message m = Message.obtain();
			m.what = MESSAGE_MUSIC_STATE_CHANGED;
			m.arg1 = arg1;
			mHandler.sendMessage(m);
		}

		/**
		 * Callers pass mCurrentMusicEntry itself after editing its index; the handler assigns it
		 * back, redraws the list, refreshes the widgets, which copies entry.index into mIndex, and
		 * checks for lyrics.
		 */
		public void setEntryChanged(MusicEntry entry) {
			Message m = Message.obtain();
			m.what = MESSAGE_MUSIC_ENTRY_CHANGED;
			m.obj = entry;
			mHandler.sendMessage(m);
        }

        /**
         * Key codes from the receiver go through the message queue and are acted on in mHandler's
         * MESSAGE_MUSIC_KEY_CONTROL branch, in the order they arrive.
         */
        public void setKeyFunction(int fuction) {
            Message m = Message.obtain();
            m.what = MESSAGE_MUSIC_KEY_CONTROL;
            m.arg1 = fuction;
            mHandler.sendMessage(m);
        }

        /**
         * 按歌名请求音频信息（包括mPath、mName等信息）
         * */
        private void getMedialUrl(String path) {
            // The body is a single form field mName holding the song name as given. musicName is
            // stored before the request so mMediaCallBack can match against it; exceptions thrown
            // while starting the request are only logged.
            String content = "mName=" + path;
            musicName = path;
            Log.d(TAG, "keyword=" + path);

            try {
                HttpUtils.doPostAsyn("http://media.example/app/interface_noScreen/mediaList.html", content, mMediaCallBack, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtils.e(TAG, e1.getMessage());
            }
        }

        /**
         * 发送数据
         * @param type   数据类型
         * @param content  字符串内容
         */
        public void sendData(int type,String content){
            // Play events are gated by time: the gap since the previous play attempt is measured
            // against the static preSystemTime, which is updated even when the event is then
            // dropped. Example: attempts at T, T+300 and T+900 ms send the first, drop the second
            // since 300 is under 500, and send the third since its gap from T+300 is 600.
            if(type == CommonData.EventType.musicPlay){	// 如果是播放
                int minTime = 500;
                long sysCurrMills = TimeUtils.getNowMills();
                long intrsum = sysCurrMills - preSystemTime;
                preSystemTime = sysCurrMills;
                if(intrsum < minTime) {
                    ToastUtils.showShort("小于0.5秒的狂点屏幕，属于攻击行为！");
                    return;
                }
            }
            try {
                // Every event has the same four keys: the type, an unknown status, the data and an
                // empty description. The JSON text is handed to CapacitorApp.mqttClient.publish;
                // only JSON errors are caught here.
                JSONObject send_json=new JSONObject();
                send_json.put("EventType", type);
                send_json.put("EventStatus", CommonData.EventStatus.Unknow);
                send_json.put("EventData", content);
                send_json.put("Describe", "");
                CapacitorApp.mqttClient.publish(send_json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }

        /**
         * 发送数据
         * @param type   数据类型
         * @param content  int型内容
         */
        public void sendData(int type,int content){
            // Same message shape as the string overload but with an int payload and no time gate,
            // so volume and loop-mode changes are never dropped here.
            try {
                JSONObject send_json=new JSONObject();
                send_json.put("EventType", type);
                send_json.put("EventStatus", CommonData.EventStatus.Unknow);
                send_json.put("EventData", content);
                send_json.put("Describe", "");
                CapacitorApp.mqttClient.publish(send_json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }

        public void getMp3FileInfo(String path) {
            // The body names the lookup kind and passes the relative path as Data; the reply goes
            // to mMediaInfoCallBack, and exceptions while starting the request are only logged.
            String content = "Index=UrlPath&Data=" + path;
            LogUtils.d("请求参数：", content);

            try {
                HttpUtils.doPostAsyn("http://media.example/app/interface_music_info/getMusicInfo.html", content, mMediaInfoCallBack, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtils.e("MusicManager", e1.getMessage());
            }

        }

        /**
         * 开始刷新进度条
         * */
        private void prStart() {
            // Each call restarts the count at 0, but a new runnable is posted only when none is
            // scheduled, so a second start while counting keeps one timer and simply restarts it
            // from zero.
            mCurrentPosition = 0;
            if (mRunnable == null) {
                mRunnable = new ProgressRunnable();
                mHandler.postDelayed(mRunnable, 0);
            }
        }

        /**
         * 停止刷新
         * */
        private void prStop() {
            // Clearing the field after removing the callbacks lets the next prStart post a fresh
            // runnable; otherwise prStart would see a non-null runnable and post nothing.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        /**
         * 刷新进度条
         * */
		private class ProgressRunnable implements Runnable {

			/**
			 * Posted by prStart with no delay, then reposts itself every second, adding 1000 ms
			 * and asking mHandler to refresh. It stops once the count equals TrackLength times
			 * 1000 exactly, which a whole-second length always reaches. Example: TrackLength 3
			 * counts 1000, 2000, 3000 and the fourth run returns; TrackLength 0 returns on the
			 * first run.
			 */
			@Override
			public void run() {
                // 如果当前进度等于当前时长，停止播放时长计算
                if (mCurrentPosition == mCurrentMusicEntry.TrackLength*1000) {
                    return;
                }

				mCurrentPosition+=1000;
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
				mHandler.postDelayed(this, 1000);
			}
		}
		/**
		 * Null means no counter is scheduled; prStart and prStop rely on this to keep at most one
		 * timer posted.
		 */
		private ProgressRunnable mRunnable;
	}

	/**
	 * musicManager instance
	 * */
	private MusicManager mMusicManager;

	/**
	 * handler for progress refresh, lyric, loop mode, play state, entry and key control messages
	 * */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs every widget update requested by MusicManager, the progress runnable and the
			// broadcast receiver. The Handler is built without an explicit Looper, so it uses the
			// looper of the thread that constructs the fragment.
			switch (msg.what) {
			case MESSAGE_REFRESH_UI:	// 刷新UI
				// The label shows the local count, not a position reported by the player.
				mCurrentText.setText(Utils.showTime(mMusicManager.getCurrentPosition()));
				if (mCurrentMusicEntry != null) {
					// A length of 0 means no track info arrived, and the previous maximum and
					// duration text are kept. Example: TrackLength 125 sets the bar's maximum to
					// 125000 ms and the label to 02:05, since 125 / 60 is 2 and 125 % 60 is 5.
					if (mCurrentMusicEntry.TrackLength != 0.0) {
						mSeekBar.setMax((int) (mCurrentMusicEntry.TrackLength * 1000));
						int m = (int) (mCurrentMusicEntry.TrackLength / 60) , s = (int) (mCurrentMusicEntry.TrackLength % 60);
						String sm = m < 10 ? "0" + m : String.valueOf(m);
						String ss = s < 10 ? "0" + s : String.valueOf(s);
						String t = sm + ":" + ss;
						mDurationText.setText(t);
					}
				}
				mSeekBar.setProgress(mMusicManager.getCurrentPosition());

				// Every refresh message schedules the next one a second later, so the label and
				// bar keep updating without further calls; one pending refresh replaces any other.
				removeMessages(MESSAGE_REFRESH_UI);
				Message nextMsg = obtainMessage();
				nextMsg.what = MESSAGE_REFRESH_UI;
				sendMessageDelayed(nextMsg, 1000);
				break;
			case MESSAGE_REFRESH_LYRIC:
				// refresh lyric handle
				break;
			case MESSAGE_SET_LYRIC:
				// set lyric handle
				Log.v(TAG, "MESSAGE_SET_LYRIC");
                // Only computes the path from the app-specific external files directory, the entry
                // title and ".lrc"; the REFRESH_LYRIC branch that may follow only breaks.
                mLrcFilePath = mActivity.getExternalFilesDir(null) + "/" + mCurrentMusicEntry.title + ".lrc";
                Log.v(TAG, "mLrcFilePath = " + mLrcFilePath);
				break;
			case MESSAGE_MUSIC_LOOP_CHANGED:
				// Stores the mode before updateLoopChanged, which may reset it to ALL for an
				// unknown value.
				mLoopPreset = msg.arg1;
				updateLoopChanged(mLoopPreset);
				break;
			case MESSAGE_MUSIC_STATE_CHANGED:
				// Both the player panel and the list panel icons follow the stored state.
				mPlayStatePreset = msg.arg1;
				updateStateChanged(mPlayStatePreset);
				updateStateChanged2(mPlayStatePreset);
				break;
			case MESSAGE_MUSIC_ENTRY_CHANGED:
				// The list redraw highlights the row whose number equals mIndex, and
				// refreshUIWidget then copies entry.index into mIndex and refreshes cover, names
				// and grouping fields, so the entry's index must already hold the new number when
				// it is posted.
				mCurrentMusicEntry = (MusicEntry) msg.obj;
				mMusicListAdapter.notifyDataSetChanged();
				refreshUIWidget((MusicEntry)msg.obj);
				initLyric();
				break;

            // Volume keys step by 1 within 0 to 31 and move the seek bar too; play, pause and stop
            // act on the current song; previous and next follow mLoopPreset; the soothing and
            // story keys pick a random number from fixed ranges. Codes with no branch here do
            // nothing.
            case MESSAGE_MUSIC_KEY_CONTROL:
                int keyFunction = msg.arg1;
                if (CommonData.KeyEvent.keyVolAdd == keyFunction) {	// 音量加
                    // The stored level is the base, not the seek bar. Example: 30 becomes 31, and
                    // 31 stays 31.
                    int volMax = dm.getval_volume();
                    if (volMax < 31) {
                        volMax += 1;
                    }

                    mMusicManager.setVolume(volMax);
                    ShowInfoActivity.val_volume = (byte) volMax;	// out value
                    dm.setval_volume(volMax);

                    setVolumeView();
                    mSeekBarVolume.setProgress(ShowInfoActivity.val_volume);
                    // The seek bar's refresh call gets the level divided by 5 as a float; for
                    // example 31 gives 6.2.
                    float tempmf = ShowInfoActivity.val_volume / 5.0F;
                    mSeekBarVolume.onProgressRefresh(tempmf, false);
                } else if (CommonData.KeyEvent.keyVolSub == keyFunction) {	// 音量减
                    // Example: 1 becomes 0, and 0 stays 0.
                    int volMin = dm.getval_volume();
                    if (volMin > 0) {
                        volMin -= 1;
                    }
                    mMusicManager.setVolume(volMin);
                    ShowInfoActivity.val_volume = (byte) volMin;	// out value
                    dm.setval_volume(volMin);

                    setVolumeView();
                    mSeekBarVolume.setProgress(ShowInfoActivity.val_volume);
                    float tempmf = ShowInfoActivity.val_volume / 5.0F;
                    mSeekBarVolume.onProgressRefresh(tempmf, false);
                } else if (CommonData.KeyEvent.keyPlayMusic == keyFunction) {
                    // 0 means no song chosen yet, so the play key starts at number 1.
                    if (mIndex == 0) {
                        mIndex = 1;
                        mMusicManager.select(mIndex);
                    } else {
                        mMusicManager.select(mIndex);
                    }
                } else if (CommonData.KeyEvent.keyPauseMusic == keyFunction) {
                    mMusicManager.pause();
                } else if (CommonData.KeyEvent.keyStopMusic == keyFunction) {
                    // The stop is published and the STOP state posted at once, so both play icons
                    // change without waiting for the player's status broadcast.
                    mMusicManager.stop();
                    mMusicManager.setStateChanged(MusicFragment.PlayState.STOP);
                } else if (CommonData.KeyEvent.keyPre == keyFunction) {	// 上一首
                    // The counter for the current song is stopped before choosing another. In ALL
                    // mode the number steps down and wraps: mIndex 1 becomes 0, which is below 1,
                    // so maxMusicIndex is selected.
                    mMusicManager.prStop();
                    switch (mLoopPreset) {
                        case LoopMode.ALL:
                            mIndex--;
                            if (mIndex < 1) {
                                mIndex = MusicManager.maxMusicIndex;
                                mMusicManager.select(mIndex);
                            } else {
                                mMusicManager.select(mIndex);
                            }
                            mCurrentMusicEntry.index = mIndex;
                            mMusicManager.setEntryChanged(mCurrentMusicEntry);
                            break;
                        case LoopMode.SINGLE:
                            mMusicManager.select(mIndex);
                            break;
                        case LoopMode.SHUFFLE:
                            // currentTimeMillis() % 1896 + 1 gives a number from 1 to 1896. mIndex
                            // is not set here; it follows when the posted entry change runs
                            // refreshUIWidget, which copies entry.index into it.
                            int index = (int) (System.currentTimeMillis() % 1896 + 1);
                            mMusicManager.select(index);
                            mCurrentMusicEntry.index = index;
                            mMusicManager.setEntryChanged(mCurrentMusicEntry);
                            break;
                        case LoopMode.UNKNOWN:
                            mMusicManager.stop();
                            ToastUtils.showShort("请设置音乐播放循环模式");
                            break;
                        default:
                            break;
                    }

                } else if (CommonData.KeyEvent.keyNext == keyFunction) {	// 下一首
                    // Mirror of the previous key: in ALL mode maxMusicIndex + 1 wraps to 1. SINGLE
                    // selects the same number again, which re-requests and replays it.
                    mMusicManager.prStop();
                    switch (mLoopPreset) {
                        case LoopMode.ALL:
                            mIndex++;
                            if (mIndex > MusicManager.maxMusicIndex) {
                                mIndex = 1;
                                mMusicManager.select(mIndex);
                            } else {
                                mMusicManager.select(mIndex);
                            }
                            mCurrentMusicEntry.index = mIndex;
                            mMusicManager.setEntryChanged(mCurrentMusicEntry);
                            break;
                        case LoopMode.SINGLE:
                            mMusicManager.select(mIndex);
                            break;
                        case LoopMode.SHUFFLE:
                            int index = (int) (System.currentTimeMillis() % 1896 + 1);
                            mMusicManager.select(index);
                            mCurrentMusicEntry.index = index;
                            mMusicManager.setEntryChanged(mCurrentMusicEntry);
                            break;
                        case LoopMode.UNKNOWN:
                            mMusicManager.stop();
                            ToastUtils.showShort("请设置音乐播放循环模式");
                            break;
                        default:
                            break;
                    }
                } else if (CommonData.KeyEvent.keySoothingCry == keyFunction) {
                    // Math.random() is below 1, so the cast gives a number from 350 to 365. These
                    // key branches set mIndex and the entry index directly and then post the entry
                    // change.
                    int newIndex = (int) (Math.random() * 16 + 350);
                    mMusicManager.select(newIndex);
                    mIndex = newIndex;
                    mCurrentMusicEntry.index = mIndex;
                    mMusicManager.setEntryChanged(mCurrentMusicEntry);
                } else if (CommonData.KeyEvent.keySoothingSleep == keyFunction) {
                    // Same pattern; the cast gives a number from 323 to 348.
                    int newIndex = (int) (Math.random() * 26 + 323);
                    mMusicManager.select(newIndex);
                    mIndex = newIndex;
                    mCurrentMusicEntry.index = mIndex;
                    mMusicManager.setEntryChanged(mCurrentMusicEntry);
                } else if (CommonData.KeyEvent.keySoothingPlay == keyFunction) {
                    // Same pattern; the cast gives a number from 367 to 393.
                    int newIndex = (int) (Math.random() * 27 + 367);
                    mMusicManager.select(newIndex);
                    mIndex = newIndex;
                    mCurrentMusicEntry.index = mIndex;
                    mMusicManager.setEntryChanged(mCurrentMusicEntry);
                } else if (CommonData.KeyEvent.keySoothingEat == keyFunction) {
                    // Same pattern; the cast gives a number from 395 to 416.
                    int newIndex = (int) (Math.random() * 22 + 395);
                    mMusicManager.select(newIndex);
                    mIndex = newIndex;
                    mCurrentMusicEntry.index = mIndex;
                    mMusicManager.setEntryChanged(mCurrentMusicEntry);
                } else if (CommonData.KeyEvent.keyChildSoon == keyFunction) {
                    // Same pattern; the cast gives a number from 434 to 736.
                    int newIndex = (int) (Math.random() * 303 + 434);
                    mMusicManager.select(newIndex);
                    mIndex = newIndex;
                    mCurrentMusicEntry.index = mIndex;
                    mMusicManager.setEntryChanged(mCurrentMusicEntry);
                } else if (CommonData.KeyEvent.keySoothingStory == keyFunction) {
                    // Same pattern; the cast gives a number from 839 to 1072.
                    int newIndex = (int) (Math.random() * 234 + 839);
                    mMusicManager.select(newIndex);
                    mIndex = newIndex;
                    mCurrentMusicEntry.index = mIndex;
                    mMusicManager.setEntryChanged(mCurrentMusicEntry);
                }
            default:
				break;
			}

		}
	};

	/**
	 * Shared by all instances because it is static; holds the time in ms of the last play attempt,
	 * 0 before the first.
	 */
	private static long preSystemTime = 0;

	/**
	 * Gives select a non-null entry to work with: a placeholder whose five text fields hold the
	 * unknown string. refreshUIWidget compares the name with a fixed literal, so whether the
	 * placeholder shows the loading text depends on that resource's text. Sending
	 * MESSAGE_REFRESH_UI starts the refresh loop, which reschedules itself every second until
	 * onDestroy clears the queue.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume!");
		if (mCurrentMusicEntry == null) {
            String unknow = mActivity.getResources().getString(R.string.unknown);
            mCurrentMusicEntry = new MusicEntry();
            mCurrentMusicEntry.title = unknow;
            mCurrentMusicEntry.album = unknow;
            mCurrentMusicEntry.artist = unknow;
            mCurrentMusicEntry.genre = unknow;
            mCurrentMusicEntry.name = unknow;
		}

        // 刷新音乐播放界面
		refreshUIWidget(this.mCurrentMusicEntry);

		// 发送刷新进度条的指令
		mHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing all callbacks and messages also drops a pending ProgressRunnable and the
		// self-rescheduled refresh, since both were posted to mHandler. The receiver is
		// unregistered from the same activity it was registered with in onCreate.
		mHandler.removeCallbacksAndMessages(null);
		mActivity.unregisterReceiver(musicDataReceiver);
	}



	/* refresh the widgets with the given music entry */
	private void refreshUIWidget(MusicEntry musicEntry) {
		// Copies entry.index into mIndex first, so every later lookup uses the entry's number.
		// Example: an entry with index 12 whose row has classes "2", type "1" and groups "3" sets
		// typeing 2, lefttypeing 1 and grouping 3.
		Log.v(TAG, "refreshUIWidget!");
        if (musicEntry != null) {
            mIndex = musicEntry.index;
            if (musicEntry.name.equals("未知")) {
                mMusicNameText.setText(R.string.geting);
                mMusicNameText2.setText(R.string.geting);
            } else {
                music = mDataBase.getMusicByIndex(String.valueOf(mIndex));
                if (music != null) {
                    // The row's pic value picks the cover through getMusicImage and initBitmap.
                    int res = getMusicImage(music.getPic());
                    initBitmap(res);
                    String name = musicEntry.name;
                    String s1 = music.getClasses();
                    String s2 = music.getType();
                    String s3 = music.getGroup();
                    // The three columns are parsed only when all are non-empty; a non-numeric
                    // value makes Integer.parseInt throw NumberFormatException out of this method.
                    if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2) && !TextUtils.isEmpty(s3)) {
                        typeing = Integer.parseInt(s1);
                        lefttypeing = Integer.parseInt(s2);
                        grouping = Integer.parseInt(s3);
                    }
                    mMusicNameText.setText(name);
                    mMusicNameText2.setText(name);
                } else {
                    // No row for mIndex leaves the cover and grouping fields as they were and
                    // shows the loading text.
                    mMusicNameText.setText(getString(R.string.geting));
                    mMusicNameText2.setText(getString(R.string.geting));
                }
            }
            // Title and artist always come from the entry itself, not from the database row.
            tv_title.setText(musicEntry.title);
            mArtistNameText.setText(musicEntry.artist);
            mArtistNameText2.setText(musicEntry.artist);
        }
	}

    /**
     * Decodes the raw resource through a BitmapDrawable and closes the stream afterwards; a
     * failure to close is only printed. The bitmap is kept in the field and set on the rotating
     * image with no border.
     */
    public void initBitmap(int res) {
        InputStream is = getActivity().getBaseContext().getResources().openRawResource(res);
        BitmapDrawable bmpDraw = new BitmapDrawable(is);
        bitmap = bmpDraw.getBitmap();
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image_rotat.setImageBitmap(bitmap);
        image_rotat.setBorderWidth(0);
        image_rotat.setBorderColor(getResources().getColor(R.color.blue));
    }

    /**
	 * set default line of lyric to begin
	 * */
	private void initLyric() {
		// first check whether is lyric file
		mHandler.removeMessages(MusicFragment.MESSAGE_SET_LYRIC);
		// Both lyric messages are cleared first so an earlier entry's steps do not run after this
		// one. When a .lrc file named after the title exists, both are queued; otherwise, if the
		// entry allows lyrics and either storage check fails, a warning shows once per fragment,
		// and if it does not allow lyrics only the path step is queued.
		mHandler.removeMessages(MusicFragment.MESSAGE_REFRESH_LYRIC);
        // Utils needs the context before its storage checks can run.
        Utils.setContext(this.getActivity());
        if (Utils.hasExternalStoragePrivateFile(mCurrentMusicEntry.title + ".lrc")) {
            mHandler.sendEmptyMessage(MusicFragment.MESSAGE_SET_LYRIC);
            mHandler.sendEmptyMessage(MusicFragment.MESSAGE_REFRESH_LYRIC);
        } else {
            if (mCurrentMusicEntry.lyric) {
                // not mounted warn while lyric info is permitted and the file was not exitted
                if (!Utils.checkExternalStorageAvailable()[0] || !Utils.checkExternalStorageAvailable()[1]) {
                    // isESSShowed turns false after the first warning, so later entries do not
                    // repeat the toast.
                    if (isESSShowed) {
                        isESSShowed = false;
                        Utils.displayToast(R.string.notice_lyric_warn);
                    }
                }
            } else {
                mHandler.sendEmptyMessage(MusicFragment.MESSAGE_SET_LYRIC);
            }
        }


	}

    /**
     * the cache path of lyric file
     */
    private String mLrcFilePath;


	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; after the switch, every case except the early
		// return in the favourite toggle ends with dm.saveDeviceData.
		switch (v.getId()) {
			// State changes here are set locally at once, and the player's later status broadcast
			// confirms or replaces them. PAUSED, STOP and WAITING select the current number again,
			// which re-requests the URL and sends a new play event rather than a resume. The
			// starting UNKNOWN state falls to default and plays number 1 whatever mIndex is.
			case R.id.musicPlayPauseButton:	// 播放/暂停键
				// 更改播放、暂停按钮的显示，具体请看如下函数
				updateBtnChanged();
				switch (mPlayStatePreset) {
				// 如果当前是播放暂停
				case PlayState.PAUSED:
				case PlayState.STOP:
				case PlayState.WAITING:
					if (mIndex == 0) {
						mIndex = 1;
					}
					mMusicManager.select(mIndex);
					mPlayStatePreset = PlayState.PLAYING;
					break;
				case PlayState.PLAYING:
					mMusicManager.pause();	// 暂停
					mPlayStatePreset = PlayState.PAUSED;
                    image_rotat.roatatePause();	// 暂停旋转
				    break;
				default:
					mMusicManager.select(1);
					mPlayStatePreset = PlayState.PLAYING;
                   break;
				}
				break;

			// Same stepping as the next key in mHandler, but without stopping the local counter
			// first and without a toast in UNKNOWN mode. Example: mIndex maxMusicIndex steps past
			// the limit and wraps to 1.
			case R.id.musicNextButton:
			case R.id.music_iv_play_next:	// 下一首
				switch (mLoopPreset) {
					case LoopMode.ALL:
						mIndex++;
						if (mIndex > MusicManager.maxMusicIndex) {
							mIndex = 1;
							mMusicManager.select(mIndex);
						} else {
							mMusicManager.select(mIndex);
						}
						mCurrentMusicEntry.index = mIndex;
						mMusicManager.setEntryChanged(mCurrentMusicEntry);
						break;
					case LoopMode.SINGLE:
						mMusicManager.select(mIndex);
						break;
					case LoopMode.SHUFFLE:
						int index = (int) (System.currentTimeMillis() % 1896 + 1);
						mMusicManager.select(index);
						mCurrentMusicEntry.index = index;
						mMusicManager.setEntryChanged(mCurrentMusicEntry);
						break;
					case LoopMode.UNKNOWN:
						mMusicManager.stop();
						break;
					default:
						break;
				}
				break;
			
			// Each press toggles the panel and reloads the seek bar from the stored level, so
			// changes made by keys or buttons while it was hidden show when it opens.
			case R.id.musicVolButton:
			case R.id.rl_musicVolButton:
				if (isVolume) {
					isVolume = false;
					rel_music_val.setVisibility(View.GONE);
				} else {
					isVolume = true;
					rel_music_val.setVisibility(View.VISIBLE);
				}
				mSeekBarVolume.setProgress(dm.getval_volume());
				break;
			// This view steps to the previous number. The pre-decrement changes mIndex before the
			// check, and 0 or below wraps. Example: mIndex 1 gives 0, so mIndex and the selection
			// become maxMusicIndex; mIndex 0 gives -1 and wraps the same way.
			case R.id.music_iv_play_pause:	// 上一首
				switch (mLoopPreset) {
				case LoopMode.ALL:
					int preIndex = --mIndex;
					if (preIndex <= 0) {
						mIndex = MusicManager.maxMusicIndex;
						mMusicManager.select(MusicManager.maxMusicIndex);
					} else {
						mMusicManager.select(preIndex);
					}
					mCurrentMusicEntry.index = mIndex;
					mMusicManager.setEntryChanged(mCurrentMusicEntry);
					break;
				case LoopMode.SINGLE:
					mMusicManager.select(mIndex);
					break;
				case LoopMode.SHUFFLE:
					int index = (int) (System.currentTimeMillis() % 1896 + 1);
					mMusicManager.select(index);
					mCurrentMusicEntry.index = index;
					mMusicManager.setEntryChanged(mCurrentMusicEntry);
					break;
				case LoopMode.UNKNOWN:
					mMusicManager.stop();
					break;
				default:
					break;
				}
				break;
            // Raises the stored level by 2, capped at 31; at 31 nothing changes. Example: 30
            // becomes 32 and is capped to 31. Unlike the key path, the seek bar is not moved here;
            // it catches up when the volume panel is next toggled.
            case R.id.music_iv_play_vol_add:
                int volMax1 = dm.getval_volume();
                if (volMax1 < 31) {
                    volMax1 += 2;
                    if (volMax1 > 31) {
                        volMax1 = 31;
                    }
                }

                mMusicManager.setVolume(volMax1);
                ShowInfoActivity.val_volume = (byte) volMax1;	// out value

                setVolumeView();

                dm.setval_volume(volMax1);

                break;
            // Lowers by 2, floored at 0. Example: 1 becomes -1 and is raised to 0.
            case R.id.music_iv_play_vol_lose:
                int volMin1 = dm.getval_volume();
                if (volMin1 > 0) {
                    volMin1 -= 2;
                    if (volMin1 < 0) {
                        volMin1 = 0;
                    }
                }
                mMusicManager.setVolume(volMin1);
                ShowInfoActivity.val_volume = (byte) volMin1;	// out value

                setVolumeView();

                dm.setval_volume(volMin1);
                break;
			case R.id.img_btn_diy:	// 自定义

                // Asks the host activity to switch to tab 6.
                mActivity.setTabSelection(6);
                break;
            case R.id.music_layrel_play_loopmode:
            case R.id.music_iv_play_loopmode:	// 循环模式
                // Cycles ALL to SINGLE to SHUFFLE and any other value back to ALL. setLoopMode
                // stores the new mode at once, so a quick second tap already reads it;
                // setLoopChanged then posts the icon, toast and musicMode event.
                switch (mLoopPreset) {
                    case LoopMode.ALL:	// 列表循环->单节循环
                        mMusicManager.setLoopMode(LoopMode.SINGLE);
                        mMusicManager.setLoopChanged(LoopMode.SINGLE);
                        break;
                    case LoopMode.SINGLE:	// 单节循环->随机播放
                        mMusicManager.setLoopMode(LoopMode.SHUFFLE);
                        mMusicManager.setLoopChanged(LoopMode.SHUFFLE);
                        break;
                    default:	// 其它->列表循环
                        mMusicManager.setLoopMode(LoopMode.ALL);
                        mMusicManager.setLoopChanged(LoopMode.ALL);
                        break;
                }

                break;
			// Like the list play button, but mIndex is used as it is, even 0, and both PLAYING and
			// the starting UNKNOWN state lead to a pause.
			case R.id.music_iv_play_play:
				updateBtnChanged();
				switch (mPlayStatePreset) {
				// 播放	、暂停
					case PlayState.PAUSED:
					case PlayState.STOP:
					case PlayState.WAITING:
						mMusicManager.select(mIndex);
						mPlayStatePreset = PlayState.PLAYING;
						break;
					case PlayState.PLAYING:
				    default: 
						mMusicManager.pause();
						mPlayStatePreset = PlayState.PAUSED;
				        break;
				}
				break; 
			case R.id.music_iv_play_collect: 
                // Reads the current song's row by mIndex; a missing row or flag returns at once,
                // which also skips saveDeviceData. Flag "0" becomes "1" and a copy of the row with
                // the flag set is added to the favourites; any other flag becomes "0" and the
                // favourite with that number is deleted.
                MusicInfoBean musicByIndex = mDataBase.getMusicByIndex(""+mIndex);
                if (musicByIndex == null || musicByIndex.getIscollect() == null) {
                    return;
                }
               if (musicByIndex != null) {
                   if (musicByIndex.getIscollect().equals("0")) {
                       mDataBase.updateIsCollectByMusicIndex("1", ""+mIndex);
                       ContentValues cv = new ContentValues();
                       cv.put("number", musicByIndex.getNumber());
                       cv.put("classes", musicByIndex.getClasses());
                       cv.put("type", musicByIndex.getType());
                       cv.put("groups", musicByIndex.getGroup());
                       cv.put("name", musicByIndex.getName());
                       cv.put("singer", musicByIndex.getSinger());
                       cv.put("pic", musicByIndex.getPic());
                       cv.put("iscollect", "1");
                       cv.put("isplay", musicByIndex.getIsplay());
                       cv.put("isrecently", musicByIndex.getIsrecently());
                       mDataBase.addMusicLove(cv);
                       iv_play_collect.setImageResource(R.mipmap.edu_btn_love_p3x);
                   } else {
                       mDataBase.updateIsCollectByMusicIndex("0", ""+mIndex);
                       mDataBase.deleteLove(""+musicByIndex.getNumber());
                       iv_play_collect.setImageResource(R.mipmap.edu_btn_love_n3x);
                   }
               }


				break;
			// Switches to the left tab: its banner shows, type becomes 1, and the previously
			// chosen left category is redrawn through setLeftTV and getGridList.
			case R.id.music_develop_layrel_nav_tabbtn_left: // 顶部左按钮
                layrel_tabbtn_left.setBackgroundResource(R.mipmap.nav_tabbtn_left_s_new);
                layrel_tabbtn_right.setBackgroundResource(R.mipmap.nav_tabbtn_right_n_new);
                tv_tabbtn_left.setTextColor(getResources().getColor(R.color.lightpink));
                tv_tabbtn_right.setTextColor(getResources().getColor(R.color.white));
                layrel_title_bg.setVisibility(View.VISIBLE);
                type = 1;	// 左侧
                setLeftTV(leftType);
                getGridList(leftType);
                mMusicGridAdapter.notifyDataSetChanged();
				break;
            // Switches to the right tab: the banner hides, type becomes 2, and the right category
            // is redrawn through setRightTV and getGridList2.
            case R.id.music_develop_layrel_nav_tabbtn_right: // 顶部右按钮
                layrel_tabbtn_left.setBackgroundResource(R.mipmap.nav_tabbtn_left_n_new);
                layrel_tabbtn_right.setBackgroundResource(R.mipmap.nav_tabbtn_right_s_new);
                tv_tabbtn_left.setTextColor(getResources().getColor(R.color.white));
                tv_tabbtn_right.setTextColor(getResources().getColor(R.color.lightpink));
                layrel_title_bg.setVisibility(View.GONE);
                type = 2;	// 右侧
                setRightTV(rightType);
                getGridList2(rightType);
                mMusicGridAdapter.notifyDataSetChanged();
                break;
			// Category buttons 1 to 7 change whichever tab is active; type decides whether
			// leftType or rightType changes and which builder runs. On the left, buttons 3 to 6
			// also swap the banner image.
			case R.id.music_develop_layrel_type1:
				if(type == 1){
					leftType = 1;	// 左侧
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 1;	// 右侧
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type2:
				if(type == 1){
					leftType = 2;
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 2;
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type3:
				if(type == 1){
					layrel_title_bg.setBackgroundResource(R.mipmap.edu_img_banner13x);
					leftType = 3;
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 3;
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type4:
				if(type == 1){
					layrel_title_bg.setBackgroundResource(R.mipmap.edu_img_banner33x);
					leftType = 4;
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 4;
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type5:
				if(type == 1){
					layrel_title_bg.setBackgroundResource(R.mipmap.edu_img_banner43x);

					leftType = 5;
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 5;
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type6:
				if(type == 1){
					layrel_title_bg.setBackgroundResource(R.mipmap.edu_img_banner53x);

					leftType = 6;
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 6;
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type7:
				if(type == 1){
					leftType = 7;
					setLeftTV(leftType);
					getGridList(leftType);
				}else{
					rightType = 7;
					setRightTV(rightType);
					getGridList2(rightType);
				}
				break;
			case R.id.music_develop_layrel_type8:
				// Button 8 always changes the right tab: setLeftTV hides it, so it can only be
				// pressed while the right tab is showing.
				rightType = 8;
				setRightTV(rightType);
				getGridList2(rightType);
				break;

			case R.id.music_btn_play_back:	// 返回
				// The back button and the player area switch panels by setting isInside to 0 or 1
				// and letting isInside(int) redraw; the playback state is untouched.
				isInside = 0;
				isInside(isInside);
				break;
			case R.id.music_develop_put_play: // 显示播放界面
				isInside = 1;
				isInside(isInside);
				break;

		}
		// Persists the shared configuration once after the switch, whichever case ran.
		dm.saveDeviceData();
	}

	// 写入到数据库
    private void addDbDate(int classes, int types, int groups) {
        // Seeds a group that getMusicByid returned empty: each row from query(classes, types,
        // groups) is copied column by column into addMusic, then mListList is reloaded by
        // getMusicByid with the same arguments. Callers must pass the reloaded list to the
        // adapter, because the field now points at a new list.
        ArrayList<MusicInfoBean> sdbmListList = new ArrayList<>();
        sdbmListList = mDataBase.query(classes, types, groups);
        Log.v(TAG, "sdbmListList.size() = " + sdbmListList.size());
        for (int i = 0; i<sdbmListList.size(); i++) {
            MusicInfoBean musicInfoBean = sdbmListList.get(i);
            if (musicInfoBean != null) {
                ContentValues cv = new ContentValues();
                cv.put("number", musicInfoBean.getNumber());
                cv.put( "classes", musicInfoBean.getClasses());
                cv.put("type", musicInfoBean.getType());
                cv.put("groups", musicInfoBean.getGroup());
                cv.put("name", musicInfoBean.getName());
                cv.put("singer", musicInfoBean.getSinger());
                cv.put("pic", musicInfoBean.getPic());
                cv.put("iscollect", musicInfoBean.getIscollect());
                cv.put("isplay", musicInfoBean.getIsplay());
                cv.put("isrecently", musicInfoBean.getIsrecently());
                mDataBase.addMusic(cv);
            }
        }
        mListList = mDataBase.getMusicByid(classes, types, groups);
    }

    /**
	 * 列表项点击播放对应音乐，分组项点击显示该分组的音乐列表
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List rows play a song; grid cells open a group's song list. parent.getId() tells the two
		// views apart.
		switch (parent.getId()) {
		case R.id.music_develop_info_listview:
			// Fills the player widgets from the clicked row, calls deleteRecently with its number
			// and then stores the row again through addMusicRecently. A collect flag of "1" shows
			// the filled heart.
			image_rotat.setImageResource(getMusicImage(mListList.get(position).getPic()));
            int number = mListList.get(position).getNumber();
            mMusicNameText.setText(mListList.get(position).getName());
            mMusicNameText2.setText(mListList.get(position).getName());
            mArtistNameText.setText(mListList.get(position).getSinger());
            mArtistNameText2.setText(mListList.get(position).getSinger());
			mDataBase.deleteRecently(""+number);
			if (mListList.get(position).getIscollect().equals("1")) {
                iv_play_collect.setImageResource(R.mipmap.edu_btn_love_p3x);
            } else {
                iv_play_collect.setImageResource(R.mipmap.edu_btn_love_n3x);
            }
            ContentValues cv = new ContentValues();
			cv.put( "number", mListList.get(position).getNumber());
			cv.put( "classes", mListList.get(position).getClasses());
			cv.put( "type", mListList.get(position).getType());
			cv.put( "groups", mListList.get(position).getGroup());
			cv.put( "name", mListList.get(position).getName());
			cv.put( "singer", mListList.get(position).getSinger());
			cv.put( "pic", mListList.get(position).getPic());
			cv.put( "iscollect", mListList.get(position).getIscollect());
			cv.put( "isplay", mListList.get(position).getIsplay());
			cv.put( "isrecently", mListList.get(position).getIsrecently());
			mDataBase.addMusicRecently(cv);
			mIndex = mListList.get(position).getNumber();
            // 记录当前正在播放的音乐内容
            music = mDataBase.getMusicByIndex(""+mIndex);
            if (music != null) {
                // Converts the song's columns to grid terms: type + 2 gives the category button
                // and group - 1 the 0-based cell. Example: classes "2", type "1", groups "3" give
                // playingType 2, playingClass 3, playingGroup 2, the third cell of the right tab's
                // category 3. Non-numeric columns throw NumberFormatException.
                playingType = Integer.parseInt(music.getClasses());
                playingClass = Integer.parseInt(music.getType()) + 2;
                playingGroup = Integer.parseInt(music.getGroup()) - 1;
            }
			// Starts the lookup and play for the clicked number; mIndex was set above, so the list
			// redraw highlights it.
			mMusicManager.select(number);

            mMusicListAdapter.setList(mListList);
            mMusicListAdapter.notifyDataSetChanged();
			break;
		// Swaps the grid for the song list of the clicked group, querying by tab, category - 2 and
		// the 1-based group. Example: right tab, category 3, first cell queries getMusicByid(2, 1,
		// 1); an empty result is seeded through addDbDate.
		case R.id.music_develop_grid:
			layrel_title_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			
			Log.d(TAG, "type = "+type);
			Log.d(TAG, "leftType - 2 = "+(leftType-2));
			Log.d(TAG, "grouping = "+grouping);
			Log.d(TAG, "typeing="+typeing);
			// 左侧
			if(type == 1){
				mListList = mDataBase.getMusicByid(type, leftType-2, position + 1);
				Log.v(TAG, "mListList.size() = " + mListList.size());
				if (mListList.size() == 0) {
                    addDbDate(type, leftType - 2, position + 1);
				}
			}else if(type == 2){
				mListList = mDataBase.getMusicByid(type, rightType-2, position + 1);
                Log.v(TAG, "mListList.size() = " + mListList.size());
				if (mListList.size() == 0) {
                    addDbDate(type, rightType - 2, position + 1);
				}
			}
            // grouping becomes the 1-based group here, while the grid adapter compares it with
            // 0-based positions.
            grouping = position+1;
            mMusicListAdapter.setList(mListList);
            mMusicListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

    /**
     * Receives the player's status and key events and DIY play requests; as a receiver registered
     * without a handler it runs on the main thread, and it forwards the work to mMusicManager and
     * mHandler.
     */
    private class MusicDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.hsMusicData".equals(intent.getAction())) {
                String key_music_play = intent.getStringExtra("Key");    // musicPlayerStatus
                // A missing Value reads as -1, which is PlayState.UNKNOWN.
                final int value = intent.getIntExtra("Value", -1);
                if ("musicPlayerStatus".equals(key_music_play)) {
                    // Status reports are ignored entirely while the host's isDIYMusic flag is set.
                    if (!ShowInfoActivity.isDIYMusic) {
                        // Any status except STOP is applied at once; STOP is handled below because
                        // it may also move to the next song.
                        if (value != PlayState.STOP) {
                            mMusicManager.setStateChanged(value);
                        }
                        if (value == PlayState.STOP) {
                            // A STOP that arrives while the stored state is not PAUSED triggers
                            // auto-advance after 3.5 s: the state is posted, the counter stopped
                            // and the next number chosen by mLoopPreset as the next button does. A
                            // STOP while paused only updates the state. The delayed task reads the
                            // fields when it runs, so a selection made during the wait changes
                            // which number follows.
                            if (mPlayStatePreset != MusicFragment.PlayState.PAUSED) {
                                // 延迟3.5秒发送当前播放状态
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The STOP state is posted only now, so the play icons
                                        // keep their previous look during the wait.
                                        mMusicManager.setStateChanged(value);
                                        mMusicManager.prStop();
                                        switch (mLoopPreset) {
                                            case LoopMode.ALL:
                                                // Example: mIndex at maxMusicIndex steps past it and
                                                // wraps to 1.
                                                mIndex++;
                                                if (mIndex > MusicFragment.MusicManager.maxMusicIndex) {
                                                    mIndex = 1;
                                                    mMusicManager.select(mIndex);
                                                } else {
                                                    mMusicManager.select(mIndex);
                                                }
                                                mCurrentMusicEntry.index = mIndex;
                                                mMusicManager.setEntryChanged(mCurrentMusicEntry);
                                                break;
                                            case LoopMode.SINGLE:
                                                mMusicManager.select(mIndex);
                                                break;
                                            case LoopMode.SHUFFLE:
                                                int index = (int) (System.currentTimeMillis() % 1896 + 1);
                                                mMusicManager.select(index);
                                                mCurrentMusicEntry.index = index;
                                                mMusicManager.setEntryChanged(mCurrentMusicEntry);
                                                break;
                                            case LoopMode.UNKNOWN:
                                                mMusicManager.stop();
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                }, 3500);
                            } else {
                                mMusicManager.setStateChanged(value);
                            }

                        }
                    }
                } else if ("keyFunction".equals(key_music_play)) {
                    // Known key codes are re-posted through setKeyFunction; the keyLightDark,
                    // keyLightBright, keyEnterAsr and keyExitAsr codes are excluded by the guard
                    // below. Codes such as keyWifiCfg and the power codes are forwarded, but
                    // mHandler has no branch for them.
                    if (CommonData.KeyEvent.keyVolAdd == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyVolAdd);
                    } else if (CommonData.KeyEvent.keyVolSub == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyVolSub);
                    } else if (CommonData.KeyEvent.keyWifiCfg == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyWifiCfg);
                    } else if (CommonData.KeyEvent.keyPlayMusic == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyPlayMusic);
                    } else if (CommonData.KeyEvent.keyPauseMusic == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyPauseMusic);
                    } else if (CommonData.KeyEvent.keyStopMusic == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyStopMusic);
                    } else if (CommonData.KeyEvent.keyPre == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyPre);
                    } else if (CommonData.KeyEvent.keyNext == value) {
                        mMusicManager.setKeyFunction(CommonData.KeyEvent.keyNext);
                    } else if (CommonData.KeyEvent.keyLightDark != value && CommonData.KeyEvent.keyLightBright != value && CommonData.KeyEvent.keyEnterAsr != value && CommonData.KeyEvent.keyExitAsr != value) {
                        if (CommonData.KeyEvent.keySoothingCry == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keySoothingCry);
                        } else if (CommonData.KeyEvent.keySoothingSleep == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keySoothingSleep);
                        } else if (CommonData.KeyEvent.keySoothingPlay == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keySoothingPlay);
                        } else if (CommonData.KeyEvent.keySoothingEat == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keySoothingEat);
                        } else if (CommonData.KeyEvent.keyChildSoon == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keyChildSoon);
                        } else if (CommonData.KeyEvent.keySoothingStory == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keySoothingStory);
                        } else if (CommonData.KeyEvent.keyLowPower == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keyLowPower);
                        } else if (CommonData.KeyEvent.keyPowerDown == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keyPowerDown);
                        } else if (CommonData.KeyEvent.keyPowerUp == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keyPowerUp);
                        } else if (CommonData.KeyEvent.keyOneShot == value) {
                            mMusicManager.setKeyFunction(CommonData.KeyEvent.keyOneShot);
                        }
                    }
                }
            } else if ("android.intent.action.hsMusicDIY".equals(intent.getAction())) {
                // DIY requests carry a URL string in Value and play it directly through play(url),
                // bypassing the catalogue lookup; the 500 ms gate still applies.
                String key_music_diy = intent.getStringExtra("Key");
                String data_music_diy = intent.getStringExtra("Value");
                if ("musicDIY".equals(key_music_diy)) {
                    mMusicManager.play(data_music_diy);
                }
            }
        }
    }

    /**
     * Builds the left tab's category view. mGridList is cleared first in every case, so categories
     * 1, 2 and 7, which show a song list instead, leave the grid empty. Categories 3 to 6 fill
     * fixed groups and then show the grid with the banner.
     */
    private void getGridList(int gridType) {
		mGridList.clear();
		switch (gridType) {
		case 1:
			layrel_title_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			// Category 1 lists recent songs and category 2 favourites; both return before the
			// stop-icon marking.
			mListList = mDataBase.getAllMusicRecetly();
            mMusicListAdapter.setList(mListList);
            mMusicListAdapter.notifyDataSetChanged();
			return;
		case 2:
			layrel_title_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mListList = mDataBase.getAllMusicLove();
            mMusicListAdapter.setList(mListList);
            mMusicListAdapter.notifyDataSetChanged();
			return;
		case 3:
			// The last MusicGroup argument comes back through getIsHere in the grid adapter: 1
			// shows the cell's top image and 0 hides it.
			mGridList.add(new MusicGroup(getString(R.string.prenatal_education_music), R.mipmap.edu_qzimg_czjj_0f_63x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.zero_to_six), R.mipmap.edu_qzimg_czjj_0_63x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.six_to_twelve), R.mipmap.edu_qzimg_czjj_6_123x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.twelve_to_twentyfour), R.mipmap.edu_qzimg_czjj_12_243x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.twentyfour_to_thirtysix), R.mipmap.edu_qzimg_czjj_24_363x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 4:
			mGridList.add(new MusicGroup(getString(R.string.memory), R.mipmap.edu_qzimg_qnjf_jyl3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.musicality), R.mipmap.edu_qzimg_qnjf_ygl3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.comprehension), R.mipmap.edu_qzimg_qnjf_ljl3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.ideality), R.mipmap.edu_qzimg_qnjf_xxl3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Speech_force), R.mipmap.edu_qzimg_qnjf_yyl3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.attention), R.mipmap.edu_qzimg_qnjf_zyl3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 5:
			mGridList.add(new MusicGroup(getString(R.string.cheerful_light_hearted), R.mipmap.edu_qzimg_qxgl_hk3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.relieve), R.mipmap.edu_qzimg_qxgl_yy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.innervation), R.mipmap.edu_qzimg_qxgl_sh3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.grace), R.mipmap.edu_qzimg_qxgl_dg3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 6:
			mGridList.add(new MusicGroup(getString(R.string.sleep), R.mipmap.edu_qzimg_shqj_sj3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.crying_to_placate), R.mipmap.edu_qzimg_shqj_knaf3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.play), R.mipmap.edu_qzimg_shqj_ws3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.have_meal), R.mipmap.edu_qzimg_shqj_cf3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 7:
			layrel_title_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			// Category 7 opens one list directly: with leftType 7 and type 1 the query is
			// getMusicByid(1, 5, 0) using group 0, seeded through addDbDate when empty, and
			// grouping is reset to 0.
			mListList = mDataBase.getMusicByid(type, leftType-2, 0);
			// 如果列表长度为零，先把数据写入数据库
			if (mListList.size() == 0) {
                addDbDate(type, leftType - 2, 0);
			}

            mMusicListAdapter.setList(mListList);
            mMusicListAdapter.notifyDataSetChanged();
			grouping = 0;
			return;

		}
		
		// Marks the cell of the group last started when it belongs to this tab and category.
		// Example: playingType 1, playingClass 4 and playingGroup 2 put the stop icon on the third
		// cell of left category 4. get throws IndexOutOfBoundsException when playingGroup is not
		// below the group count.
		if(playingType==type && playingClass==gridType) {
			mGridList.get(playingGroup).setPicBtn(R.drawable.selector_setting_btn_mstop);
		}
		
		layrel_title_bg.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		
		mMusicGridAdapter.notifyDataSetChanged();

	}

	/**
	 * Right-tab counterpart of getGridList, first called from onCreateView with rightType 3.
	 * Categories 1 and 2 show the recent and favourite lists; 3 to 8 always build a grid,
	 * including 7, and the banner is hidden at the end instead of shown.
	 */
	private void getGridList2(int gridType) {
		mGridList.clear();
		switch (gridType) {
		case 1:
			layrel_title_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mListList = mDataBase.getAllMusicRecetly();
			mMusicListAdapter.setList(mListList);
			mMusicListAdapter.notifyDataSetChanged();
			return;
		case 2:
			layrel_title_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mListList = mDataBase.getAllMusicLove();
            Log.v(TAG, "mListList.size() = " + mListList.size());
			mMusicListAdapter.setList(mListList);
			mMusicListAdapter.notifyDataSetChanged();
			return;
		case 3:
			// The order of these groups defines the group numbers the queries use: the first cell
			// is group 1.
			mGridList.add(new MusicGroup(getString(R.string.popular_song), R.mipmap.edu_qmimg_kleg_lxeg3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.classic_song), R.mipmap.edu_qmimg_kleg_jdeg3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.animal_children_song), R.mipmap.edu_qmimg_kleg_dweg3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.nursery_rhyme), R.mipmap.edu_qmimg_kleg_ty3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.harmonious_family), R.mipmap.edu_qmimg_kleg_wxjt3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.lively_cheerful), R.mipmap.edu_qmimg_kleg_hphk3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.slow_nursery_rhymes), R.mipmap.edu_qmimg_kleg_shheg3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.life_rhymes), R.mipmap.edu_qmimg_kleg_sheg3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.english_children_song), R.mipmap.edu_qmimg_kleg_yingyeg3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.newyear_song), R.mipmap.edu_qmimg_kleg_xneg3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.cantonese_song), R.mipmap.edu_qmimg_kleg_yyerge3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Bandari), R.mipmap.edu_qmimg_kleg_bdr3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Mozart), R.mipmap.edu_qmimg_kleg_mzt3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Beethoven), R.mipmap.edu_qmimg_kleg_bdf3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Chopin), R.mipmap.edu_qmimg_kleg_xb3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 4:
			mGridList.add(new MusicGroup(getString(R.string.children_english_song), R.mipmap.edu_qmimg_qmyy_egyy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.cognitive_english), R.mipmap.edu_qmimg_qmyy_rzyy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.people_call), R.mipmap.edu_qmimg_qmyy_rwch3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.english_animal), R.mipmap.edu_qmimg_qmyy_yydw3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.daliy_life), R.mipmap.edu_qmimg_qmyy_rcsh3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.polite_expression), R.mipmap.edu_qmimg_qmyy_lmyy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.food_terms), R.mipmap.edu_qmimg_qmyy_swyy3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.nature), R.mipmap.edu_qmimg_qmyy_dzr3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.date_of_season), R.mipmap.edu_qmimg_qmyy_rqjj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.writing_in_english), R.mipmap.edu_qmimg_qmyy_wtyy3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 5:
			mGridList.add(new MusicGroup(getString(R.string.story_telling), R.mipmap.edu_qmimg_qmyy_egyy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.the_thousand_and_one_nights), R.mipmap.edu_qmimg_qmyy_yqlyy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.aesop_ables), R.mipmap.edu_qmimg_qmyy_ysyy3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.grimm_fairy_tales), R.mipmap.edu_qmimg_qmyy_glth3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.hans_christian_andersen_fairytales), R.mipmap.edu_qmimg_qmyy_atsth3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.chinese_mythology), R.mipmap.edu_qmimg_qmyy_zgsh3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.greek_mythology), R.mipmap.edu_qmimg_qmyy_xlsh3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.character_story), R.mipmap.edu_qmimg_qmyy_rwgs3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.idiom_story), R.mipmap.edu_qmimg_qmyy_cygs3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.proverbs_story), R.mipmap.edu_qmimg_qmyy_yygs3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.journey_to_the_west), R.mipmap.edu_qmimg_qmyy_xyj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.water_margin), R.mipmap.edu_qmimg_qmyy_shz3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 6:
			mGridList.add(new MusicGroup(getString(R.string.idiom), R.mipmap.edu_qmimg_jdwx_cy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.poetry_of_the_Tang_Dynasty), R.mipmap.edu_qmimg_jdwx_ts3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Li_bai_poetry), R.mipmap.edu_qmimg_jdwx_lbsj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Du_fu_poetry), R.mipmap.edu_qmimg_jdwx_dfsj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.five_character_cut_shorts), R.mipmap.edu_qmimg_jdwx_wyjj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.five_character_octave), R.mipmap.edu_qmimg_jdwx_wyls3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.The_rising), R.mipmap.edu_qmimg_jdwx_qyjj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.seven_character_octave), R.mipmap.edu_qmimg_jdwx_qyls3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Song_Poems), R.mipmap.edu_qmimg_jdwx_sc3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Su_shi_poems), R.mipmap.edu_qmimg_jdwx_sssc3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Li_qingzhao_poetry), R.mipmap.edu_qmimg_jdwx_lqzsc3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Three_cao_poetry), R.mipmap.edu_qmimg_jdwx_scsc3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.The_Book_of_Songs), R.mipmap.edu_qmimg_jdwx_sj3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.The_Analects_of_Confucius), R.mipmap.edu_qmimg_jdwx_ly3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Tao_Teh_King), R.mipmap.edu_qmimg_jdwx_ddj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.three_character_primer), R.mipmap.edu_qmimg_jdwx_szj3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.One_Thousand_Character_Primer), R.mipmap.edu_qmimg_jdwx_qzw3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Disciple_Gauge), R.mipmap.edu_qmimg_jdwx_dzg3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Significances_of_enlightenment), R.mipmap.edu_qmimg_jdwx_slqm3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 7:
			mGridList.add(new MusicGroup(getString(R.string.social_sciences), R.mipmap.edu_qmimg_kpzs_shkx3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Life_science), R.mipmap.edu_qmimg_kpzs_shkp3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Biological_science), R.mipmap.edu_qmimg_kpzs_swkp3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.natural_science), R.mipmap.edu_qmimg_kpzs_zrkx3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Aerospace_science), R.mipmap.edu_qmimg_kpzs_htkp3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Natural_plant), R.mipmap.edu_qmimg_kpzs_zrzw3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.Geographical_science), R.mipmap.edu_qmimg_kpzs_dlkp3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.inventor), R.mipmap.edu_qmimg_kpzs_kxj3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		case 8:
			mGridList.add(new MusicGroup(getString(R.string.good_habit), R.mipmap.edu_qmimg_xgyc_hxg3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.love_of_learning), R.mipmap.edu_qmimg_xgyc_axx3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.polite), R.mipmap.edu_qmimg_xgyc_dlm3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.inquiring_mind), R.mipmap.edu_qmimg_xgyc_adn3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Love_to_make_friends), R.mipmap.edu_qmimg_xgyc_ajpy3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.honor_credibility), R.mipmap.edu_qmimg_xgyc_jcx3x, R.drawable.selector_setting_btn_mplay,1));
			mGridList.add(new MusicGroup(getString(R.string.caring), R.mipmap.edu_qmimg_xgyc_yax3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.emotional_control), R.mipmap.edu_qmimg_xgyc_qxkz3x, R.drawable.selector_setting_btn_mplay,0));
			mGridList.add(new MusicGroup(getString(R.string.Character_cultivation), R.mipmap.edu_qmimg_xgyc_xgyc3x, R.drawable.selector_setting_btn_mplay,0));
			break;
		}
		
		// Same stop-icon marking as in getGridList, with the same bounds requirement on
		// playingGroup.
		if(playingType==type && playingClass==gridType) {
			mGridList.get(playingGroup).setPicBtn(R.drawable.selector_setting_btn_mstop);
		}
		
		layrel_title_bg.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		
		mMusicGridAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Draws mGridList, the same list object the builders refill; getItem and getItemId are not
	 * used for lookup, since clicks go by position.
	 */
	private class MusicGridAdapter extends BaseAdapter {
		private List<MusicGroup> list;
		private LayoutInflater mInflater;

        public MusicGridAdapter(Context ctx, List<MusicGroup> list) {
			this.list = list;
			mInflater = LayoutInflater.from(ctx);
		}
        public void setList(List<MusicGroup> list) {
            this.list = list;
        }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses row views through a ViewHolder kept in the tag. Each bind decides the top image
		 * from getIsHere and sets the cell background only when the cell is not the playing song's
		 * group.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			if (v == null) {
				v = mInflater.inflate(R.layout.remotemusicgrid_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) v.findViewById(R.id.remo_grid_tv);
				holder.iv = (ImageView) v.findViewById(R.id.remote_grid_top_iv);
				holder.btn = (ImageView) v.findViewById(R.id.remo_grid_btn);
				holder.layrel = (RelativeLayout) v.findViewById(R.id.remo_grid_layrel);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (list.get(position).getIsHere() == 0) {
				holder.iv.setVisibility(View.GONE);
			} else if (list.get(position).getIsHere() == 1) {
				holder.iv.setVisibility(View.VISIBLE);
			}
			holder.tv.setText(list.get(position).getGroupName());
			if(type==1){
				if(typeing==type && leftType == lefttypeing && grouping == position){
					holder.btn.setImageResource(R.drawable.selector_setting_btn_mstop);
					holder.btn.setTag(R.drawable.selector_setting_btn_mstop);
				}else {
					holder.layrel.setBackgroundResource(list.get(position).getPicBg());
				}
			}else if(type==2){
				if(typeing==type && rightType == lefttypeing && grouping == position){
					holder.btn.setImageResource(R.drawable.selector_setting_btn_mstop);
					holder.btn.setTag(R.drawable.selector_setting_btn_mstop);
				}else{
					holder.layrel.setBackgroundResource(list.get(position).getPicBg());
				}
			}
			// Replaces the image and tag set in the branch above with the group's own picBtn, so
			// the stop icon shows exactly where a builder marked picBtn; the tag mirrors the image
			// for the click handler.
			holder.btn.setImageResource(list.get(position).getPicBtn());
			holder.btn.setTag(list.get(position).getPicBtn());
			final ViewHolder m_holder = holder;
			// A new listener is attached on every bind and captures this position and holder, so a
			// recycled view always acts for the row it currently shows.
			holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag holds the drawable id, so a stop-tagged button switches back to the
                    // play image and pauses.
                    if((Integer)m_holder.btn.getTag() == R.drawable.selector_setting_btn_mstop){
                        m_holder.btn.setImageResource(R.drawable.selector_setting_btn_mplay);
                        m_holder.btn.setTag(R.drawable.selector_setting_btn_mplay);
                        mMusicManager.pause();
                    }else{
                        // Otherwise loads the group's songs for the active tab, seeding empty
                        // groups, records the group as playing and rebuilds the grid when it
                        // differs from the playing song's group, so the stop icon moves. The first
                        // song is then shown and played; get(0) needs the list to be non-empty
                        // after seeding.
                        if(type==1){
                            mListList = mDataBase.getMusicByid(type, leftType-2, position+1);
                            if (mListList.size() == 0) {
                                addDbDate(type, leftType - 2, position + 1);
                            }
                            playingType = type;
                            playingClass = leftType;
                            playingGroup = position;
                            if(typeing==type && leftType == lefttypeing && grouping == position){
                                m_holder.layrel.setBackgroundResource(list.get(position).getPicBg());
                            } else {
                                grouping= position;
                                // playingClass equals leftType here, so the rebuild redraws the
                                // same category and its marking puts the stop icon on this
                                // position.
                                getGridList(playingClass);
                            }
                        }else if(type==2){
                            mListList = mDataBase.getMusicByid(type, rightType-2, position+1);
                            if (mListList.size() == 0) {
                                addDbDate(type, rightType - 2, position + 1);
                            }
                            playingType = type;
                            playingClass = rightType;
                            playingGroup = position;
                            if(typeing==type && rightType == lefttypeing && grouping == position){
                                m_holder.layrel.setBackgroundResource(list.get(position).getPicBg());
                            } else {
                                grouping= position;
                                getGridList2(playingClass);
                            }
                        }

                        image_rotat.setImageResource(getMusicImage(mListList.get(0).getPic()));
                        int number = mListList.get(0).getNumber();
                        mMusicNameText.setText(mListList.get(0).getName());
                        mMusicNameText2.setText(mListList.get(0).getName());
                        mArtistNameText.setText(mListList.get(0).getSinger());
                        mArtistNameText2.setText(mListList.get(0).getSinger());
                        // Same recent-list handling as a list row click: deleteRecently by number,
                        // then the row is stored again.
                        mDataBase.deleteRecently(""+number);
                        if (mListList.get(0).getIscollect().equals("1")) {
                            iv_play_collect.setImageResource(R.mipmap.edu_btn_love_p3x);
                        } else {
                            iv_play_collect.setImageResource(R.mipmap.edu_btn_love_n3x);
                        }
                        ContentValues cv = new ContentValues();
                        cv.put( "number", mListList.get(0).getNumber());
                        cv.put( "classes", mListList.get(0).getClasses());
                        cv.put( "type", mListList.get(0).getType());
                        cv.put( "groups", mListList.get(0).getGroup());
                        cv.put( "name", mListList.get(0).getName());
                        cv.put( "singer", mListList.get(0).getSinger());
                        cv.put( "pic", mListList.get(0).getPic());
                        cv.put( "iscollect", mListList.get(0).getIscollect());
                        cv.put( "isplay", mListList.get(0).getIsplay());
                        cv.put( "isrecently", mListList.get(0).getIsrecently());
                        mDataBase.addMusicRecently(cv);
                        // select starts the request; mIndex is set after it, so the list highlight
                        // follows the new number on the next redraw.
                        mMusicManager.select(number);
                        mIndex = mListList.get(0).getNumber();
                    }
                }

            });

			return v;
		}

		private final class ViewHolder {
			public TextView tv;
			public RelativeLayout layrel;
			public ImageView iv;
			public ImageView btn;
		}
	}

	/**
	 * Maps a song's pic value to its cover by indexing the table: pic 0 gives music_number1. The
	 * table has 266 entries, so valid pic values are 0 to 265, and anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int getMusicImage(int pic) {
		image = new int[] {R.mipmap.music_number1, R.mipmap.music_number2, R.mipmap.music_number3,
				R.mipmap.music_number4, R.mipmap.music_number5, R.mipmap.music_number6, R.mipmap.music_number7,
				R.mipmap.music_number8, R.mipmap.music_number9, R.mipmap.music_number10, R.mipmap.music_number11,
				R.mipmap.music_number12, R.mipmap.music_number13, R.mipmap.music_number14, R.mipmap.music_number15,
				R.mipmap.music_number16, R.mipmap.music_number17, R.mipmap.music_number18, R.mipmap.music_number19,
				R.mipmap.music_number20, R.mipmap.music_number21, R.mipmap.music_number22, R.mipmap.music_number23,
				R.mipmap.music_number24, R.mipmap.music_number25, R.mipmap.music_number26, R.mipmap.music_number27,
				R.mipmap.music_number28, R.mipmap.music_number29, R.mipmap.music_number30, R.mipmap.music_number31,
				R.mipmap.music_number32, R.mipmap.music_number33, R.mipmap.music_number34, R.mipmap.music_number35,
				R.mipmap.music_number36, R.mipmap.music_number37, R.mipmap.music_number38, R.mipmap.music_number39,
				R.mipmap.music_number40, R.mipmap.music_number41, R.mipmap.music_number42, R.mipmap.music_number43,
				R.mipmap.music_number44, R.mipmap.music_number45, R.mipmap.music_number47, R.mipmap.music_number47,
				R.mipmap.music_number48, R.mipmap.music_number49, R.mipmap.music_number50, R.mipmap.music_number51,
				R.mipmap.music_number52, R.mipmap.music_number53, R.mipmap.music_number54, R.mipmap.music_number55,
				R.mipmap.music_number56, R.mipmap.music_number57, R.mipmap.music_number58, R.mipmap.music_number59,
				R.mipmap.music_number60, R.mipmap.music_number61, R.mipmap.music_number62, R.mipmap.music_number63,
				R.mipmap.music_number64, R.mipmap.music_number65, R.mipmap.music_number66, R.mipmap.music_number67,
				R.mipmap.music_number68, R.mipmap.music_number69, R.mipmap.music_number70, R.mipmap.music_number71,
				R.mipmap.music_number72, R.mipmap.music_number73, R.mipmap.music_number74, R.mipmap.music_number75,
				R.mipmap.music_number76, R.mipmap.music_number77, R.mipmap.music_number78, R.mipmap.music_number79,
				R.mipmap.music_number80, R.mipmap.music_number81, R.mipmap.music_number82, R.mipmap.music_number83,
				R.mipmap.music_number84, R.mipmap.music_number85, R.mipmap.music_number86, R.mipmap.music_number87,
				R.mipmap.music_number88, R.mipmap.music_number89, R.mipmap.music_number90, R.mipmap.music_number91,
				R.mipmap.music_number92, R.mipmap.music_number93, R.mipmap.music_number94, R.mipmap.music_number95,
				R.mipmap.music_number96, R.mipmap.music_number97, R.mipmap.music_number98, R.mipmap.music_number99,
				R.mipmap.music_number100, R.mipmap.music_number101, R.mipmap.music_number102, R.mipmap.music_number103,
				R.mipmap.music_number104, R.mipmap.music_number105, R.mipmap.music_number106, R.mipmap.music_number107,
				R.mipmap.music_number108, R.mipmap.music_number109, R.mipmap.music_number110, R.mipmap.music_number111,
				R.mipmap.music_number112, R.mipmap.music_number113, R.mipmap.music_number114, R.mipmap.music_number115,
				R.mipmap.music_number116, R.mipmap.music_number117, R.mipmap.music_number118, R.mipmap.music_number119,
				R.mipmap.music_number120, R.mipmap.music_number121, R.mipmap.music_number122, R.mipmap.music_number123,
				R.mipmap.music_number124, R.mipmap.music_number125, R.mipmap.music_number126, R.mipmap.music_number127,
				R.mipmap.music_number128, R.mipmap.music_number129, R.mipmap.music_number130, R.mipmap.music_number131,
				R.mipmap.music_number132, R.mipmap.music_number133, R.mipmap.music_number134, R.mipmap.music_number135,
				R.mipmap.music_number136, R.mipmap.music_number137, R.mipmap.music_number138, R.mipmap.music_number139,
				R.mipmap.music_number140, R.mipmap.music_number141, R.mipmap.music_number142, R.mipmap.music_number143,
				R.mipmap.music_number144, R.mipmap.music_number145, R.mipmap.music_number146, R.mipmap.music_number147,
				R.mipmap.music_number148, R.mipmap.music_number149, R.mipmap.music_number150, R.mipmap.music_number151,
				R.mipmap.music_number152, R.mipmap.music_number153, R.mipmap.music_number154, R.mipmap.music_number155,
				R.mipmap.music_number156, R.mipmap.music_number157, R.mipmap.music_number158, R.mipmap.music_number159,
				R.mipmap.music_number160, R.mipmap.music_number161, R.mipmap.music_number162, R.mipmap.music_number163,
				R.mipmap.music_number164, R.mipmap.music_number165, R.mipmap.music_number166, R.mipmap.music_number167,
				R.mipmap.music_number168, R.mipmap.music_number169, R.mipmap.music_number170, R.mipmap.music_number171,
				R.mipmap.music_number172, R.mipmap.music_number173, R.mipmap.music_number174, R.mipmap.music_number175,
				R.mipmap.music_number176, R.mipmap.music_number177, R.mipmap.music_number178, R.mipmap.music_number179,
				R.mipmap.music_number180, R.mipmap.music_number181, R.mipmap.music_number182, R.mipmap.music_number183,
				R.mipmap.music_number184, R.mipmap.music_number185, R.mipmap.music_number186, R.mipmap.music_number187,
				R.mipmap.music_number188, R.mipmap.music_number189, R.mipmap.music_number190, R.mipmap.music_number191,
				R.mipmap.music_number192, R.mipmap.music_number193, R.mipmap.music_number194, R.mipmap.music_number195,
				R.mipmap.music_number196, R.mipmap.music_number197, R.mipmap.music_number198, R.mipmap.music_number199,
				R.mipmap.music_number200, R.mipmap.music_number201, R.mipmap.music_number202, R.mipmap.music_number203,
				R.mipmap.music_number204, R.mipmap.music_number205, R.mipmap.music_number206, R.mipmap.music_number207,
				R.mipmap.music_number208, R.mipmap.music_number209, R.mipmap.music_number210, R.mipmap.music_number211,
				R.mipmap.music_number212, R.mipmap.music_number213, R.mipmap.music_number214, R.mipmap.music_number215,
				R.mipmap.music_number216, R.mipmap.music_number217, R.mipmap.music_number218, R.mipmap.music_number219,
				R.mipmap.music_number220, R.mipmap.music_number221, R.mipmap.music_number222, R.mipmap.music_number223,
				R.mipmap.music_number224, R.mipmap.music_number225, R.mipmap.music_number226, R.mipmap.music_number227,
				R.mipmap.music_number228, R.mipmap.music_number229, R.mipmap.music_number230, R.mipmap.music_number231,
				R.mipmap.music_number232, R.mipmap.music_number233, R.mipmap.music_number234, R.mipmap.music_number235,
				R.mipmap.music_number236, R.mipmap.music_number237, R.mipmap.music_number238, R.mipmap.music_number239,
				R.mipmap.music_number240, R.mipmap.music_number241, R.mipmap.music_number242, R.mipmap.music_number243,
				R.mipmap.music_number244, R.mipmap.music_number245, R.mipmap.music_number246, R.mipmap.music_number247,
				R.mipmap.music_number248, R.mipmap.music_number249, R.mipmap.music_number250, R.mipmap.music_number251,
				R.mipmap.music_number252, R.mipmap.music_number253, R.mipmap.music_number254, R.mipmap.music_number255,
				R.mipmap.music_number256, R.mipmap.music_number257, R.mipmap.music_number258, R.mipmap.music_number259,
				R.mipmap.music_number260, R.mipmap.music_number261, R.mipmap.music_number262, R.mipmap.music_number263,
				R.mipmap.music_number264, R.mipmap.music_number265, R.mipmap.music_number266
		};
		return image[pic];
	}

    /**
     * Draws the current song list; setList must be called whenever mListList is reassigned.
     */
    private class MusicListAdapter extends BaseAdapter {

		private Context mcontext;
		private List<MusicInfoBean> mList;
		private LayoutInflater mInflater;

		private MusicListAdapter(Context mcontext,
								 List<MusicInfoBean> mList) {
			this.mcontext = mcontext;
			this.mList = mList;
			mInflater = LayoutInflater.from(mcontext);
		}

		public void setList(List<MusicInfoBean> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row shows name, singer and cover; the row whose number equals mIndex is drawn blue
		 * with a scrolling name, and other rows are reset to the normal colors with end ellipsis
		 * so a recycled view loses the highlight.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = mInflater.inflate(R.layout.activity_music_develop_info_list_item, null);
				holder = new ViewHolder();
				holder.item_name = (TextView) v.findViewById(R.id.music_develop_info_item_name);
				holder.item_singer = (TextView) v.findViewById(R.id.music_develop_info_item_singer);
				holder.item_iv = (ImageView) v.findViewById(R.id.music_develop_info_item_iv);
                holder.item_collect = (ImageView) v.findViewById(R.id.music_sex_check_collection);
                holder.item_collect_rl = (RelativeLayout) v.findViewById(R.id.music_sex_check_collection_rLay);
                v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final MusicInfoBean bean = mList.get(position);
			holder.item_name.setText(bean.getName());
			holder.item_singer.setText(bean.getSinger());
            holder.item_iv.setImageResource(getMusicImage(bean.getPic()));

			if (bean.getNumber() == mIndex) {
				holder.item_name.setTextColor(mcontext.getResources().getColor(R.color.blue));
                holder.item_name.setSingleLine(true);
                holder.item_name.setSelected(true);
                holder.item_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.item_singer.setTextColor(mcontext.getResources().getColor(R.color.blue));
			} else {
				holder.item_name.setTextColor(mcontext.getResources().getColor(R.color.font_color));
                holder.item_name.setEllipsize(TextUtils.TruncateAt.END);
                holder.item_singer.setTextColor(mcontext.getResources().getColor(R.color.font_color_singer));
            }

            // The heart reflects the collect flag as it was when the list was loaded: "0" is empty
            // and any other value filled.
            if (bean.getIscollect().equals("0")) {
                 holder.item_collect.setImageResource(R.mipmap.edu_btn_love_n2x);
            } else {
                 holder.item_collect.setImageResource(R.mipmap.edu_btn_love_s2x);
            }
            final ViewHolder m_holder = holder;
            holder.item_collect_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rereads the row by number instead of trusting the bound bean, since the flag
                    // may have changed after the list was loaded; the toggle then matches the
                    // player panel's favourite button. Only this row's heart is redrawn.
                    MusicInfoBean IsCollect = mDataBase.getMusicByIndex(""+bean.getNumber());
                    Log.v(TAG, "IsCollect.getIscollect()" + (IsCollect != null ? IsCollect.getIscollect() : null));
                    if (IsCollect != null) {
                        if (IsCollect.getIscollect().equals("0")) {
                            mDataBase.updateIsCollectByMusicIndex("1", ""+bean.getNumber());
                            ContentValues cv = new ContentValues();
                            cv.put("number", IsCollect.getNumber());
                            cv.put("classes", IsCollect.getClasses());
                            cv.put("type", IsCollect.getType());
                            cv.put("groups", IsCollect.getGroup());
                            cv.put("name", IsCollect.getName());
                            cv.put("singer", IsCollect.getSinger());
                            cv.put("pic", IsCollect.getPic());
                            cv.put("iscollect", "1");
                            cv.put("isplay", IsCollect.getIsplay());
                            cv.put("isrecently", IsCollect.getIsrecently());
                            mDataBase.addMusicLove(cv);
                            m_holder.item_collect.setImageResource(R.mipmap.edu_btn_love_s2x);
                        } else {
                            mDataBase.updateIsCollectByMusicIndex("0", ""+bean.getNumber());
                            mDataBase.deleteLove(""+IsCollect.getNumber());
                            m_holder.item_collect.setImageResource(R.mipmap.edu_btn_love_n2x);
                        }
                    }
                }
            });
			return v;
		}

		private final class ViewHolder {
			public TextView item_name;
			public TextView item_singer;
			public ImageView item_iv;
            public RelativeLayout item_collect_rl;
            public ImageView item_collect;
        }
	}

    /**
     * Configures the type buttons for the left tab: button 8 is hidden, buttons 1 to 7 are reset
     * to the normal color, 3 to 7 get the left labels, all markers hide, and the button at
     * position gets blue text and its marker. A position outside 1 to 7 leaves none highlighted.
     */
    private void setLeftTV(int position) {
        layrel_type8.setVisibility(View.GONE);
        tv_type1.setTextColor(getResources().getColor(R.color.font_color));
        tv_type2.setTextColor(getResources().getColor(R.color.font_color));
        tv_type3.setTextColor(getResources().getColor(R.color.font_color));
        tv_type4.setTextColor(getResources().getColor(R.color.font_color));
        tv_type5.setTextColor(getResources().getColor(R.color.font_color));
        tv_type6.setTextColor(getResources().getColor(R.color.font_color));
        tv_type7.setTextColor(getResources().getColor(R.color.font_color));

        tv_type3.setText(R.string.music_develop_type1_title);
        tv_type4.setText(R.string.music_develop_type2_title);
        tv_type5.setText(R.string.music_develop_type4_title);
        tv_type6.setText(R.string.music_develop_type3_title);
        tv_type7.setText(R.string.music_develop_type5);

        iv_type1.setVisibility(View.GONE);
        iv_type2.setVisibility(View.GONE);
        iv_type3.setVisibility(View.GONE);
        iv_type4.setVisibility(View.GONE);
        iv_type5.setVisibility(View.GONE);
        iv_type6.setVisibility(View.GONE);
        iv_type7.setVisibility(View.GONE);

        switch (position) {
            case 1:
                tv_type1.setTextColor(getResources().getColor(R.color.blue));
                iv_type1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_type2.setTextColor(getResources().getColor(R.color.blue));
                iv_type2.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_type3.setTextColor(getResources().getColor(R.color.blue));
                iv_type3.setVisibility(View.VISIBLE);
                break;
            case 4:
                tv_type4.setTextColor(getResources().getColor(R.color.blue));
                iv_type4.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_type5.setTextColor(getResources().getColor(R.color.blue));
                iv_type5.setVisibility(View.VISIBLE);
                break;
            case 6:
                tv_type6.setTextColor(getResources().getColor(R.color.blue));
                iv_type6.setVisibility(View.VISIBLE);
                break;
            case 7:
                tv_type7.setTextColor(getResources().getColor(R.color.blue));
                iv_type7.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Right-tab version: all eight buttons show, 3 to 8 get the right labels, and a position from
     * 1 to 8 is highlighted.
     */
    private void setRightTV(int position) {
        layrel_type8.setVisibility(View.VISIBLE);
        tv_type1.setTextColor(getResources().getColor(R.color.font_color));
        tv_type2.setTextColor(getResources().getColor(R.color.font_color));
        tv_type3.setTextColor(getResources().getColor(R.color.font_color));
        tv_type4.setTextColor(getResources().getColor(R.color.font_color));
        tv_type5.setTextColor(getResources().getColor(R.color.font_color));
        tv_type6.setTextColor(getResources().getColor(R.color.font_color));
        tv_type7.setTextColor(getResources().getColor(R.color.font_color));
        tv_type8.setTextColor(getResources().getColor(R.color.font_color));

        tv_type3.setText(R.string.music_develop_right_type1);
        tv_type4.setText(R.string.music_develop_right_type2);
        tv_type5.setText(R.string.music_develop_right_type3);
        tv_type6.setText(R.string.music_develop_right_type4);
        tv_type7.setText(R.string.music_develop_right_type5);
        tv_type8.setText(R.string.music_develop_right_type6);


        iv_type1.setVisibility(View.GONE);
        iv_type2.setVisibility(View.GONE);
        iv_type3.setVisibility(View.GONE);
        iv_type4.setVisibility(View.GONE);
        iv_type5.setVisibility(View.GONE);
        iv_type6.setVisibility(View.GONE);
        iv_type7.setVisibility(View.GONE);
        iv_type8.setVisibility(View.GONE);

        switch (position) {
            case 1:
                tv_type1.setTextColor(getResources().getColor(R.color.blue));
                iv_type1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_type2.setTextColor(getResources().getColor(R.color.blue));
                iv_type2.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_type3.setTextColor(getResources().getColor(R.color.blue));
                iv_type3.setVisibility(View.VISIBLE);
                break;
            case 4:
                tv_type4.setTextColor(getResources().getColor(R.color.blue));
                iv_type4.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_type5.setTextColor(getResources().getColor(R.color.blue));
                iv_type5.setVisibility(View.VISIBLE);
                break;
            case 6:
                tv_type6.setTextColor(getResources().getColor(R.color.blue));
                iv_type6.setVisibility(View.VISIBLE);
                break;
            case 7:
                tv_type7.setTextColor(getResources().getColor(R.color.blue));
                iv_type7.setVisibility(View.VISIBLE);
                break;
            case 8:
                tv_type8.setTextColor(getResources().getColor(R.color.blue));
                iv_type8.setVisibility(View.VISIBLE);
                break;
        }
    }


	/**
	 * Decides by the field this.isInside, not the parameter; each caller shown passes the field
	 * itself. Mode 0 shows the list panel and rotates the cover only while isInsides is true; mode
	 * 1 shows the player panel, redraws the volume bars and pauses the rotation in both branches.
	 */
	public void isInside(int isInside) {
         if (this.isInside == 0) {
             lin_all.setVisibility(View.VISIBLE);
             layrel_play.setVisibility(View.GONE);
             if (isInsides){
                 image_rotat.roatateStart();
            } else {
                 image_rotat.roatatePause();
            }
        } else {
             lin_all.setVisibility(View.GONE);
             layrel_play.setVisibility(View.VISIBLE);
             setVolumeView();
             if (isInsides){
                 image_rotat.roatatePause();
            } else {
                 image_rotat.roatatePause();
            }
        }

    }
}
