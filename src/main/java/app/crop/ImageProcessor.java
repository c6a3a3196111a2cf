/*
 * Evens out the lighting of a document photo. A copy shrunk so its longer side is 101 pixels is
 * median-blurred; for every window slid over it, the scale that turns the window's brightest pixel
 * white is added into each covered pixel. The averaged scale map is enlarged and multiplied into
 * the full image. Pixels then either become white or are rounded to 16 levels, with an optional
 * conversion to grayscale.
 */
package app.crop;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

public final class ImageProcessor {
    public static float edgeLength(int index, float[] points) {
        float x = (points[2 * index + 0] - points[(2 * index + 2) % points.length]);
        float y = (points[2 * index + 1] - points[(2 * index + 3) % points.length]);
        return (float) Math.sqrt((Math.pow(x, 2.0D) + Math.pow(y, 2.0D)));
    }

    // Window sizes grow from both ends of the range towards the middle, capped at windowMax;
    // the last patchSize entries are set to windowMin.
    public static int[] computeOffsets(int windowMin, int windowMax, int targetSize, int patchSize) {
        // E.g. windowMin 3, windowMax 21, targetSize 10, patchSize 3 gives [3,3,4,4,4,3,3,3,3,3].
        int[] offsets = new int[targetSize];
        int span = targetSize - patchSize;
        int i = 0;
        while (i < span / 2 + 1) {
            int offset = Math.min((int) (i * 0.6F) + windowMin, windowMax);
            offsets[i] = offset;
            offsets[span - 1 - i] = offset;
            i++;
        }
        int k = span;
        while (k < targetSize) {
            offsets[k] = windowMin;
            k += 1;
        }
        return offsets;
    }

