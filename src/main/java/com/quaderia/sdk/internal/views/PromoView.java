/*
 * Hooks two View callbacks so a shared map entry keyed by stateKey follows the activity's
 * lifecycle. The view is GONE, so it takes no space and draws nothing, but it still receives these
 * callbacks.
 */
package com.quaderia.sdk.internal.views;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import com.quaderia.sdk.internal.SdkManager;

/**
 * An empty view the dock adds to the host activity's content, so that it hears the activity save
 * its state. While the activity is being recreated it stores false under stateKey in the dock
 * manager's impressionCounts: the new instance then shows the cached promotion as it was, without a
 * refresh and without a new shown time. When the activity really goes away the entry is dropped.
 */
public final class PromoView extends View {

    private final Activity activity;
    private final String stateKey;

    public PromoView(Context context, Activity activity, String stateKey) {
        super(context);
        this.activity = activity;
        this.stateKey = stateKey;
        setVisibility(View.GONE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // isChangingConfigurations separates a recreation, such as a rotation, from the activity
        // finishing.
        if (activity.isChangingConfigurations()) {
            SdkManager.getActivityStates().impressionCounts.put(stateKey, Boolean.FALSE);
        }
        return super.onSaveInstanceState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The same check on detach: after a recreation, the entry written during save must survive
        // for the new instance, so it is removed only in the other case.
        if (!activity.isChangingConfigurations()) {
            SdkManager.getActivityStates().impressionCounts.remove(stateKey);
        }
    }
}
