package com.belrivia.headimage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The head-photo screens that are open.
 */
public class CloseActivityClass {
    /**
     * A plain ArrayList, with no locking of its own.
     */
    public static List<Activity> activityList = new ArrayList<>();
}
