/*
 * Overlays an adjustable four-corner quadrilateral on the crop rectangle supplied through
 * onCropChanged, and reports the dragged corner to a listener. init must run first, since it
 * creates cropper and polygonRect and installs the touch listener. On a press the listener picks
 * the nearest of eight handles, four corners and four edge midpoints. Each move shifts the chosen
 * corner, or both corners of the chosen edge, by the finger's delta, and a release drops the
 * handle. onDraw paints grid, fill, outline and handles, then tells the listener where a grabbed
 * corner sits in view coordinates.
 */
package si.evlarix.faxapp.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.topapp.faxapp.R;

import app.util.CropCorners;

import androidx.core.content.ContextCompat;

import app.crop.CropView;
import app.crop.CropPolygon;

/**
 * Crop view with a four-corner polygon whose corner coordinates are pixels relative to the
 * top-left of polygonRect.
 */
public class CropImage extends CropView {
    /**
     * onImageCleared follows an overlay change that drops the bitmap; onPointMoved fires on each
     * draw while a single corner is grabbed, and onPointLost fires on every other draw.
     */
    public interface CropImageListener {
        void onImageCleared();
        void onPointMoved(float x, float y);
        void onPointLost();
    }
    public String imagePath;
    /**
     * Last touch position in view coordinates; each move applies only the distance travelled since
     * it.
     */
    public float touchX, touchY;
    public Paint outlinePaint, dashPaint, fillPaint;
    public CropPolygon cropper;
    /**
     * Crop rectangle in view coordinates, copied in onCropChanged; its left and top are the origin
     * of the corner coordinates.
     */
    public RectF polygonRect;
    /**
     * Handle circle radius, set on layout to 2.8 percent of the shorter side, so 30.24 for a 1080
     * by 1920 view.
     */
    public float handleSize;
    /**
     * Reused on each draw to hold the grabbed corner as fractions of the polygon width and height.
     */
    public final float[] normalizedPoint = new float[2];
    public CropImageListener cropListener;
    public int imageRotation = 0;

