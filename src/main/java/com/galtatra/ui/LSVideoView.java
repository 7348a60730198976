package com.galtatra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space it is given instead of keeping the video's aspect ratio.
 */
public class LSVideoView extends VideoView {

    public LSVideoView(Context context) {
        super(context);
    }

    public LSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
