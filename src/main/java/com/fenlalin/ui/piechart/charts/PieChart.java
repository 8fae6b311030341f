package com.fenlalin.ui.piechart.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenlalin.ui.piechart.animation.Easing;
import com.fenlalin.ui.piechart.components.Description;
import com.fenlalin.ui.piechart.components.Legend;
import com.fenlalin.ui.piechart.data.PieData;
import com.fenlalin.ui.piechart.data.PieDataSet;
import com.fenlalin.ui.piechart.data.PieEntry;
import com.fenlalin.ui.piechart.highlight.Highlight;
import com.fenlalin.ui.piechart.listener.OnChartValueSelectedListener;
import com.fenlalin.ui.piechart.utils.MPPointF;
import com.fenlalin.ui.piechart.utils.ViewPortHandler;

/**
 * A pie (or, with the hole, a ring) of the slices of one PieDataSet. Each slice takes its share
 * of the full turn in its data set colour, starting at the rotation angle (degrees clockwise
 * from three o'clock) and going clockwise.
 *
 * A tap on a slice is reported to the OnChartValueSelectedListener, a tap beside the slices as
 * nothing selected. While rotation is enabled, dragging turns the chart and it keeps turning
 * after the finger lifts, slowed by the drag deceleration friction.
 */
public class PieChart extends View {

    PieData mData;
    ViewPortHandler mViewPortHandler = new ViewPortHandler();
    Legend mLegend = new Legend();
    Description mDescription = new Description();
    OnChartValueSelectedListener mSelectionListener;

    boolean mUsePercentValues = false;
    /**
     * Extra space around the chart in dp: left, top, right, bottom.
     */
    float[] mExtraOffsets = new float[]{0f, 0f, 0f, 0f};
    float mDragDecelerationFrictionCoef = 0.9f;
    boolean mDrawHole = true;
    int mHoleColor = Color.WHITE;
    boolean mDrawEntryLabels = true;
    int mTransparentCircleColor = Color.WHITE;
    int mTransparentCircleAlpha = 100;
    /**
     * The hole and the transparent circle radii in percent of the chart's radius.
     */
    float mHoleRadiusPercent = 50f;
    float mTransparentCircleRadiusPercent = 55f;
    /**
     * The chart has no centre text of its own; the flag only records the callers' choice.
     */
    boolean mDrawCenterText = true;
    float mRotationAngle = 270f;
    boolean mRotationEnabled = true;
    boolean mHighlightPerTapEnabled = true;

    /**
     * Index of the highlighted slice, or -1.
     */
    int mHighlighted = -1;
    /**
     * 0 to 1: how much of each slice is drawn while an animation runs.
     */
    float mPhase = 1f;

    Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mEntryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF mOval = new RectF();

    float mDensity;
    float mTouchSlop;
    float mDownX, mDownY, mLastX, mLastY;
    long mLastMoveTime;
    boolean mMoved;
    /**
     * Degrees per millisecond of the last drag step, carried on by the fling.
     */
    float mAngularVelocity;

    public PieChart(Context context) {
        super(context);
        init(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint.setStyle(Paint.Style.STROKE);

        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(12f * mDensity);
        mEntryLabelPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelPaint.setTextSize(12f * mDensity);
        mEntryLabelPaint.setColor(Color.WHITE);
        mLegendPaint.setTextSize(11f * mDensity);
        mLegendPaint.setColor(Color.BLACK);
    }

    //region settings

    /**
     * Writes each value on its slice as a percentage of the total instead of as it is.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Space in dp kept free around the chart, besides the view's padding.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets = new float[]{left, top, right, bottom};
    }

    /**
     * How much of its speed a turning chart keeps from one frame to the next after a drag: 0
     * stops it at once, values towards 1 let it run on longer.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        if (coef < 0f) {
            coef = 0f;
        }
        if (coef >= 1f) {
            coef = 0.999f;
        }
        mDragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /**
     * 0 to 255.
     */
    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /**
     * In percent of the chart's radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /**
     * In percent of the chart's radius. The half-transparent band is drawn between the hole and
     * this radius, so a radius not larger than the hole's shows none.
     */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Whether a tapped slice is also drawn highlighted (pushed out by the data set's selection
     * shift). The listener hears of taps either way.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelPaint.setColor(color);
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mEntryLabelPaint.setTypeface(typeface);
    }

