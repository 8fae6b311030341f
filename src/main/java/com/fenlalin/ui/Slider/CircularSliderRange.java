package com.fenlalin.ui.Slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlalin.R;

/**
 * A 12-hour dial: a ring with a start thumb and an end thumb, and the arc between them drawn
 * clockwise from start to end.
 *
 * Angles given to setStartAngle/setEndAngle are positions on the ring in degrees, 0 at three
 * o'clock and growing clockwise, so 270 is twelve o'clock. One turn is 12 hours; the callers
 * pass angles of 360 and more for afternoon times, and the thumb then sits on the second
 * (PM) turn.
 *
 * Each thumb keeps a count: 0 while its time is in the first half of the day and 360 in the
 * second. Dragging a thumb across twelve o'clock, either way, switches the count. The moved
 * callbacks report the thumb's time as an angle measured from twelve o'clock plus the count, so
 * 0 to 720 covers the whole day at two minutes per degree (90 is 3:00, 450 is 15:00), and the
 * hour of the day (0 to 23) beside it.
 */
public class CircularSliderRange extends View {

    /**
     * Reports the thumbs' moves (on every drag step) and their press and release.
     */
    public interface OnSliderRangeMovedListener {
        void onStartSliderMoved(int hour, double angle);

        void onEndSliderMoved(int hour, double angle);

        void onStartSliderEvent(ThumbEvent event);

        void onEndSliderEvent(ThumbEvent event);
    }

    static final int THUMB_NONE = 0;
    static final int THUMB_START = 1;
    static final int THUMB_END = 2;

    double startAngle = 270;
    double endAngle = 270;
    int startCount = 0;
    int endCount = 0;
    int initStartCount = 0;
    int initEndCount = 0;

    Drawable startThumbImage;
    Drawable endThumbImage;

    OnSliderRangeMovedListener listener;
    int thumbHeld = THUMB_NONE;

    float thumbSize;
    float ringWidth;
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint startThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint endThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF ringBounds = new RectF();

    public CircularSliderRange(Context context) {
        super(context);
        init(context);
    }

