/*
 * Holds a four-corner crop quad in view pixels and the paths used to draw it. Corners change
 * through moveCorner, which clamps them to the view size, or through setNormalizedCorners, which
 * scales 0..1 values by width and height. updatePaths then reorders the corners so the one nearest
 * the bottom-left comes first, remaps grabbedHandle to match, and rebuilds the quad path and four
 * side paths between the quad and the view border. width and height start at -1, and the
 * normalized conversions use them directly.
 */
package app.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.util.CropCorners;

public final class CropPolygon {
    /**
     * Four (x, y) pairs in view pixels; after updatePaths, pair 0 is the corner nearest (0,
     * height) and the others keep their cyclic order.
     */
    public final float[] corners = new float[8];
    public final Path fillPath = new Path();
    public final Path bottomPath = new Path();
    public final Path rightPath = new Path();
    public final Path topPath = new Path();
    public final Path leftPath = new Path();
    public int width = -1;
    public int height = -1;
    /**
     * updatePaths leaves the value 1 as it is and remaps any other value by the corner shift.
     */
    public int grabbedHandle = 1;
    /**
     * Scratch arrays reused on every call; edgeMidpoint returns this same array, so a caller must
     * copy it before calling again.
     */
    public final float[] midpoint = new float[2];
    public final float[] anchor = new float[2];

    public CropPolygon() {
        // Starts the corners in the order bottom-left, bottom-right, top-right, top-left; with
        // width and height still -1 here, right and bottom are -1.
        RectF bounds = new RectF(0F, 0F, width, height);
        corners[0] = bounds.left;
        corners[1] = bounds.bottom;
        corners[2] = bounds.right;
        corners[3] = bounds.bottom;
        corners[4] = bounds.right;
        corners[5] = bounds.top;
        corners[6] = bounds.left;
        corners[7] = bounds.top;
        this.updatePaths();
    }

    public static float edgeLength(int index, float[] points) {
        // The modulo wraps corner 3 back to corner 0; e.g. corners (0,0) and (3,4) give length 5
        // for index 0.
        float x = (points[2 * index + 0] - points[(2 * index + 2) % points.length]);
        float y = (points[2 * index + 1] - points[(2 * index + 3) % points.length]);
        return (float) Math.sqrt((Math.pow(x, 2.0D) + Math.pow(y, 2.0D)));
    }

    public final float[] getNormalizedCorners() {
        // Returns a new array; e.g. (540, 960) in a 1080×1920 view becomes (0.5, 0.5).
        float[] points = new float[corners.length];
        int i = 0;
        while (i < corners.length) {
            points[i] = this.corners[i] / this.width;
            points[i + 1] = this.corners[i + 1] / this.height;
            i += 2;
        }
        return points;
    }

    public final float[] edgeMidpoint(int corner) {
        // Computed as next + (this − next) / 2; e.g. corner (0,0) with next corner (4,2) gives
        // (2,1).
        midpoint[0] = (corners[((2 * corner + 2) % corners.length)] + (float) ((corners[2 * corner+0] - corners[((2 * corner + 2) % corners.length)]) / 2));
        midpoint[1] = (corners[((2 * corner + 3) % corners.length)] + (float) ((corners[2 * corner+1] - corners[((2 * corner + 3) % corners.length)]) / 2));
        return midpoint;
    }

    public final void moveCorner(float x, float y, int index) {
        // Each coordinate is clamped on its own into 0..width and 0..height; e.g. x 1000 plus 200
        // in a 1080-wide view stops at 1080. The paths are not rebuilt here.
        corners[2 * index + 0] += x;
        corners[2 * index +1] += y;
        if (corners[2 * index + 0] > width) {
            corners[2 * index + 0] = width;
        } else if (corners[2 * index + 0] < 0) {
            corners[2 * index + 0] = 0;
        }
        if (corners[2 * index + 1] > height) {
            corners[2 * index + 1] = height;
        } else if (corners[2 * index + 1] < 0) {
            corners[2 * index + 1] = 0;
        }
    }

