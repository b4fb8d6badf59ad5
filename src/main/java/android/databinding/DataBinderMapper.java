package android.databinding;

import android.view.View;

import com.selnoza.tello.BR;
import com.selnoza.tello.R;
import com.selnoza.tello.databinding.ActivityVrPlayerBinding;

/**
 * Written as the data-binding compiler would generate it for this app: DataBindingUtil asks it
 * for the binding class of a layout. activity_vr_player is the app's only binding layout.
 */
class DataBinderMapper {

    // the app's minSdkVersion, which ViewDataBinding reads
    static final int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_vr_player) {
            return ActivityVrPlayerBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/activity_vr_player_0".equals(tag) ? R.layout.activity_vr_player : 0;
    }

    String convertBrIdToString(int id) {
        return id == BR.activity ? "activity" : id == BR._all ? "_all" : null;
    }
}
