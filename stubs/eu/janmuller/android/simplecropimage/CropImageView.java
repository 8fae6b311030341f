// Stand-in for simple-crop-image's CropImageView (the library is not served): shows the image fitted to the view with the crop frame, which a drag moves over it.
package eu.janmuller.android.simplecropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private Bitmap bitmap;
    /** The crop frame in the bitmap's pixels. */
    private final Rect crop = new Rect();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private float scale = 1, offsetX, offsetY;
    private float downX, downY;
    private int downLeft, downTop;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Shows the image with the largest frame of aspectX:aspectY it holds, centred; without an
     * aspect the frame is the whole image.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        if (aspectX > 0 && aspectY > 0) {
            cropH = w * aspectY / aspectX;
            if (cropH > h) {
                cropH = h;
                cropW = h * aspectX / aspectY;
            }
        }
        crop.set((w - cropW) / 2, (h - cropH) / 2, (w - cropW) / 2 + cropW, (h - cropH) / 2 + cropH);
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(crop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
        offsetX = (getWidth() - w * scale) / 2;
        offsetY = (getHeight() - h * scale) / 2;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(0, 0, w, crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, w, h, dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, w, crop.bottom, dimPaint);
        framePaint.setStrokeWidth(2 / scale);
        canvas.drawRect(crop, framePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downLeft = crop.left;
                downTop = crop.top;
                return true;
            // A drag only moves the frame, kept inside the image, and its size stays as setImage
            // chose; in simple-crop-image the user can also resize the frame by its edges.
            case MotionEvent.ACTION_MOVE:
                int left = Math.round(downLeft + (event.getX() - downX) / scale);
                int top = Math.round(downTop + (event.getY() - downY) / scale);
                left = Math.max(0, Math.min(left, bitmap.getWidth() - crop.width()));
                top = Math.max(0, Math.min(top, bitmap.getHeight() - crop.height()));
                crop.offsetTo(left, top);
                invalidate();
                return true;
        }
        return true;
    }
}
