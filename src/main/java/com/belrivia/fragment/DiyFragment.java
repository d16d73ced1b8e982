/*
 * Presents a grid of 51 sound tiles, of which the user may select up to five, and publishes the
 * selection as JSON over the application's shared MQTT client. Tapping a tile toggles it and calls
 * playMusic after a 500 ms debounce, while releasing a tile's volume slider calls it at once. A
 * receiver on the host activity watches player status. While ShowInfoActivity.isDIYMusic is set,
 * it republishes 3.5 s after a stop unless the last reported state was paused. Hiding or showing
 * the fragment sends a pause, clears every selection and drops that flag.
 */
package com.belrivia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrivia.data.CommonData;
import com.belrivia.data.DIY;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.wh.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyFragment extends Fragment implements OnItemClickListener {
    /**
     * Log tag passed to LogUtils when building a JSON message throws.
     */
    private final String TAG = "DiyFragment";
    private View mDiyFragment;
    private GridView mGridView;
    /**
     * Backing list of all 51 tiles, rebuilt in onCreateView and onHiddenChanged. The adapter holds
     * the same reference, so a change to an item's isPlay or volume shows after
     * notifyDataSetChanged.
     */
    private ArrayList<DIY> mList;

    private ArrayList<DIY> mPlayingList;

    private Context mContext;

    /**
     * Released and set to null by stop(), which playMusic calls before each publish.
     */
    private SoundPool pool;

    /**
     * Last non-stop status reported by the player; while it is PAUSED, a later STOP posts no
     * replay.
     */
    private int playState;

    private int number = 0;

    /**
     * Numeric status codes compared against the integer "Value" extra of a musicPlayerStatus
     * broadcast.
     */
    public class PlayState {
        public static final int PLAYING = 1;
        public static final int PAUSED = 2;
        public static final int STOP = 0;
    }

    /**
     * Host activity, cast in onCreate; the fragment must be attached to a ShowInfoActivity or the
     * cast throws ClassCastException.
     */
    private ShowInfoActivity mActivity;
    private DIYMusicDataReceiver diyMusicDataReceiver;

    /**
     * Both actions are registered, but the receiver acts only on the music-data one.
     */
    IntentFilter filter = new IntentFilter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter.addAction("android.intent.action.hsMusicData");
        filter.addAction("android.intent.action.hsMusicDIY");
        mActivity = (ShowInfoActivity) getActivity();
        diyMusicDataReceiver = new DIYMusicDataReceiver();
        // The receiver is registered on the activity, not the fragment, so it keeps firing while
        // the fragment is hidden, until the fragment is destroyed.
        mActivity.registerReceiver(diyMusicDataReceiver, filter); // 注册BoradcastReceiver
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and must use the same activity instance it was
        // registered on.
        mActivity.unregisterReceiver(diyMusicDataReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mDiyFragment = inflater.inflate(R.layout.fragment_diy, container, false);
        mContext = getActivity();
        mGridView = (GridView) mDiyFragment.findViewById(R.id.diy_grid);
        mGridView.setOnItemClickListener(this);
        // Each view creation starts from a fresh list, so a selection made before the view was
        // destroyed is lost.
        mList = new ArrayList<DIY>();
        mPlayingList = new ArrayList<DIY>();
        addDIY();
        // The adapter is built after addDIY, so its first getCount already sees 51 items.
        mDiyGridAdapter = new DiyGridAdapter(getActivity(), mList);
        mGridView.setAdapter(mDiyGridAdapter);
        return mDiyFragment;
    }


    /**
     * Fills mList with 51 items built with false, 7 and an index i from 1 to 51, so the item at
     * position p is built with index p + 1, the same index getView uses for its image.
     */
    private void addDIY() {
        for (int i = 1; i < 52; i++) {
            mList.add(new DIY(false, 7, i));
        }
    }

    /**
     * 获取图片资源ID
     *
     * @param imageID
     */
    private int getDiyImage(int imageID) {
        // Resolves the mipmap named "diy" plus the id at run time. getIdentifier returns 0 when no
        // such resource exists, and requireNonNull throws if the fragment has no activity.
        int drawableName = Objects.requireNonNull(getActivity()).getResources()
                .getIdentifier("diy" + imageID, "mipmap", getActivity().getPackageName());
        return drawableName;
    }

    /**
     * Same lookup as getDiyImage, but among raw resources.
     */
    private int getDiyMusic(int musicID) {
        int MusicName = Objects.requireNonNull(getActivity()).getResources()
                .getIdentifier("diy" + musicID, "raw", getActivity().getPackageName());
        return MusicName;
    }

    /**
     * Publishes the current selection, or a pause event when nothing is selected. Only the
     * non-empty path sets ShowInfoActivity.isDIYMusic, which makes the status receiver replay the
     * selection after a stop.
     */
    private void playMusic() {
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<Integer> volumeList = new ArrayList<Integer>();
        boolean isHasData = false;

        stop();
        // With zero tiles selected, the pause event is sent and the method returns before
        // isDIYMusic is set.
        if (getPlayNumber() == 0) {
            sendData(CommonData.EventType.musicPause, "");
            return;
        }

        // Names and volumes are collected in one pass so the two lists stay index-aligned. If the
        // selected items have numbers 3 and 10 and volumes 7 and 4, list holds diy3 and diy10, and
        // volumeList holds 7 and 4.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isPlay) {
                list.add("diy" + mList.get(i).number);
                volumeList.add(mList.get(i).volume);
                isHasData = true;
            }
        }

        if (isHasData) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EventType", CommonData.EventType.musicDIY);
                jsonObject.put("EventStatus", CommonData.EventStatus.Unknow);
                JSONArray jsonArray1 = new JSONArray();
                for (int k = 0; k < list.size(); k++) {
                    jsonArray1.put(list.get(k));
                }
                jsonObject.put("EventData1", jsonArray1);
                // EventData2 follows the order of EventData1, so entry k of each describes the
                // same tile.
                JSONArray jsonArray2 = new JSONArray();
                for (int k = 0; k < list.size(); k++) {
                    jsonArray2.put(volumeList.get(k));
                }
                jsonObject.put("EventData2", jsonArray2);
                jsonObject.put("Describe", "");
                // A JSONException skips the publish, but isDIYMusic is still set below.
                CapacitorApp.mqttClient.publish(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }

        ShowInfoActivity.isDIYMusic = true;
    }

    /**
     * Counts selected tiles by a full scan. It is used both to send a pause on an empty selection
     * and to enforce the limit of five in onItemClick.
     */
    private int getPlayNumber() {
        int Number = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isPlay) {
                Number++;
            }
        }
        return Number;
    }

    /**
     * 停止
     */
    public void stop() {
        // After the first call pool is null, so repeated calls do nothing.
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on the tile grid are handled.
        switch (parent.getId()) {
            case R.id.diy_grid:
                if (!mList.get(position).isPlay) {
                    // A sixth selection is refused with a toast and leaves the item unchanged,
                    // while deselecting is never limited.
                    if (getPlayNumber() >= 5) {
                        Toast.makeText(mContext, getResources().getString(R.string.tip_more_five_diy),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mList.get(position).isPlay = true;
                    }
                } else {
                    mList.get(position).isPlay = false;
                }
                mDiyGridAdapter.setList(mList);
                mDiyGridAdapter.notifyDataSetChanged();
                // Removing the pending send before posting a new one coalesces rapid taps. Three
                // taps 200 ms apart give one playMusic call, 500 ms after the last tap.
                mSendHandler.removeCallbacks(runnableSend);
                mSendHandler.postDelayed(runnableSend, 500);

                break;

            default:
                break;
        }

    }

    /**
     * Runs on both hide and show, so each switch sends a pause and resets every tile to its
     * initial state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        sendData(CommonData.EventType.musicPause, "");
        // mList and the adapter are null until the view is created.
        if (mList != null) {
            mList.clear();
            addDIY();
            mDiyGridAdapter.setList(mList);
            mDiyGridAdapter.notifyDataSetChanged();
        }
        // With the flag cleared, the status receiver ignores later player status until playMusic
        // sets it again.
        ShowInfoActivity.isDIYMusic = false;
        playState = PlayState.STOP;
    }

    /**
     * Publishes a single-event message whose EventData is a plain string; playMusic uses its own
     * two-array format instead.
     */
    public void sendData(int type, String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventType", type);
            jsonObject.put("EventStatus", CommonData.EventStatus.Unknow);
            jsonObject.put("EventData", data);
            jsonObject.put("Describe", "");
            CapacitorApp.mqttClient.publish(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and the new Handler below
     * posts to the main looper.
     */
    private class DIYMusicDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("android.intent.action.hsMusicData".equals(action)) {
                String key = intent.getStringExtra("Key");
                // A missing Value extra reads as -1, which matches no PlayState code and only
                // overwrites playState.
                int value = intent.getIntExtra("Value", -1);
                if ("musicPlayerStatus".equals(key)) {
                    if (ShowInfoActivity.isDIYMusic) {
                        // Every non-stop value is recorded first, so the PAUSED and PLAYING
                        // branches below reassign the same value.
                        if (value != PlayState.STOP) {
                            playState = value;
                        }
                        if (value == PlayState.STOP) {
                            // A stop following a reported pause posts no replay.
                            if (playState == PlayState.PAUSED) {
                                return;
                            }
                            // Otherwise playMusic runs after 3500 ms and reads mList as it is
                            // then, not as it was when the stop arrived.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playMusic();
                                }
                            }, 3500);
                        } else if (value == PlayState.PAUSED) {
                            playState = PlayState.PAUSED;
                        } else if (value == PlayState.PLAYING) {
                            playState = PlayState.PLAYING;
                        }
                    }
                }

            }
        }
    }

    /**
     * Its size comes from its own list field, while getItem and getView read the fragment's mList.
     * The constructor and every setList call pass mList, so both name the same list.
     */
    private class DiyGridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<DIY> list;

        public DiyGridAdapter(Context context, List<DIY> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(context);
        }

        public void setList(List<DIY> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one tile: the background image by position, the volume slider from the item, and
         * the icon and slider visible only for selected tiles.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when no recycled view is offered; recycled ones reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.diy_item, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
                holder.rel_seekbar = (RelativeLayout) convertView.findViewById(R.id.diy_layrel_seekbar);
                holder.volume_seekbar = (SeekBar) convertView.findViewById(R.id.diy_seekbar_volue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image index is position + 1, so position 0 shows resource diy1.
            holder.rel.setBackgroundResource(getDiyImage(position + 1));
            DIY diy = mList.get(position);

            // Slider progress is the volume minus one, so a volume of 7 shows progress 6.
            holder.volume_seekbar.setProgress(diy.getVolume() - 1);

            if (diy.isPlay) {
                holder.iv_icon.setVisibility(View.VISIBLE);
                holder.rel_seekbar.setVisibility(View.VISIBLE);
            } else {
                holder.iv_icon.setVisibility(View.GONE);
                holder.rel_seekbar.setVisibility(View.GONE);
            }

            // A new listener is set on every bind because a recycled view may now show a different
            // position; the listener captures this call's position and holder.
            holder.volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {


                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 拖动完成后发送数据
                    int vol = holder.volume_seekbar.getProgress() + 1;
                    // Inverse of the mapping above: progress 6 stores volume 7. The new volume is
                    // published at once, without the tap debounce.
                    mList.get(position).setVolume(vol);
                    playMusic();
                }
            });
            return convertView;
        }

        /**
         * Caches the four child views of one tile so recycled views skip findViewById.
         */
        private final class ViewHolder {
            public ImageView iv_icon;
            public RelativeLayout rel;
            public RelativeLayout rel_seekbar;
            public SeekBar volume_seekbar;
        }
    }

    /**
     * Assigned in onCreateView; onItemClick and onHiddenChanged use it to refresh the grid.
     */
    private DiyGridAdapter mDiyGridAdapter;

    /**
     * Created on the thread that constructs the fragment; it delays and cancels runnableSend.
     */
    public Handler mSendHandler = new Handler();

    /**
     * A single shared instance, so removeCallbacks in onItemClick can cancel the pending send.
     */
    Runnable runnableSend = new Runnable() {
        @Override
        public void run() {
            mSendHandler.removeCallbacks(this);
            playMusic();
        }
    };
}
