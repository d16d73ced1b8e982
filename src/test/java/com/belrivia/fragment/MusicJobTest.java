/*
 * Drives the music tab under Robolectric and checks two things: the tab's views, through their
 * text and the resource ids of their drawables, and the commands the connected device receives,
 * awaited by event type and by index within that type. openMusic must run first wherever the
 * shared activity and music fields are used, because every view helper searches under music. The
 * tests cover playing and the player's controls, loop modes and the repeat guard, the device's
 * keys, and how long the progress refresh lives.
 */
package com.belrivia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivia.host.AppHost;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The music tab: browsing the catalogue, playing on the device, the player's controls and the device's keys. */
public class MusicJobTest extends AppTestBase {
    /**
     * Both are set by openMusic. music is the window's root view, so player controls outside the
     * grid are found too.
     */
    private ShowInfoActivity activity;
    private View music;

    @Test
    public void browseAGroupPlayATrackAndControlThePlayer() throws Exception {
        openMusic();
        AdapterView<?> grid = music.findViewById(R.id.music_develop_grid);
        assertTrue(grid.getAdapter().getCount() > 1);
        click(grid, 0);
        AdapterView<?> list = music.findViewById(R.id.music_develop_info_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getCount() > 1);
        // The name is read from a row the adapter builds anew. It later identifies the track in
        // its URL and in the recently played list.
        String first = ((TextView) row(list, 0).findViewById(R.id.music_develop_info_item_name)).getText().toString();

        click(list, 0);
        String url = play(0);
        // The play command's EventData is the URL, so a track named X must be fetched as X.mp3
        // under the media path.
        assertTrue(url, url.startsWith("http://media.example/media/") && url.endsWith(first + ".mp3"));
        assertTrue(AppHost.pumpUntil(5000, () -> image(R.id.music_iv_play_play) == R.drawable.selector_setting_btn_stop));
        assertTrue(AppHost.pumpUntil(5000, () -> !"00:00".equals(text(R.id.musicDurationText)) && !text(R.id.musicDurationText).isEmpty()));
        // After 2.2 s of looper time the elapsed time must have moved on and the cover's rotation
        // animator must exist.
        AppHost.pump(2200);
        assertNotEquals("00:00", text(R.id.musicCurrentText));
        assertTrue("the cover turns", coverTurned());

        // Pausing sends event type 5 and turns the button back to the play drawable.
        music.findViewById(R.id.musicPlayPauseButton).performClick();
        assertNotNull(hosts.device.await(5, 0, 5000));
        assertTrue(AppHost.pumpUntil(5000, () -> image(R.id.music_iv_play_play) == R.drawable.selector_setting_btn_play));

        music.findViewById(R.id.music_iv_play_next).performClick();
        assertNotEquals(url, play(1));

        // Volume up sends 17 under event type 8, which lights iv_music_vol_8 but not
        // iv_music_vol_9.
        music.findViewById(R.id.music_iv_play_vol_add).performClick();
        assertEquals(17, hosts.device.await(8, 0, 5000).getInt("EventData"));
        assertEquals(R.mipmap.edu_img_volimg_on_n, image(R.id.iv_music_vol_8));
        assertEquals(R.mipmap.edu_img_volimg_n, image(R.id.iv_music_vol_9));

        music.findViewById(R.id.music_iv_play_loopmode).performClick();
        assertEquals(1, awaitOnMain(17, 0).getInt("EventData"));
        assertEquals("单节循环", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.edu_playmode_single_default3x, image(R.id.music_iv_play_loopmode));

        // The favourite mark in the player, then the recently played and favourites lists.
        music.findViewById(R.id.music_iv_play_collect).performClick();
        assertEquals(R.mipmap.edu_btn_love_p3x, image(R.id.music_iv_play_collect));
        // One list view serves every tab: type1 then holds just the played track, type2 the one
        // favourite, and after unmarking it none.
        music.findViewById(R.id.music_develop_layrel_type1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, ((TextView) row(list, 0).findViewById(R.id.music_develop_info_item_name)).getText().toString());
        music.findViewById(R.id.music_develop_layrel_type2).performClick();
        assertEquals(1, list.getAdapter().getCount());
        music.findViewById(R.id.music_iv_play_collect).performClick();
        music.findViewById(R.id.music_develop_layrel_type2).performClick();
        assertEquals(0, list.getAdapter().getCount());

        music.findViewById(R.id.img_btn_diy).performClick();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DiyFragment && f.isVisible()));
    }

    @Test
    public void loopModesDecideWhatComesNextAndFastRepeatsAreRefused() throws Exception {
        openMusic();
        // With nothing playing, play/pause itself starts a track, which gives play 0.
        music.findViewById(R.id.musicPlayPauseButton).performClick();
        String firstUrl = play(0);
        assertTrue(firstUrl.endsWith(".mp3"));

        // Of two plays within 500 ms the second is refused.
        AppHost.pump(600);
        // Only play 1 comes of these two presses, and play 2 must still be absent 600 ms later.
        music.findViewById(R.id.music_iv_play_next).performClick();
        music.findViewById(R.id.music_iv_play_next).performClick();
        String second = play(1);
        AppHost.pump(600);
        assertEquals("小于0.5秒的狂点屏幕，属于攻击行为！", ShadowToast.getTextOfLatestToast());
        assertNull(hosts.device.await(4, 2, 10));

        // The end of a track in list mode goes on to the next after 3.5 s.
        hosts.device.sendPlayerStatus(0);
        // No third play has come after 3 s, yet play(2) then waits for it, so the next track comes
        // later than 3 s.
        AppHost.pump(3000);
        assertNull(hosts.device.await(4, 2, 10));
        String third = play(2);
        assertNotEquals(second, third);

        // Single: the same track again; shuffle: a random pick.
        music.findViewById(R.id.music_iv_play_loopmode).performClick();
        // Each press of next follows a 600 ms pump to stay outside the 500 ms guard; in single
        // mode it replays the third URL.
        AppHost.pump(600);
        music.findViewById(R.id.music_iv_play_next).performClick();
        assertEquals(third, play(3));
        music.findViewById(R.id.music_iv_play_loopmode).performClick();
        // The second mode command sends 3 and shows the random icon; the third, below, sends 0.
        assertEquals(3, awaitOnMain(17, 1).getInt("EventData"));
        assertEquals(R.mipmap.edu_btn_playmode_random3x, image(R.id.music_iv_play_loopmode));
        AppHost.pump(600);
        // Track names repeat in the catalogue, so a pick may share the last one's name now and then.
        music.findViewById(R.id.music_iv_play_next).performClick();
        // Up to three picks, plays 4 to 6, are tried, and one URL other than the third's is
        // enough.
        boolean another = !third.equals(play(4));
        for (int n = 5; !another && n < 7; n++) {
            AppHost.pump(600);
            music.findViewById(R.id.music_iv_play_next).performClick();
            another = !third.equals(play(n));
        }
        assertTrue("shuffle plays a random pick", another);
        music.findViewById(R.id.music_iv_play_loopmode).performClick();
        assertEquals(0, awaitOnMain(17, 2).getInt("EventData"));
    }

    @Test
    public void deviceKeysDriveThePlayer() throws Exception {
        openMusic();
        // Key 4 plays, key 6 goes to the next track and key 22 back to the first URL. Key 5 sends
        // event type 5, key 11 plays again, and keys 1 and 2 send volumes 16 then 15.
        hosts.device.sendKey(4);
        String first = play(0);
        AppHost.pump(600);
        hosts.device.sendKey(6);
        String next = play(1);
        assertNotEquals(first, next);
        AppHost.pump(600);
        hosts.device.sendKey(22);
        assertEquals(first, play(2));
        hosts.device.sendKey(5);
        assertNotNull(awaitOnMain(5, 0));
        AppHost.pump(600);
        hosts.device.sendKey(11);
        assertTrue(play(3).endsWith(".mp3"));
        hosts.device.sendKey(1);
        assertEquals(16, awaitOnMain(8, 0).getInt("EventData"));
        hosts.device.sendKey(2);
        assertEquals(15, awaitOnMain(8, 1).getInt("EventData"));
    }

    @Test
    public void oneProgressRefreshRunsAndTheTabsLetGoWhenDestroyed() {
        // The activity is built by hand so the test can pause, resume and destroy it; the DIY
        // detour opens the music tab a second time.
        ActivityController<ShowInfoActivity> screen = Robolectric.buildActivity(ShowInfoActivity.class).setup();
        AppHost.runStartedServices();
        screen.get().setTabSelection(3);
        screen.get().findViewById(R.id.img_btn_diy).performClick();
        screen.get().setTabSelection(3);
        int[] refreshes = {0};
        ((TextView) screen.get().findViewById(R.id.musicCurrentText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                refreshes[0]++;
            }
        });
        // The app is left and taken up again: each return refreshes, one refresh a second goes on.
        for (int i = 0; i < 3; i++) {
            screen.pause().resume();
        }
        // Counting starts only after the resumes. One refresh a second allows at most 11 changes
        // in 10 s, so refresh loops stacked by each resume would fail the check.
        refreshes[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(refreshes[0] + " refreshes in 10 s", refreshes[0] <= 11);

        // After destroy nothing may refresh, and no receiver may remain for the hsMusicData
        // action.
        screen.pause().stop().destroy();
        refreshes[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, refreshes[0]);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("android.intent.action.hsMusicData")).isEmpty());
    }

    private void openMusic() throws Exception {
        activity = launchConnected();
        activity.setTabSelection(3);
        music = activity.findViewById(R.id.music_develop_grid).getRootView();
        // Pumps 700 ms so work the tab posted on opening has run.
        AppHost.pump(700);
    }

    /** The URL of the device's play command number n, waiting for it. */
    private String play(int n) throws Exception {
        return awaitOnMain(4, n).getString("EventData");
    }


    /**
     * Builds a new view for the position rather than using the one on screen.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(row(view, position), position, view.getAdapter().getItemId(position));
        // Lets the click's handlers run.
        AppHost.pump(100);
    }

    /**
     * Reads CircleImageView's private rotation field by reflection; a non-null animator counts as
     * turning.
     */
    private boolean coverTurned() throws Exception {
        java.lang.reflect.Field f = com.belrivia.view.CircleImageView.class.getDeclaredField("rotation");
        f.setAccessible(true);
        android.animation.ObjectAnimator rotation = (android.animation.ObjectAnimator) f.get(music.findViewById(R.id.music_develop_info_image_rotat));
        return rotation != null;
    }

    private String text(int id) {
        return ((TextView) music.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, taken from Robolectric's shadow, so
     * it can be compared with R.drawable and R.mipmap ids.
     */
    private int image(int id) {
        return shadowOf(((ImageView) music.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
