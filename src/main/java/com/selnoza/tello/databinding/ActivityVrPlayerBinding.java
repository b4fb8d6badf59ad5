/*
 * Data binding for the VR player layout: the constructor maps the layout's views into fields, and
 * a long of dirty flags records what must be rebound. setActivity ORs in 1, invalidateAll sets 2,
 * and executeBindings clears the flags under the lock, then attaches the single click listener to
 * the image view when 2 was set. Clicks return through _internalCallbackOnClick, which forwards to
 * the bound activity if one is set.
 */
package com.selnoza.tello.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnoza.tello.BR;
import com.selnoza.tello.R;
import com.selnoza.tello.common.vr360.VRPlayerActivity;
import com.selnoza.tello.common.vr360.VRPlayerView;

public class ActivityVrPlayerBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array: player to 2, title bar to 3; slots 0 and 1 are
     * filled from layout tags instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final FrameLayout mboundView0;
    private final ImageView mboundView1;
    private VRPlayerActivity mActivity;
    private long mDirtyFlags;
    private final View.OnClickListener mCallback1;
    public final RelativeLayout mediacontrollerTitle;
    public final VRPlayerView player;

    static {
        sViewsWithIds.put(R.id.player, 2);
        sViewsWithIds.put(R.id.mediacontroller_title, 3);
    }

    public ActivityVrPlayerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts with every bit set, until invalidateAll overwrites it with the single bit 2.
        mDirtyFlags = -1;
        // Four slots: root, image, player and title bar.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mediacontrollerTitle = (RelativeLayout) bindings[3];
        this.player = (VRPlayerView) bindings[2];
        setRootTag(root);
        // Source id 1 tags this listener; _internalCallbackOnClick ignores the id since it is the
        // only one.
        this.mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, so a pending 1 from setActivity is replaced; the next
            // pass still installs the click listener.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setActivity(VRPlayerActivity activity) {
        this.mActivity = activity;
        synchronized (this) {
            // ORed in so an earlier 2 survives, e.g. 2 | 1 = 3, and the next pass still installs
            // the listener.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false to report that it was not applied.
        if (variableId == BR.activity) {
            setActivity((VRPlayerActivity) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout observes no fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Copied and cleared under the lock, so a change arriving during this pass schedules
            // another rebind rather than being lost.
            this.mDirtyFlags = 0;
        }
        VRPlayerActivity activity = this.mActivity;
        // Only 2 causes work; a pass after setActivity alone (flags 1) changes no view, because
        // the listener reads the activity at click time.
        if ((dirtyFlags & 2) != 0) {
            this.mboundView1.setOnClickListener(this.mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        VRPlayerActivity activity = this.mActivity;
        // With no activity set, clicks are ignored.
        boolean activityJavaLangObjectNull = activity != null;
        if (activityJavaLangObjectNull) {
            activity.d();
        }
    }

    public static ActivityVrPlayerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view without this layout's tag makes bind throw a RuntimeException naming the tag it
        // found.
        if ("layout/activity_vr_player_0".equals(view.getTag())) {
            return new ActivityVrPlayerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
