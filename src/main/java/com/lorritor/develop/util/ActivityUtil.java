package com.lorritor.develop.util;

import android.content.Intent;

import com.lorritor.develop.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.util </p>
 * <p><b>Classname:</b> ActivityUtil </p>
 * <p><b>Description:</b> Keeps the open activities (BaseActivity adds and removes itself) and
 * starts and finishes screens. </p>
 */
public class ActivityUtil {

    private static ActivityUtil instance;
    /** Open activities, the most recently created last. */
    private final List<BaseActivity> activities = new ArrayList<>();

    private ActivityUtil() {
    }

    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /** Starts the intent; the caller stays open. */
    public void start(BaseActivity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public void startResult(BaseActivity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** The activity added last, or null when none is open. */
    public BaseActivity getActivityTop() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every open activity but the given one. */
    public void removeAllActivityExcept(BaseActivity activity) {
        for (BaseActivity a : new ArrayList<>(activities)) {
            if (a != activity) {
                a.finish();
            }
        }
    }

    /** Starts the intent, then finishes every activity that was open, the caller too. */
    public void removeAllAndStartIntent(BaseActivity activity, Intent intent) {
        List<BaseActivity> open = new ArrayList<>(activities);
        activity.startActivity(intent);
        for (BaseActivity a : open) {
            a.finish();
        }
    }

    public void exit(BaseActivity activity) {
        activity.finish();
    }

    /** Finishes every open activity. */
    public void exitApplication() {
        for (BaseActivity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }
}