    public CropImage(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    @Override public final void onCropChanged(RectF rectF) {
        polygonRect = new RectF(rectF);
        CropPolygon cropPolygon = cropper;
        int width = (int) polygonRect.width();
        int height = (int) polygonRect.height();
        // Read while width and height still describe the old rectangle, then reapplied after the
        // new size is set, so the corners keep their relative place.
        float[] normalized = cropPolygon.getNormalizedCorners();
        cropPolygon.width = width;
        cropPolygon.height = height;
        cropPolygon.setNormalizedCorners(normalized);
        cropPolygon.updatePaths();
    }

    @Override public final void onOverlayChanged() {
        // Without an image path, an overlay change leaves the bitmap and the listener untouched.
        if (imagePath == null) return;

        setBitmap(null);
        if (cropListener != null) {
            cropListener.onImageCleared();
        }
    }

    @Override public final void init()
    {
        super.init();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float density = getResources().getDisplayMetrics().density;
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.image_crop_outline_color));
        dashPaint = new Paint();
        // Dash pattern of 10 dp drawn and 6 dp gap, scaled by display density.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10.0f * density, 6.0f * density}, 0.0f));
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(getResources().getColor(R.color.transparent));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLACK);
        cropper = new CropPolygon();
        polygonRect = new RectF();
        this.widthRatio = 0.01f;
        this.heightRatio = 0.01f;
        setOnTouchListener(new View.OnTouchListener() {
            @Override public final boolean onTouch(View v, MotionEvent event) {
                CropImage cropImage = CropImage.this;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CropPolygon cropPolygon = cropImage.cropper;
                    // Converts the touch into polygonRect-relative coordinates, the space the
                    // corners live in.
                    float posx = event.getX() - cropImage.polygonRect.left;
                    float posy = event.getY() - cropImage.polygonRect.top;
                    float minDist = Float.MAX_VALUE;
                    int index = 0;
                    float dist = 0f;
                    int nearest = 0;
                    // Corners are flat x,y pairs and the loop reads index + 1, so the array length
                    // must be even. nearest becomes the closest corner, 0 to 3.
                    while (index < cropPolygon.corners.length) {
                        dist = (float)Math.sqrt(Math.pow((double)(posx - cropPolygon.corners[index]), 2.0) + Math.pow((double)(posy - cropPolygon.corners[index + 1]), 2.0));
                        if (dist < minDist) {
                            nearest = index / 2;
                            minDist = dist;
                        }
                        index += 2;
                    }

                    // Edge handles compete with the corner winner and get indices 4 to 7; they
                    // replace it only when strictly closer, so a tie keeps the corner.
                    for (int i = 0; i < cropPolygon.corners.length; i += 2) {
                        int corner = i / 2;
                        float[] edgeMidPoint = cropPolygon.edgeMidpoint(corner);
                        dist = (float)Math.sqrt(Math.pow((double)(posx - edgeMidPoint[0]), 2.0) + Math.pow((double)(posy - edgeMidPoint[1]), 2.0));
                        if (dist < minDist) {
                            nearest = corner + 4;
                            minDist = dist;
                        }
                    }

                    int grabbed;
                    // Shifts the winner up by two, so corners become handles 2 to 5 and edges 6 to
                    // 9; handle 1 means nothing is grabbed, the value set again on release. For a
                    // touch exactly on corner 0 the distance is 0, nearest is 0 and the handle is
                    // 2.
                    switch (nearest) {
                        case 0:
                            grabbed = 2;
                            break;
                        case 1:
                            grabbed = 3;
                            break;
                        case 2:
                            grabbed = 4;
                            break;
                        case 3:
                            grabbed = 5;
                            break;
                        case 4:
                            grabbed = 6;
                            break;
                        case 5:
                            grabbed = 7;
                            break;
                        case 6:
                            grabbed = 8;
                            break;
                        case 7:
                            grabbed = 9;
                            break;
                        default:
                            grabbed = 1;
                            break;
                    }

                    cropPolygon.grabbedHandle = grabbed;
                    cropImage.touchX = event.getX();
                    cropImage.touchY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Releasing drops the grab, so later draws report onPointLost.
                    cropImage.cropper.grabbedHandle = 1;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    CropPolygon cropPolygon = cropImage.cropper;
                    // The delta is from the previous event, not from the press, because touchX and
                    // touchY are moved forward after every move.
                    float x = event.getX() - cropImage.touchX;
                    float y = event.getY() - cropImage.touchY;
                    // Types 1 to 4 move one corner, 0 to 3. Types 5 to 8 move two neighbouring
                    // corners by the same delta, so that edge slides as a whole; any other type
                    // moves nothing.
                    switch (CropCorners.cornerType(cropPolygon.grabbedHandle)) {
                        case 1:
                            cropPolygon.moveCorner(x, y, 0);
                            break;
                        case 2:
                            cropPolygon.moveCorner(x, y, 1);
                            break;
                        case 3:
                            cropPolygon.moveCorner(x, y, 2);
                            break;
                        case 4:
                            cropPolygon.moveCorner(x, y, 3);
                            break;
                        case 5:
                            cropPolygon.moveCorner(x, y, 0);
                            cropPolygon.moveCorner(x, y, 1);
                            break;
                        case 6:
                            cropPolygon.moveCorner(x, y, 1);
                            cropPolygon.moveCorner(x, y, 2);
                            break;
                        case 7:
                            cropPolygon.moveCorner(x, y, 2);
                            cropPolygon.moveCorner(x, y, 3);
                            break;
                        case 8:
                            cropPolygon.moveCorner(x, y, 3);
                            cropPolygon.moveCorner(x, y, 0);
                            break;
                    }

                    cropPolygon.updatePaths();
                    cropImage.touchX = event.getX();
                    cropImage.touchY = event.getY();
                }
                cropImage.invalidate();
                // Returning false leaves the event unconsumed after the redraw request.
                return false;
            }
        });
    }

    /**
     * Averages edges 0 and 2 and divides by the average of edges 1 and 3, so edges of 200 and 200
     * over edges of 100 and 100 give 2.0. If edges 1 and 3 are both zero, the float division
     * yields infinity or NaN.
     */
    public float getCropRegionRatio() {
        float[] corners = this.cropper.corners;
        return ((CropPolygon.edgeLength(2, corners) + CropPolygon.edgeLength(0, corners))/2.0f)/((CropPolygon.edgeLength(3, corners) + CropPolygon.edgeLength(1, corners))/2.0f);
    }

    @Override public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int smaller = getWidth() < getHeight() ? getWidth() : getHeight();
        handleSize = smaller * 0.028f;
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(polygonRect);
        // Clipping keeps drawing inside the crop rectangle, and the translate lets the
        // polygon-relative corners be drawn as they are.
        canvas.translate(polygonRect.left, polygonRect.top);
        CropPolygon polygon = cropper;
        // Grid and handle outlines use 7 percent of the handle radius and the polygon outline uses
        // twice that, about 2.1 and 4.2 pixels for a 30.24 radius.
        float strokeWidth = handleSize * 0.07f;
        dashPaint.setStrokeWidth(strokeWidth);
        float[] corners = polygon.corners;
        CropPolygon.drawGridLines(canvas, dashPaint, corners[0], corners[1], corners[2], corners[3], corners[4], corners[5], corners[6], corners[7]);
        // Same grid call with the corner order rotated to start at corner 3.
        CropPolygon.drawGridLines(canvas, dashPaint, corners[6], corners[7], corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);
        // An alpha of 30 out of 255 leaves the fill mostly see-through over the image.
        fillPaint.setAlpha(30);
        Path polygonPath = polygon.fillPath;
        canvas.drawPath(polygonPath, fillPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAlpha(255);
        outlinePaint.setStrokeWidth(strokeWidth * 2.0f);
        canvas.drawPath(polygonPath, outlinePaint);
        outlinePaint.setStrokeWidth(strokeWidth);
        // Handles at every edge midpoint and corner: outlined, then filled
        for (int i = 0; i < 4; i++) {
            float[] midpoint = polygon.edgeMidpoint(i);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setAlpha(255);
            canvas.drawCircle(midpoint[0], midpoint[1], handleSize, outlinePaint);
            int xIndex = i * 2;
            int yIndex = xIndex + 1;
            canvas.drawCircle(corners[xIndex], corners[yIndex], handleSize, outlinePaint);
            outlinePaint.setStyle(Paint.Style.FILL);
            outlinePaint.setAlpha(255);
            canvas.drawCircle(midpoint[0], midpoint[1], handleSize, outlinePaint);
            canvas.drawCircle(corners[xIndex], corners[yIndex], handleSize, outlinePaint);
        }
        canvas.restore();
        CropPolygon cropPolygon = cropper;
        // Only types 1 to 4 give a point, corner 0 to 3 divided by the polygon size; an edge grab
        // or no grab stores Float.MIN_VALUE as a marker instead.
        switch (CropCorners.cornerType(cropPolygon.grabbedHandle)) {
            case 1:
                normalizedPoint[0] = cropPolygon.corners[0] / (float) cropPolygon.width;
                normalizedPoint[1] = cropPolygon.corners[1] / (float) cropPolygon.height;
                break;
            case 2:
                normalizedPoint[0] = cropPolygon.corners[2] / (float) cropPolygon.width;
                normalizedPoint[1] = cropPolygon.corners[3] / (float) cropPolygon.height;
                break;
            case 3:
                normalizedPoint[0] = cropPolygon.corners[4] / (float) cropPolygon.width;
                normalizedPoint[1] = cropPolygon.corners[5] / (float) cropPolygon.height;
                break;
            case 4:
                normalizedPoint[0] = cropPolygon.corners[6] / (float) cropPolygon.width;
                normalizedPoint[1] = cropPolygon.corners[7] / (float) cropPolygon.height;
                break;
            default:
                normalizedPoint[0] = Float.MIN_VALUE;
                normalizedPoint[1] = Float.MIN_VALUE;
                break;
        }
        if (normalizedPoint[0] != Float.MIN_VALUE) {
            if (cropListener != null) {
                // Maps the fraction back into view coordinates: with polygonRect.left 50, width
                // 400 and corner x 100, the fraction is 0.25 and x is 150.
                cropListener.onPointMoved(
                        polygonRect.left + normalizedPoint[0] * polygonRect.width(),
                        polygonRect.top + normalizedPoint[1] * polygonRect.height());
            }
        } else {
            if (cropListener != null) {
                cropListener.onPointLost();
            }
        }
    }

    public void setImageRotation(int rotation) {
        imageRotation = rotation;
        // Wraps rotations of -360 and above into 0 to 359, so -90 becomes 270 and 450 becomes 90.
        this.imageRotation = (rotation + 360) % 360;
    }

    public float[] getCropperPoints() {
        // Corner positions in the polygon's normalized form, the same form setCropperPoints
        // accepts.
        return cropper.getNormalizedCorners();
    }

    public int getImageRotation() {
        return imageRotation;
    }

    public void setCropImageListener(CropImageListener listener) {
        cropListener = listener;
    }

    public void setCropperPoints(float[] corners) {
        cropper.setNormalizedCorners(corners);
    }

    public void setImagePath(String filePath) { imagePath = filePath; }
}
