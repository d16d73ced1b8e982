package com.belrivia.yar_ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belrivia.service.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsHomeTabAndStartsBackgroundService() {
        ActivityController<ShowInfoActivity> controller = Robolectric.buildActivity(ShowInfoActivity.class).setup();
        ShowInfoActivity activity = controller.get();
        assertTrue(activity.mUrineCheckFragment.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_humidity).getVisibility());
        // The intent is only read from the activity's shadow. The service is not created here,
        // unlike AppHost.launch, which runs it.
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
    }
}
