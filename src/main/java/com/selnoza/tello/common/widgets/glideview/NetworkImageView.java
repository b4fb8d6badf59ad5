package com.selnoza.tello.common.widgets.glideview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that loads a local path or url through Glide, showing the placeholder meanwhile.
 */
public class NetworkImageView extends ImageView {
    private int placeholder;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaceholder(int resId) {
        placeholder = resId;
    }

    public void setDefaultImage(int resId, ScaleType scaleType) {
        placeholder = resId;
        setScaleType(scaleType);
    }

    /**
     * A null path leaves the placeholder showing.
     */
    public void loadImage(String path) {
        Glide.with(getContext()).load(path).placeholder(placeholder).into(this);
    }

    public void setImageUrl(String url) {
        loadImage(url);
    }
}
