package com.calratra.ambitpro;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Menu button of the drawer screens: three bars (Hamburger) or a cross (Close).
 * The bars turn into the cross and back, animated or at once.
 */
public class HamburgerButton extends View {

    public enum HamburgerState {
        Hamburger, Close
    }

    private static final int DEFAULT_SIZE_DP = 48;
    private static final long ANIMATION_DURATION = 250;

    private HamburgerState state = HamburgerState.Hamburger;
    // 0 draws the three bars, 1 draws the cross; values between are drawn on the way
    private float progress = 0f;
    private ValueAnimator animator;
    private Paint paint;

    public HamburgerButton(Context context) {
        super(context);
        init();
    }

    public HamburgerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#333333"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public HamburgerState getState() {
        return state;
    }

    public void swichToState(HamburgerState newState, boolean animate) {
        state = newState;
        float target = newState == HamburgerState.Close ? 1f : 0f;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (animate && progress != target) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height) * 0.6f;

        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float left = cx - side / 2;
        float right = cx + side / 2;
        float top = cy - side / 2;
        float bottom = cy + side / 2;

        // bars at a sixth, half and five sixths of the square
        float barTop = cy - side / 3;
        float barBottom = cy + side / 3;

        // top bar turns into the line from top-left to bottom-right
        canvas.drawLine(left, lerp(barTop, top), right, lerp(barTop, bottom), paint);

        // middle bar fades out
        if (progress < 1f) {
            int alpha = paint.getAlpha();
            paint.setAlpha((int) (alpha * (1f - progress)));
            canvas.drawLine(left, cy, right, cy, paint);
            paint.setAlpha(alpha);
        }

        // bottom bar turns into the line from bottom-left to top-right
        canvas.drawLine(left, lerp(barBottom, bottom), right, lerp(barBottom, top), paint);
    }

    private float lerp(float from, float to) {
        return from + (to - from) * progress;
    }
}
