/*
 * Draws a circular progress ring whose filled arc shows a fraction of a maximum value, and
 * animates changes to that fraction. Layout attributes set the stroke widths, background color,
 * anti-aliasing and starting progress. onSizeChanged works out the radius, centre, bounding
 * rectangle and gradient shader, and onDraw relies on all of them, so drawing needs a size pass
 * first. setProgress turns a value into a fraction and animates mPercent toward it; each frame
 * calls invalidate, and onDraw paints the unfilled part with the background paint and the filled
 * part with the gradient paint.
 */
package com.tencent.grobot.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.grobot.R;

public class CircleProgressBar extends View {
    private float progressWith;
    private float bgArcWith;
    private Paint progressPaint;
    private Paint bgArcPaint;
    private int bgArcColor;
    private SweepGradient gradient;
    private Point centerPoint;
    private RectF rectF;
    private float radius;
    private float sweepAngle = 360;
    private float startAngle = -90;
    private boolean antiAlias;
    private int[] mGradientColors = {0xfff9e300, 0xffeaa800, 0xfff9e300};
    private ValueAnimator valueAnimator;
    /**
     * The filled share of the ring, from 0 to 1. parseAttr, the animator, and reset write it;
     * onDraw reads it.
     */
    private float mPercent = 0f;
    private long mAnimTime = 1200;

    private static final int DEFAULT_SIZE = 150;


    private float maxValue;
    private float minValue;
    private float progress;


    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttr(context, attrs);
        initPaint();
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        antiAlias = mTypedArray.getBoolean(R.styleable.CircleProgressBar_antiAlias, true);
        maxValue = mTypedArray.getFloat(R.styleable.CircleProgressBar_maxValue, 100f);
        minValue = mTypedArray.getFloat(R.styleable.CircleProgressBar_minValue, 0f);
        progress = mTypedArray.getFloat(R.styleable.CircleProgressBar_progress, 0f);
        progressWith = mTypedArray.getDimension(R.styleable.CircleProgressBar_progressWidth, 2);
        bgArcColor = mTypedArray.getColor(R.styleable.CircleProgressBar_bgArcColor, 0);
        bgArcWith = mTypedArray.getDimension(R.styleable.CircleProgressBar_bgArcWidth, 2);

        mTypedArray.recycle();

        // A value above maxValue is clamped here, just as setProgress clamps it, and shown at once.
        if (progress > maxValue) {
            progress = maxValue;
        }
        // For example, progress 30 with maxValue 100 gives 0.3, which onDraw draws as 108 degrees.
        mPercent = progress / maxValue;
    }

    private void initPaint() {
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(progressWith);
        progressPaint.setAntiAlias(antiAlias);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        bgArcPaint = new Paint();
        bgArcPaint.setColor(bgArcColor);
        bgArcPaint.setStrokeWidth(bgArcWith);
        bgArcPaint.setAntiAlias(antiAlias);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);
        bgArcPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each dimension is measured on its own, so the view need not be square; onSizeChanged
        // fits the ring to the smaller side.
        setMeasuredDimension(getMeasure(widthMeasureSpec, DEFAULT_SIZE),
                getMeasure(heightMeasureSpec, DEFAULT_SIZE));
    }

    /**
     * UNSPECIFIED keeps the default of 150 px. AT_MOST caps it, so a limit of 100 gives 100 and a
     * limit of 400 gives 150. EXACTLY takes the given size.
     */
    private int getMeasure(int measureSpec, int defaultSize) {

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int result = defaultSize;

        if (mode == MeasureSpec.EXACTLY) {
            // 具体的值
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            // 未指定大小，有个最大值
            result = Math.min(size, defaultSize);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float strokeSize = Math.max(progressWith, bgArcWith);
        // 控件宽高减去内边距和线宽，取较小值的一半作为半径
        int preWidth = w - getPaddingLeft() - getPaddingRight();
        int preHeight = h - getPaddingTop() - getPaddingBottom();

        // The stroke width is truncated to an int before doubling. For example, a 200×200 view
        // with no padding and a stroke of 10 gives (200 − 20) / 2 = 90.
        radius = (Math.min(preWidth - ((int) strokeSize * 2), preHeight - ((int) strokeSize * 2)) / 2.0f);

        centerPoint = new Point(w / 2, h / 2);
        rectF = new RectF();
        // The rectangle extends half a stroke beyond the radius. With the numbers above, it spans
        // 5 to 195 around centre 100, and a 10-wide stroke centred on that edge reaches 0 to 200.
        rectF.left = centerPoint.x - radius - strokeSize / 2;
        rectF.top = centerPoint.y - radius - strokeSize / 2;
        rectF.right = centerPoint.x + radius + strokeSize / 2;
        rectF.bottom = centerPoint.y + radius + strokeSize / 2;

        updatePaintColor();
    }

    private void updatePaintColor() {
        // With null positions, the gradient colors are spread evenly around the centre. It must be
        // rebuilt whenever the centre moves, which is why onSizeChanged calls this.
        gradient = new SweepGradient(centerPoint.x, centerPoint.y, mGradientColors, null);
        progressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // This is an angle in degrees, not a fraction. For example, mPercent 0.3 gives 108.
        float percent = sweepAngle * mPercent;
        // The −90 rotation turns angle 0 from the right-hand side to the top, so both arcs are
        // measured from twelve o'clock.
        canvas.rotate(startAngle, centerPoint.x, centerPoint.y);
        // The background covers from the end of the fill to the full circle plus 2 degrees. For
        // example, 108 gives a sweep of 254, ending at 362.
        canvas.drawArc(rectF, percent, sweepAngle - percent + 2, false, bgArcPaint);
        // The filled arc starts 2 degrees past the top and sweeps the filled angle. For example,
        // 108 covers 2 to 110.
        canvas.drawArc(rectF, 2, percent, false, progressPaint);
        canvas.restore();
    }

    public void setProgress(float p) {
        if (p > maxValue) {
            p = maxValue;
        }
        // The animation starts from the current fill, even if an earlier animation is partway
        // through. For example, going from 0.3 to 50 / 100 = 0.5 takes 1200 ms.
        startAnimator(mPercent, p / maxValue, mAnimTime);
    }

    private void startAnimator(float start, float end, long animTime) {
        // An earlier animation still running would keep overwriting the fill.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(animTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the interpolated fraction and requests a redraw, so onDraw
                // follows the animation.
                mPercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        valueAnimator.start();
    }

    public void setMaxValue(float value) {
        // Only later setProgress calls use the new maximum; the current fill is not recomputed.
        maxValue = value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMinValue(float minValue) {
        // Negative values are stored as 0.
        this.minValue = minValue < 0 ? 0 : minValue;
    }


    /**
     * Jumps straight to an empty ring with no animation, cancelling the running animator.
     */
    public void reset() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        mPercent = 0f;
        invalidate();
    }

}
