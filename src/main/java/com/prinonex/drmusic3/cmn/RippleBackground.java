package com.prinonex.drmusic3.cmn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the main screen. While started, circles spread out from the centre behind the children
 * in the colour last given to changeRippleView.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleColor = Color.parseColor("#d86203"); // music mode
    private boolean animationRunning = false;
    private long startTime;

    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRippleAnimation() {
        if (!animationRunning) {
            animationRunning = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopRippleAnimation() {
        animationRunning = false;
        invalidate();
    }

    public void changeRippleView(int color) {
        rippleColor = color;
        invalidate();
    }

    public boolean isRippleAnimationRunning() { return animationRunning; }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animationRunning) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float maxRadius = Math.min(cx, cy);
            float phase = (float) ((SystemClock.uptimeMillis() - startTime) % RIPPLE_DURATION) / RIPPLE_DURATION;
            // the circles are spaced evenly along one cycle; each grows and fades out
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                float f = (phase + (float) i / RIPPLE_COUNT) % 1f;
                paint.setColor(rippleColor);
                paint.setAlpha((int) (Color.alpha(rippleColor) * (1f - f)));
                canvas.drawCircle(cx, cy, maxRadius * f, paint);
            }
            // keeps drawing frames until stopped; nothing is drawn while detached
            postInvalidateOnAnimation();
        }
        super.dispatchDraw(canvas);
    }
}