    public CircularSliderRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularSliderRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        thumbSize = 30 * density;
        ringWidth = 10 * density;

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.fenlalin_rank_circle_grey));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.light_orange));

        // Drawn thumbs for when no image is given: the start one orange, the end one grey.
        startThumbPaint.setStyle(Paint.Style.FILL);
        startThumbPaint.setColor(ContextCompat.getColor(context, R.color.fenlalin_orange));
        endThumbPaint.setStyle(Paint.Style.FILL);
        endThumbPaint.setColor(ContextCompat.getColor(context, R.color.fenlalin_grey));
    }

    public void setOnSliderRangeMovedListener(OnSliderRangeMovedListener listener) {
        this.listener = listener;
    }

    /**
     * Places the start thumb. An angle of 360 or more puts it on the PM turn (count 360); a
     * smaller one gives it the count set with setinitStartCount.
     */
    public void setStartAngle(double angle) {
        startAngle = normalize(angle);
        startCount = angle >= 360 ? 360 : initStartCount;
        invalidate();
    }

    /**
     * Places the end thumb, as setStartAngle does the start thumb.
     */
    public void setEndAngle(double angle) {
        endAngle = normalize(angle);
        endCount = angle >= 360 ? 360 : initEndCount;
        invalidate();
    }

    /**
     * The clockwise arc from the start thumb to the end thumb, in degrees (0 up to 360); 0 when
     * both thumbs are at the same place.
     */
    public double getArcAngularLength() {
        return normalize(endAngle - startAngle);
    }

    /**
     * The start thumb's count as it stands now: 0 for the first half of the day, 360 for the
     * second.
     */
    public void setStartCount(int count) {
        startCount = count;
    }

    public void setEndCount(int count) {
        endCount = count;
    }

    /**
     * The count the start thumb takes when it is placed by setStartAngle at an angle below 360:
     * the half of the day its time was loaded in.
     */
    public void setinitStartCount(int count) {
        initStartCount = count;
    }

    public void setinitEndCount(int count) {
        initEndCount = count;
    }

    public void setStartThumbImage(Drawable drawable) {
        startThumbImage = drawable;
        invalidate();
    }

    public void setEndThumbImage(Drawable drawable) {
        endThumbImage = drawable;
        invalidate();
    }

    static double normalize(double angle) {
        return ((angle % 360) + 360) % 360;
    }

    float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    float ringRadius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(w, h) / 2f - Math.max(thumbSize, ringWidth) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float r = ringRadius();

        ringBounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, ringPaint);
        canvas.drawArc(ringBounds, (float) startAngle, (float) getArcAngularLength(), false, arcPaint);

        drawThumb(canvas, cx, cy, r, endAngle, endThumbImage, endThumbPaint);
        drawThumb(canvas, cx, cy, r, startAngle, startThumbImage, startThumbPaint);
    }

    void drawThumb(Canvas canvas, float cx, float cy, float r, double angle, Drawable image, Paint paint) {
        float x = (float) (cx + r * Math.cos(Math.toRadians(angle)));
        float y = (float) (cy + r * Math.sin(Math.toRadians(angle)));
        float half = thumbSize / 2f;
        if (image != null) {
            image.setBounds((int) (x - half), (int) (y - half), (int) (x + half), (int) (y + half));
            image.draw(canvas);
        } else {
            canvas.drawCircle(x, y, half, paint);
        }
    }

    /**
     * A press on a thumb (within a thumb's size of its centre; the nearer one when both are in
     * reach) takes hold of it; the touch then moves that thumb around the ring until it is let go.
     * Touches elsewhere, or on a disabled view, are left to the views behind.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isEnabled()) {
                    return false;
                }
                float cx = centerX();
                float cy = centerY();
                float r = ringRadius();
                double dStart = distanceToThumb(x, y, cx, cy, r, startAngle);
                double dEnd = distanceToThumb(x, y, cx, cy, r, endAngle);
                if (Math.min(dStart, dEnd) > thumbSize) {
                    return false;
                }
                thumbHeld = dStart <= dEnd ? THUMB_START : THUMB_END;
                sendThumbEvent(ThumbEvent.THUMB_PRESSED);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (thumbHeld == THUMB_NONE) {
                    return false;
                }
                // Held to whole minutes (half degrees), so the times read from it are exact.
                double angle = normalize(Math.round(Math.toDegrees(Math.atan2(y - centerY(), x - centerX())) * 2) / 2.0);
                if (thumbHeld == THUMB_START) {
                    startCount = countAfterMove(startAngle, angle, startCount);
                    startAngle = angle;
                    if (listener != null) {
                        double reported = fromTwelve(startAngle) + startCount;
                        listener.onStartSliderMoved(hourOf(reported), reported);
                    }
                } else {
                    endCount = countAfterMove(endAngle, angle, endCount);
                    endAngle = angle;
                    if (listener != null) {
                        double reported = fromTwelve(endAngle) + endCount;
                        listener.onEndSliderMoved(hourOf(reported), reported);
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (thumbHeld == THUMB_NONE) {
                    return false;
                }
                sendThumbEvent(ThumbEvent.THUMB_RELEASED);
                thumbHeld = THUMB_NONE;
                return true;
            }
        }
        return thumbHeld != THUMB_NONE;
    }

    void sendThumbEvent(ThumbEvent thumbEvent) {
        if (listener == null) {
            return;
        }
        if (thumbHeld == THUMB_START) {
            listener.onStartSliderEvent(thumbEvent);
        } else {
            listener.onEndSliderEvent(thumbEvent);
        }
    }

    static double distanceToThumb(float x, float y, float cx, float cy, float r, double angle) {
        double tx = cx + r * Math.cos(Math.toRadians(angle));
        double ty = cy + r * Math.sin(Math.toRadians(angle));
        return Math.hypot(x - tx, y - ty);
    }

    /**
     * Degrees clockwise from twelve o'clock, 0 up to 360.
     */
    static double fromTwelve(double angle) {
        return normalize(angle + 90);
    }

    /**
     * A step of more than half a turn, measured from twelve o'clock, can only mean the thumb
     * went across twelve o'clock: the count switches to the other half of the day.
     */
    static int countAfterMove(double oldAngle, double newAngle, int count) {
        if (Math.abs(fromTwelve(newAngle) - fromTwelve(oldAngle)) > 180) {
            return (count + 360) % 720;
        }
        return count;
    }

    static int hourOf(double reported) {
        return ((int) (reported * 2 / 60)) % 24;
    }
}
