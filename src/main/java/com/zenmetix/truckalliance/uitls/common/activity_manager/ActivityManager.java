package com.zenmetix.truckalliance.uitls.common.activity_manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities; BaseActivity adds each in onCreate and removes it in onDestroy.
 */
public class ActivityManager {
    /**
     * The list is static and unsynchronized, so it is only changed from the lifecycle callbacks.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity; one started just before this call is not created yet and
     * stays.
     */
    public static void finishAll() {
        // A copy is walked so that removals during the loop cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
