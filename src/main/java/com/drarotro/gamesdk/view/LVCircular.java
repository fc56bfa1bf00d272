/*
 * A spinning loading indicator: a faint white ring with a 100-degree orange arc drawn over it, and
 * a repeating ValueAnimator turns the arc's start angle once per second. onMeasure fixes the
 * drawing square to the smaller of the measured width and height. onDraw reads that size, the
 * fixed 5-pixel inset and the current angle. startAnim always stops any previous animator before
 * creating a new one, so only one animator at a time updates the angle.
 */
package com.drarotro.gamesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LVCircular extends View {

    private Paint paint;
    private float size = 0;  //圆的外切圆大小
    private float inset = 0; //内园和外圆的间距，用于调节圆环宽度

    //旋转动画属性
    private float angle = 0;
    RectF arcRect = new RectF();
    /**
     * Holds the most recent animator, which stopAnim uses to halt the rotation; it stays set after
     * stopping.
     */
    private ValueAnimator animator;

    public LVCircular(Context context){
        this(context, null);
    }


    public LVCircular(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 定义并启动 ValueAnimator
     */
    private ValueAnimator startValueAnimator(float start, float end, long dur) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(dur);
        animator.setInterpolator(new LinearInterpolator());
        // INFINITE with RESTART wraps the value from 1 back to 0 again and again until stopAnim
        // sets the repeat count to zero and cancels.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // With 0 to 1 over 1000 ms and a linear interpolator, at 250 ms the value is 0.25
                // and the angle is 90, so the arc covers 90 to 190 degrees.
                angle = 360 * value;
                // invalidate schedules onDraw, so each frame is drawn with the new angle.
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        if(!animator.isRunning()){
            animator.start();
        }
        return animator;
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#fd8619"));
        // A stroke of 8 straddles its path by 4 px on each side, so with the 5 px inset the ring
        // stays inside the view bounds.
        paint.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制内圆
        paint.setColor(Color.argb(100, 255, 255 ,255));
        // Example: a 100 by 100 view gives centre (50, 50) and radius 45.
        canvas.drawCircle(size / 2, size / 2, size / 2 - inset, paint);

        //绘制外圆圆环
        paint.setColor(Color.parseColor("#fd8619"));
        // The same square inset by 5 on each side, e.g. (5, 5, 95, 95) for size 100, so the arc
        // lies on the track circle.
        arcRect = new RectF( inset, inset, size - inset, size - inset);
        // useCenter false draws an open arc rather than a pie wedge; the sweep is always 100
        // degrees from the current angle.
        canvas.drawArc(arcRect, angle, 100, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taking the smaller side keeps the circle round; a 200 by 120 view gives size 120, drawn
        // in the top-left 120 square.
        size = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth();
        inset = 5;
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        stopAnim();
        startValueAnimator(0, 1 , 1000);
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        if(animator != null) {
            clearAnimation();
            // The repeat count is set to 0 first, so the infinite repetition stops along with
            // cancel and end.
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
        }
    }
}
