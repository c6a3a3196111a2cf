/*
 * Abstract layout that shows a bitmap fitted inside a centred crop area. Each layout pass calls
 * layoutCrop, which insets the view by widthRatio and heightRatio to get cropRect, fits the bitmap
 * into that area keeping its aspect ratio, builds imageMatrix from the fit, and reports through
 * the subclass hooks onOverlayChanged and onCropChanged. onDraw first applies any pending
 * transform reset, then draws the bitmap through imageMatrix clipped to cropRect.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class CropView extends RelativeLayout {
    public Bitmap bitmap;
    public Paint bitmapPaint;
    public Paint borderPaint;
    public final RectF bitmapRect = new RectF();
    public final RectF cropRect = new RectF();
    public final Matrix imageMatrix = new Matrix();
    /**
     * Fraction of the view left as margin on each side; 0.05 leaves 90% for the crop area.
     */
    public float widthRatio = 0.05F;
    public float heightRatio = 0.05F;
    /**
     * Set by the animation listener and consumed once by the next onDraw.
     */
    public boolean resetTransformPending = false;

    public abstract void onOverlayChanged();

    public abstract void onCropChanged(RectF bitmapRect);

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap value) {
        // Does not lay out or invalidate; bitmapRect and imageMatrix change only when layoutCrop
        // runs.
        this.bitmap = value;
    }

    public void init() {
        // Needed because a ViewGroup skips onDraw by default.
        this.setWillNotDraw(false);
        this.setClickable(true);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.WHITE);
    }

    public final void layoutCrop() {
        RectF area = new RectF();
        // E.g. a 1000×2000 view gives an area of 0.9 × 999 = 899.1 by 0.9 × 1999 = 1799.1, then
        // centred.
        area.set(0F, 0F, (1F - this.widthRatio * 2F) * (float) (this.getWidth() - 1), (1F - this.heightRatio * 2F) * (float) (this.getHeight() - 1));
        area.offsetTo((float) (this.getWidth() - area.width()) / 2, (float) (this.getHeight() - area.height()) / 2);
        this.cropRect.set(area.left, area.top, area.right, area.bottom);
        this.onOverlayChanged();
        // onOverlayChanged runs even without a bitmap; onCropChanged only when one is set.
        if (this.bitmap == null) {
            return;
        }
        // Fit the bitmap inside the crop area keeping its aspect ratio, centred in the view.
        float imageRatio = (float) this.bitmap.getWidth() / this.bitmap.getHeight();
        float viewRatio = area.width() / area.height();
        // E.g. a 4000×3000 bitmap (ratio 1.33) in the 899.1×1799.1 area (ratio 0.5) is
        // width-limited: 899.1 × 674.3.
        if (viewRatio < imageRatio) {
            this.bitmapRect.set(0F, 0F, area.width(), area.width() / imageRatio);
        } else {
            this.bitmapRect.set(0F, 0F, area.height() * imageRatio, area.height());
        }
        this.bitmapRect.offsetTo((float) (this.getWidth() - this.bitmapRect.width()) / 2, (float) (this.getHeight() - this.bitmapRect.height()) / 2);
        this.imageMatrix.reset();
        // Scales bitmap pixels to the size of bitmapRect, then moves them to its corner, so
        // drawing through the matrix fills bitmapRect exactly.
        this.imageMatrix.postScale(this.bitmapRect.width() / this.bitmap.getWidth(), this.bitmapRect.height() / (float) this.bitmap.getHeight());
        this.imageMatrix.postTranslate(this.bitmapRect.left, this.bitmapRect.top);
        this.onCropChanged(this.bitmapRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs before the bitmap check, so the reset happens even with no bitmap.
        if (this.resetTransformPending) {
            this.resetTransformPending = false;
            this.setRotation(0F);
            this.setScaleX(1F);
            this.setScaleY(1F);
        }
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // bitmapRect was fitted into the same centred area, so it lies inside this clip.
        canvas.clipRect(this.cropRect);
        this.borderPaint.setColor(Color.argb(255, 255, 255, 255));
        this.borderPaint.setStyle(android.graphics.Paint.Style.FILL);
        canvas.drawBitmap(this.bitmap, this.imageMatrix, this.bitmapPaint);
        this.borderPaint.setColor(Color.BLACK);
        this.borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes the crop on every layout pass, whether or not changed is true.
        this.layoutCrop();
    }

    public CropView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
}