    /**
     * When blackAndWhite is false, the returned Mat is documentImage itself, not a copy.
     */
    public static Mat enhanceDocument(Mat documentImage, boolean blackAndWhite) {
        Mat result = documentImage;
        if (documentImage.channels() >= 4) {
            // Converts the caller's Mat in place, so the input is altered in both modes.
            Imgproc.cvtColor(documentImage, documentImage, Imgproc.COLOR_RGBA2RGB);
        }
        Mat smallerImage;
        float ratio = (float) documentImage.cols() / documentImage.rows();
        if (documentImage.cols() < documentImage.rows()) {
            // E.g. 3000 columns × 4000 rows gives ratio 0.75 and a 76×101 copy.
            smallerImage = new Mat(101, (int) (100 * ratio) + 1, documentImage.type());
        } else {
            smallerImage = new Mat((int) (100 / ratio) + 1, 101, documentImage.type());
        }

        Imgproc.resize(documentImage, smallerImage, smallerImage.size(), 0, 0, Imgproc.INTER_CUBIC);
        Mat medianBlurredColor = new Mat(smallerImage.size(), smallerImage.type());
        Mat smallerGray = new Mat(smallerImage.size(), smallerImage.type());
        Mat medianBlurredGray = new Mat(smallerImage.size(), smallerImage.type());

        Imgproc.cvtColor(smallerImage, smallerGray, Imgproc.COLOR_RGB2GRAY);
        // medianBlur needs an odd size; e.g. a 101×101 copy gives 20, bumped to 21, and the small
        // window 6, bumped to 7.
        int largeWindow = (int) (Math.min(smallerImage.cols(), smallerImage.rows()) * 0.2F);
        if (largeWindow % 2 != 1) {
            largeWindow += 1;
        }
        // A size rounded down to 0 becomes 1 after the odd bump, so it is raised to 3.
        if (largeWindow < 2) {
            largeWindow = 3;
        }
        
        int smallWindow = (int) (Math.min(smallerImage.cols(), smallerImage.rows()) * 0.06F);
        if (smallWindow % 2 != 1) {
            smallWindow += 1;
        }
        if (smallWindow < 2) {
            smallWindow = 3;
        }
        Imgproc.medianBlur(smallerGray, medianBlurredGray, largeWindow);
        // The colour copy is blurred the same way so that its pixel at the brightest gray spot can
        // be read.
        Imgproc.medianBlur(smallerImage, medianBlurredColor, largeWindow);

        smallerGray.release();
        smallerImage.release();
        // Entry j gives the window size for a window starting at column or row j; targetSize
        // counts the start positions where a smallWindow-wide window fits.
        int[] colWindowSizes = ImageProcessor.computeOffsets(smallWindow, largeWindow, medianBlurredGray.cols() - smallWindow + 1, smallWindow);
        int[] rowWindowSizes = ImageProcessor.computeOffsets(smallWindow, largeWindow, medianBlurredGray.rows() - smallWindow + 1, smallWindow);
        // Per pixel, numerator sums the scales of every window covering it and denominator counts
        // those windows, so dividing them gives the average scale.
        Mat numerator = new Mat(medianBlurredGray.size(), CvType.CV_32FC3, new Scalar(0D, 0D, 0D));
        Mat denominator  = new Mat(medianBlurredGray.size(), CvType.CV_32FC3, new Scalar(0D, 0D, 0D));
            
        Scalar scale = new Scalar(0D, 0D, 0D);
        Scalar ones = new Scalar(1D, 1D, 1D);

        // Accumulate, per window, the scale that maps the window's brightest pixel to white.
        int y = 0;
        // y walks columns and x walks rows, matching submat(rowStart, rowEnd, colStart, colEnd).
        while (y <= medianBlurredGray.cols() - smallWindow) {
            int x = 0;
            while (x <= medianBlurredGray.rows() - smallWindow) {
                int windowSize = Math.min(colWindowSizes[y], rowWindowSizes[x]);
                int xEnd = x + windowSize;
                int yEnd = windowSize + y;
                Point maxLoc = Core.minMaxLoc(medianBlurredGray.submat(x, xEnd, y, yEnd)).maxLoc;
                // maxLoc is relative to the window, with .x as column and .y as row.
                int localWhiteY = (int) maxLoc.y + x;
                int localWhiteX = (int) maxLoc.x + y;
                double[] pixelColor = medianBlurredColor.get(localWhiteY, localWhiteX);
                // E.g. a brightest colour of (200, 220, 250) gives scales (1.275, 1.159, 1.02).
                scale.val[0] = 255D / pixelColor[0];
                scale.val[1] = 255D / pixelColor[1];
                scale.val[2] = 255D / pixelColor[2];
                Mat subNumerator = numerator.submat(x, xEnd, y, yEnd);
                Mat subDenominator  = denominator .submat(x, xEnd, y, yEnd);
                Core.add(subNumerator, scale, subNumerator);
                Core.add(subDenominator , ones, subDenominator);
                x += 1;
            }
            y += 1;
        }
        medianBlurredGray.release();
        medianBlurredColor.release();
        Core.divide(numerator, denominator , numerator);
        denominator.release();
        Mat fullSizeScale = new Mat(documentImage.size(), numerator.type());
        // The 101-pixel scale map is stretched with linear interpolation to the full image size.
        Imgproc.resize(numerator, fullSizeScale, fullSizeScale.size(), 0, 0, Imgproc.INTER_LINEAR);
        numerator.release();
        // The product is converted back to the image's own type.
        Core.multiply(documentImage, fullSizeScale, documentImage, 1D, documentImage.type());
        fullSizeScale.release();
        int byteCount = (int) (documentImage.total() * documentImage.channels());
        byte[] imageBytes = new byte[byteCount];
        documentImage.get(0, 0, imageBytes);
        y = 0;
        while (y < byteCount) {
            byte r = imageBytes[y];
            byte g = imageBytes[1+y];
            byte b = imageBytes[2+y];
            // Pixels with at least two channels in 240..255 become white, the rest are quantized to 16 levels.
            if (!((r >= 0 || r <= -16) && (g >= 0 || g <= -16) || (r >= 0 || r <= -16) && (b >= 0 || b <= -16) || (b >= 0 || b <= -16) && (g >= 0 || g <= -16))) {
                imageBytes[y] = (byte)0xFF;
                imageBytes[y + 1] = (byte)0xFF;
                imageBytes[y + 2] = (byte)0xFF;
                y += 3;
            } else {
                // Sets each channel to the middle of its 16-wide band, e.g. 10 → 8, 37 → 40, 200 →
                // 200.
                imageBytes[y] = (byte) (16.0F * ((imageBytes[y] + 128) / 16 + 0.5F) - 128.0F);
                imageBytes[1 + y] = (byte) (16.0F * ((imageBytes[1 + y] + 128) / 16 + 0.5F) - 128.0F);
                imageBytes[2 + y] = (byte) (16.0F * ((imageBytes[2 + y] + 128) / 16 + 0.5F) - 128.0F);
                y += 3;
            }
        }
        documentImage.put(0, 0, imageBytes);

        if (blackAndWhite) {
            result = new Mat(documentImage.size(), CvType.CV_8UC1);
            // The caller's Mat is released here and only the new single-channel Mat is returned.
            Imgproc.cvtColor(documentImage, result, Imgproc.COLOR_RGB2GRAY);
            documentImage.release();
        }
        return result;
    }
}