    /**
     * In pixels.
     */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelPaint.setTextSize(size);
    }

    public void setData(PieData data) {
        mData = data;
        mHighlighted = -1;
        invalidate();
    }

    /**
     * Highlights the slice of the first highlight given; null or an empty array clears the
     * highlight.
     */
    public void highlightValues(Highlight[] highs) {
        if (highs == null || highs.length == 0) {
            mHighlighted = -1;
        } else {
            mHighlighted = highs[0].getIndex();
        }
        invalidate();
    }

    /**
     * Lets the slices grow from nothing to their full size over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunction(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
    //endregion

    //region measures

    float legendHeight() {
        return mLegend.isEnabled() ? mLegendPaint.getTextSize() * 2f : 0f;
    }

    void calculateOffsets() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(
                getPaddingLeft() + mExtraOffsets[0] * mDensity,
                getPaddingTop() + mExtraOffsets[1] * mDensity,
                getPaddingRight() + mExtraOffsets[2] * mDensity,
                getPaddingBottom() + mExtraOffsets[3] * mDensity + legendHeight());
    }

    float selectionShift() {
        return mData == null || mData.getDataSet() == null ? 0f : mData.getDataSet().getSelectionShift();
    }

    /**
     * The outer radius of a slice that is not highlighted; room is left for the highlighted one.
     */
    float radius() {
        RectF content = mViewPortHandler.getContentRect();
        return Math.max(0f, Math.min(content.width(), content.height()) / 2f - selectionShift());
    }

    float holeRadius() {
        return mDrawHole ? radius() * mHoleRadiusPercent / 100f : 0f;
    }

    /**
     * The angle each slice spans at the current animation phase.
     */
    float[] sliceAngles(PieDataSet set) {
        float[] angles = new float[set.getEntryCount()];
        float sum = set.getYValueSum();
        for (int i = 0; i < angles.length; i++) {
            angles[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f * mPhase;
        }
        return angles;
    }
    //endregion

    //region drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateOffsets();
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        MPPointF center = mViewPortHandler.getContentCenter();
        float radius = radius();
        float holeRadius = holeRadius();
        float[] angles = sliceAngles(set);

        int visibleSlices = 0;
        for (float a : angles) {
            if (a > 0f) {
                visibleSlices++;
            }
        }
        // The gap between slices, as an angle on the outer edge; a lone slice has no neighbour.
        float spaceAngle = visibleSlices > 1 && radius > 0f ? (float) Math.toDegrees(set.getSliceSpace() / radius) : 0f;

        float angle = mRotationAngle;
        for (int i = 0; i < angles.length; i++) {
            float sweep = angles[i] - spaceAngle;
            if (sweep > 0f) {
                float outer = i == mHighlighted ? radius + set.getSelectionShift() : radius;
                mSlicePaint.setColor(set.getColor(i));
                if (mDrawHole) {
                    // A stroke as wide as the ring draws the slice's part of it.
                    float mid = (outer + holeRadius) / 2f;
                    mSlicePaint.setStyle(Paint.Style.STROKE);
                    mSlicePaint.setStrokeWidth(outer - holeRadius);
                    mOval.set(center.x - mid, center.y - mid, center.x + mid, center.y + mid);
                    canvas.drawArc(mOval, angle + spaceAngle / 2f, sweep, false, mSlicePaint);
                } else {
                    mSlicePaint.setStyle(Paint.Style.FILL);
                    mOval.set(center.x - outer, center.y - outer, center.x + outer, center.y + outer);
                    canvas.drawArc(mOval, angle + spaceAngle / 2f, sweep, true, mSlicePaint);
                }
            }
            angle += angles[i];
        }

        if (mDrawHole) {
            drawHole(canvas, center, radius, holeRadius);
        }
        drawValuesAndLabels(canvas, set, angles, center, radius, holeRadius);
        if (mLegend.isEnabled()) {
            drawLegend(canvas, set);
        }
    }

    void drawHole(Canvas canvas, MPPointF center, float radius, float holeRadius) {
        mHolePaint.setColor(mHoleColor);
        canvas.drawCircle(center.x, center.y, holeRadius, mHolePaint);

        float circleRadius = radius * mTransparentCircleRadiusPercent / 100f;
        if (circleRadius > holeRadius) {
            mTransparentCirclePaint.setColor(mTransparentCircleColor);
            mTransparentCirclePaint.setAlpha(mTransparentCircleAlpha);
            mTransparentCirclePaint.setStrokeWidth(circleRadius - holeRadius);
            canvas.drawCircle(center.x, center.y, (circleRadius + holeRadius) / 2f, mTransparentCirclePaint);
        }
    }

    /**
     * Writes the value (and, when enabled, the label) of each slice in the middle of the slice,
     * and draws the slice's icon there, moved by the icons offset.
     */
    void drawValuesAndLabels(Canvas canvas, PieDataSet set, float[] angles, MPPointF center, float radius, float holeRadius) {
        mValuePaint.setColor(mData.getValueTextColor());
        boolean drawValues = Color.alpha(mData.getValueTextColor()) > 0;
        float sum = set.getYValueSum();
        float textRadius = mDrawHole ? (radius + holeRadius) / 2f : radius * 0.7f;

        float angle = mRotationAngle;
        for (int i = 0; i < angles.length; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            if (angles[i] > 0f) {
                double middle = Math.toRadians(angle + angles[i] / 2f);
                float x = center.x + (float) (textRadius * Math.cos(middle));
                float y = center.y + (float) (textRadius * Math.sin(middle));

                if (drawValues) {
                    String text = mUsePercentValues
                            ? String.format("%.1f %%", entry.getY() / sum * 100f)
                            : String.format("%.1f", entry.getY());
                    canvas.drawText(text, x, y, mValuePaint);
                }
                if (mDrawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y + mEntryLabelPaint.getTextSize(), mEntryLabelPaint);
                }
                Drawable icon = entry.getIcon();
                if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                    int left = (int) (x + set.getIconsOffset().x - icon.getIntrinsicWidth() / 2f);
                    int top = (int) (y + set.getIconsOffset().y - icon.getIntrinsicHeight() / 2f);
                    icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
                    icon.draw(canvas);
                }
            }
            angle += angles[i];
        }
    }

    void drawLegend(Canvas canvas, PieDataSet set) {
        float textSize = mLegendPaint.getTextSize();
        float baseline = getHeight() - getPaddingBottom() - textSize / 2f;
        float x = getPaddingLeft() + textSize / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            mSlicePaint.setStyle(Paint.Style.FILL);
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - textSize * 0.8f, x + textSize * 0.8f, baseline, mSlicePaint);
            x += textSize * 1.2f;
            if (label != null) {
                canvas.drawText(label, x, baseline, mLegendPaint);
                x += mLegendPaint.measureText(label);
            }
            x += textSize;
        }
    }
    //endregion

    //region touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mFling);
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mLastMoveTime = event.getEventTime();
                mMoved = false;
                mAngularVelocity = 0f;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved && mRotationEnabled) {
                    float delta = angleAt(x, y) - angleAt(mLastX, mLastY);
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    long dt = Math.max(1, event.getEventTime() - mLastMoveTime);
                    mAngularVelocity = delta / dt;
                    mLastMoveTime = event.getEventTime();
                    mRotationAngle += delta;
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                mAngularVelocity *= (float) Math.pow(mDragDecelerationFrictionCoef,
                        (event.getEventTime() - mLastMoveTime) / 16f);
                if (!mMoved) {
                    performClick();
                    tapAt(x, y);
                } else if (mRotationEnabled && mAngularVelocity != 0f) {
                    postOnAnimation(mFling);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Turns the chart on after a drag at the last drag speed, losing speed frame by frame.
     */
    final Runnable mFling = new Runnable() {
        @Override
        public void run() {
            mAngularVelocity *= mDragDecelerationFrictionCoef;
            if (Math.abs(mAngularVelocity) < 0.001f) {
                mAngularVelocity = 0f;
                return;
            }
            mRotationAngle += mAngularVelocity * 16f;
            invalidate();
            postOnAnimation(this);
        }
    };

    /**
     * Degrees clockwise from three o'clock of a point around the chart's centre, 0 up to 360.
     */
    float angleAt(float x, float y) {
        MPPointF center = mViewPortHandler.getContentCenter();
        double angle = Math.toDegrees(Math.atan2(y - center.y, x - center.x));
        return (float) ((angle % 360 + 360) % 360);
    }

    /**
     * The index of the slice under a point, or -1 when the point is in the hole or outside the
     * chart.
     */
    int indexAt(float x, float y) {
        calculateOffsets();
        MPPointF center = mViewPortHandler.getContentCenter();
        double distance = Math.hypot(x - center.x, y - center.y);
        if (distance < holeRadius() || distance > radius() + selectionShift()) {
            return -1;
        }
        PieDataSet set = mData.getDataSet();
        float[] angles = sliceAngles(set);
        float angle = ((angleAt(x, y) - mRotationAngle) % 360 + 360) % 360;
        float start = 0f;
        for (int i = 0; i < angles.length; i++) {
            if (angles[i] > 0f && angle >= start && angle < start + angles[i]) {
                return i;
            }
            start += angles[i];
        }
        return -1;
    }

    void tapAt(float x, float y) {
        int index = indexAt(x, y);
        if (index < 0) {
            if (mHighlighted >= 0) {
                highlightValues(null);
            }
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        PieEntry entry = mData.getDataSet().getEntryForIndex(index);
        Highlight highlight = new Highlight(index, entry.getY());
        if (mHighlightPerTapEnabled) {
            highlightValues(new Highlight[]{highlight});
        }
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(entry, highlight);
        }
    }
    //endregion
}
