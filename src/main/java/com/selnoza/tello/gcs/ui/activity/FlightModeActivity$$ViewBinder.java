/*
 * Binds a FlightModeActivity's views by id: bind finds the back button and the mode list in source
 * and stores them in the target's fields, and it routes back-button clicks to flightmodeBack.
 * unbind sets both fields back to null.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;

public class FlightModeActivity$$ViewBinder<T extends FlightModeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the layout has no view with this
        // id, so a renamed id shows up as soon as the screen opens.
        view = finder.findRequiredView(source, R.id.flightmode_back, "field 'flghtmodeBack' and method 'flightmodeBack'");
        target.flghtmodeBack = finder.castView(view, R.id.flightmode_back, "field 'flghtmodeBack'");
        // The listener is attached to the button view itself, so it stays attached after unbind
        // clears the fields.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.flightmodeBack();
            }
        });
        view = finder.findRequiredView(source, R.id.flight_recyclerview, "field 'flightRecyclerView'");
        target.flightRecyclerView = finder.castView(view, R.id.flight_recyclerview, "field 'flightRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.flghtmodeBack = null;
        target.flightRecyclerView = null;
    }
}
