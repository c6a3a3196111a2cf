/*
 * Draws a round, twice-magnified copy of another view. In the software branch the canvas origin
 * moves to the view's centre and the circle clipPath limits the copy. sourceOffset picks which
 * point of the source lands at that centre, and loopDrawable is drawn on top as a frame. onLayout
 * sizes both the circle and the frame, and an optional grey centre dot is drawn last.
 */
package si.evlarix.faxapp.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.topapp.faxapp.R;

public class MagnifierView extends View {
    public interface MagnifierListener {
    }
    public float radius, centerCircleSize;
    public Path clipPath;
    public Paint maskPaint, centerPaint;
    public int corner = 1;
    public Drawable loopDrawable;
    public final float[] sourceOffset = new float[2];
    public View magnifiedView;
    public final float zoom = 2.0f;
    public final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public MagnifierView(Context context, AttributeSet attribs) {
        super(context, attribs);
        centerCircleSize = 0;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Placeholder radius until onLayout sizes the circle from the view.
        radius = 100.0f;
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.LTGRAY);
        centerPaint.setStyle(Paint.Style.FILL);
        clipPath = new Path();
        clipPath.addCircle(0.0f, 0.0f, radius, Path.Direction.CCW);
        loopDrawable = getContext().getResources().getDrawable(R.drawable.loop);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canvas.isHardwareAccelerated()) {
            // Moving the origin to the centre is what lets clipPath, loopDrawable and the centre
            // dot all be built around (0, 0).
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.save();
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            canvas.drawColor(Color.DKGRAY);
            canvas.scale(zoom, zoom);
            // Applied after the scale, so sourceOffset is in the source view's own coordinates:
            // with (300, 500), that point of the source is drawn at the centre.
            canvas.translate(-sourceOffset[0], -sourceOffset[1]);
            if (magnifiedView != null) {
                magnifiedView.draw(canvas);
            }
            canvas.restore();
            // After restore the frame is neither clipped nor zoomed but stays centred, since the
            // first translate came before save.
            loopDrawable.draw(canvas);
        } else {
            int saveCount = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), null, Canvas.ALL_SAVE_FLAG);
            maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(100.0f, 100.0f, 100.0f, maskPaint);
            maskPaint.setXfermode(srcInMode);
            if (magnifiedView != null) {
                magnifiedView.draw(canvas);
            }
            maskPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
        if (centerCircleSize > 0.0f) {
            // Halving the size and multiplying by zoom gives a dot of diameter 10 a radius of 10.
            canvas.drawCircle(0.0f, 0.0f, (centerCircleSize / 2.0f) * zoom, centerPaint);
        }
    }

    @Override public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int smaller = getWidth() < getHeight() ? getWidth() : getHeight();
        // The frame radius is 45 percent of the shorter side and the clip radius is 95 percent of
        // that: a 400 by 400 view gives 180 and 171, so the zoomed image sits just inside the
        // frame.
        float outerRadius = smaller * 0.9f * 0.5f;
        radius = 0.95f * outerRadius;
        loopDrawable.setBounds(-(int) outerRadius, -(int) outerRadius, (int) outerRadius, (int) outerRadius);
        clipPath.reset();
        clipPath.addCircle(0.0f, 0.0f, radius, Path.Direction.CCW);
    }

    public void setCenterCircleSize(float centerCircleSize) {
        this.centerCircleSize = centerCircleSize;
    }

    public void setMagnifiedView(View view) {
        magnifiedView = view;
    }

    public void setMagnifierListener(MagnifierListener magnifierListener) {
    }
}
