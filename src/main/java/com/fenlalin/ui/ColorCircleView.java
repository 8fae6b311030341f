package com.fenlalin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fenlalin.R;

/**
 * A filled circle in one colour, centred in the view and as large as its smaller side allows
 * (padding excluded). It starts in the rank-circle grey until setColor gives another colour.
 */
public class ColorCircleView extends View {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorCircleView(Context context) {
        super(context);
        init(context);
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.fenlalin_rank_circle_grey));
    }

    /**
     * Takes a colour value (not a resource id) and redraws the circle in it.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, paint);
    }
}