    public final void updatePaths() {
        anchor[0] = 0F;
        anchor[1] = height;
        int leftCorner = -1;
        float closestCornerDistance = Float.MAX_VALUE;
        int i = 0;
        while (i < corners.length) {
            // Squared distance is enough to compare; the strict < keeps the earlier corner on a
            // tie, and leftCorner ends as a float index 0, 2, 4 or 6.
            double distanceXSquared = Math.pow((anchor[0] - this.corners[i]), 2D);
            double distanceYSquared = Math.pow((anchor[1] - this.corners[i+ 1]), 2D);
            float absoluteDistance = (float) (distanceXSquared + distanceYSquared);
            if (absoluteDistance < closestCornerDistance) {
                leftCorner = i;
                closestCornerDistance = absoluteDistance;
            }
            i += 2;
        }
        // Shift the corner list so that the corner closest to the bottom-left comes first.
        i = 0;
        while (i < leftCorner) {
            // Each pass moves every float one place toward the front and wraps corners[0] to the
            // end, so leftCorner passes shift whole pairs; e.g. 4 passes make old pair 2 the new
            // pair 0.
            int first = 0;
            float last = this.corners[0];
            int j = -1 + this.corners.length;
            while (j >= first) {
                float prev = this.corners[j];
                this.corners[j] = last;
                last = prev;
                j += -1;
            }
            i += 1;
        }
        // Adjust the grabbed handle by the number of corners shifted.
        if (this.grabbedHandle != 1 && leftCorner != 0) {
            // The last character of the handle's name is read as a corner number and the rest kept
            // as a prefix; e.g. a name ending in 3 with leftCorner 4 becomes (3 − 2 + 4) % 4 = 1.
            int handleIndex = Integer.valueOf(CropCorners.nameOf(this.grabbedHandle).substring(CropCorners.nameOf(this.grabbedHandle).length() - 1));
            String namePrefix = CropCorners.nameOf(this.grabbedHandle).substring(0, CropCorners.nameOf(this.grabbedHandle).length() - 1);
            this.grabbedHandle = CropCorners.fromName(CropCorners.builder(namePrefix).append((handleIndex - leftCorner / 2 + 4) % 4).toString());
        }
        fillPath.reset();
        fillPath.moveTo(this.corners[0], this.corners[1]);
        fillPath.lineTo(this.corners[2], this.corners[3]);
        fillPath.lineTo(this.corners[4], this.corners[5]);
        fillPath.lineTo(this.corners[6], this.corners[7]);
        fillPath.lineTo(this.corners[0], this.corners[1]);
        fillPath.close();
        bottomPath.reset();
        // Each side path joins one quad edge to the matching view border, reaching one pixel past
        // width and height so the fill covers the far edges.
        bottomPath.moveTo(0F, this.height + 1F);
        bottomPath.lineTo(this.corners[0], this.corners[1]);
        bottomPath.lineTo(this.corners[2], this.corners[3]);
        bottomPath.lineTo(this.width + 1F, this.height + 1F);
        bottomPath.lineTo(0F, this.height + 1F);
        rightPath.reset();
        rightPath.moveTo(this.width + 1F, this.height + 1F);
        rightPath.lineTo(this.corners[2], this.corners[3]);
        rightPath.lineTo(this.corners[4], this.corners[5]);
        rightPath.lineTo(this.width + 1F, 0F);
        rightPath.lineTo(this.width + 1F, this.height + 1F);
        topPath.reset();
        topPath.moveTo(0F, 0F);
        topPath.lineTo(this.corners[6], this.corners[7]);
        topPath.lineTo(this.corners[4], this.corners[5]);
        topPath.lineTo(this.width + 1F, 0F);
        topPath.lineTo(0F, 0F);
        leftPath.reset();
        leftPath.moveTo(0F, 0F);
        leftPath.lineTo(this.corners[6], this.corners[7]);
        leftPath.lineTo(this.corners[0], this.corners[1]);
        leftPath.lineTo(0F, this.height + 1F);
        leftPath.lineTo(0F, 0F);
    }

    public final void setNormalizedCorners(float[] value) {
        int i = 0;
        while (i < this.corners.length) {
            // Reverses getNormalizedCorners, but updatePaths may then reorder the corners, so
            // reading them back can return the pairs in a different order.
            this.corners[i] = value[i] * this.width;
            this.corners[i + 1] = value[i + 1] * (float) this.height;
            i += 2;
        }
        this.updatePaths();
    }

    // Draws three lines joining the quarter points of edge (x1,y1)-(x2,y2) to those of edge (x4,y4)-(x3,y3).
    public static void drawGridLines(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float width = x2 - x1;
        float height = y2 - y1;
        float oppositeWidth = x3 - x4;
        float oppositeHeight = y3 - y4;

        int i = 1;
        while (i <= 3) {
            // For i = 1..3 each endpoint sits i/4 along its edge, e.g. x from 0 to 100 gives 25,
            // 50, 75; the second edge is measured from (x4, y4).
            canvas.drawLine((float) (i * width / 4F + x1), (float) (i * height / 4F + y1), (float) (i * oppositeWidth / 4F + x4), (float) (i * oppositeHeight / 4F + y4), paint);
            i += 1;
        }
    }
}
