/*
 * Checks the DIY grid on the connected main screen through the messages the device receives.
 * EventType 200 carries the mix, with tile names in EventData1 and volumes in EventData2, and
 * EventType 5 is what the device gets when nothing is marked. The tests drive the grid through tap
 * and read it back through row, which builds a fresh view from the adapter. They also check the
 * limit of five tiles and how player-status reports from the device do or do not bring the mix
 * back.
 */
package com.belrivia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.belrivia.host.AppHost;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The DIY tab: marking tiles, their volumes, and the mix the device plays. */
public class DiyJobTest extends AppTestBase {
    private ShowInfoActivity activity;
    /**
     * Set by openDiy, and read by tap and row.
     */
    private GridView grid;

    @Test
    public void markedTilesWithTheirVolumesReachTheDevice() throws Exception {
        openDiy();
        // A tile's name is diy followed by its position plus 1, so positions 2 and 9 give diy3 and
        // diy10.
        tap(2);
        tap(9);
        assertEquals(View.VISIBLE, row(9).findViewById(R.id.diy_layrel_seekbar).getVisibility());
        assertEquals(View.GONE, row(3).findViewById(R.id.diy_layrel_seekbar).getVisibility());
        // A fresh tile's bar shows 6, and the device gets the progress plus 1, which gives the 7s
        // below and 4 after progress 3.
        assertEquals(6, ((SeekBar) row(9).findViewById(R.id.diy_seekbar_volue)).getProgress());
        JSONObject mix = awaitOnMain(200, 0);
        assertEquals("[\"diy3\",\"diy10\"]", mix.getJSONArray("EventData1").toString());
        assertEquals("[7,7]", mix.getJSONArray("EventData2").toString());

        SeekBar volume = row(9).findViewById(R.id.diy_seekbar_volue);
        volume.setProgress(3);
        // setProgress alone does not end a touch, so the listener's onStopTrackingTouch is called
        // directly. The new volume is sent on that call.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals("[7,4]", awaitOnMain(200, 1).getJSONArray("EventData2").toString());

        // The device's stop (not after a pause) brings the mix back after 3.5 s.
        hosts.device.sendPlayerStatus(0);
        // After 3 s no new mix has arrived yet, and it comes only on the longer wait.
        AppHost.pump(3000);
        assertNull(hosts.device.await(200, 2, 10));
        assertEquals("[7,4]", awaitOnMain(200, 2).getJSONArray("EventData2").toString());
    }

    @Test
    public void atMostFiveTilesStopAfterPauseStaysAndLeavingUnmarks() throws Exception {
        openDiy();
        // The sixth tap is refused with a toast, leaving tile 5 unmarked and the device with the
        // first five tiles.
        for (int p = 0; p < 6; p++) {
            tap(p);
        }
        assertEquals(activity.getString(R.string.tip_more_five_diy), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(5).findViewById(R.id.diy_layrel_seekbar).getVisibility());
        assertEquals("[\"diy1\",\"diy2\",\"diy3\",\"diy4\",\"diy5\"]", awaitOnMain(200, 0).getJSONArray("EventData1").toString());

        hosts.device.sendPlayerStatus(2);
        hosts.device.sendPlayerStatus(0);
        // Even 4.5 s after a stop that follows a pause, no mix is resent.
        AppHost.pump(4500);
        assertNull("a stop after a pause is left alone", hosts.device.await(200, 1, 10));

        // Unmarking all five tiles sends the stop message instead of an empty mix.
        for (int p = 0; p < 5; p++) {
            tap(p);
        }
        assertNotNull("nothing marked: stop", awaitOnMain(5, 0));
        assertNull(hosts.device.await(200, 1, 10));

        tap(7);
        awaitOnMain(200, 1);
        // Selecting tab 3 again leaves the grid, and a second stop is sent while tile 7 is still
        // marked.
        activity.setTabSelection(3);
        assertNotNull(awaitOnMain(5, 1));
        // After tab 6 is selected, tile 7 shows no volume bar and the static isDIYMusic flag is
        // false.
        activity.setTabSelection(6);
        assertEquals(View.GONE, row(7).findViewById(R.id.diy_layrel_seekbar).getVisibility());
        assertTrue(!ShowInfoActivity.isDIYMusic);
    }

    private void openDiy() throws Exception {
        activity = launchConnected();
        activity.setTabSelection(3);
        activity.findViewById(R.id.img_btn_diy).performClick();
        grid = activity.findViewById(R.id.diy_grid);
        assertTrue(grid.isShown());
        // The grid holds 51 tiles.
        assertEquals(51, grid.getAdapter().getCount());
    }

    private void tap(int position) {
        // The position doubles as the item id. The 50 ms pump lets the click's handling and any
        // sending run.
        grid.performItemClick(row(position), position, position);
        AppHost.pump(50);
    }

    private View row(int position) {
        // A view built fresh each time reflects the adapter's current marks rather than a view
        // already on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

}
