package cyb.satheesh.filerenamer.imageprocessing;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * EXIF and size helpers of the image resizer (ResizeOperationService).
 */
public class ImageProcessingUtils {
    /**
     * The tags a resized copy keeps: what describes the photo, not how the old pixels were stored.
     */
    private static final String[] EXIF_TAGS = {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT,
            ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_USER_COMMENT, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD};

    /**
     * The EXIF orientation in degrees: 0, 90, 180 or 270; 0 when there is none.
     */
    public static int getRotateOrientation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getRotateOrientation(InputStream inputStream) {
        try {
            return toDegrees(new ExifInterface(inputStream));
        } catch (IOException e) {
            return 0;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static int toDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static void copyExif(String from, String to) throws IOException {
        copyExif(new ExifInterface(from), to);
    }

    public static void copyExif(InputStream from, String to) throws IOException {
        copyExif(new ExifInterface(from), to);
    }

    /**
     * Writes the source's tags into the file at to; a source without any leaves it untouched.
     */
    private static void copyExif(ExifInterface source, String to) throws IOException {
        ExifInterface target = new ExifInterface(to);
        boolean hasTags = false;
        for (String tag : EXIF_TAGS) {
            String value = source.getAttribute(tag);
            if (value != null) {
                target.setAttribute(tag, value);
                hasTags = true;
            }
        }
        if (hasTags) {
            target.saveAttributes();
        }
    }

    /**
     * The new {width, height} of a w x h image. In percent, width and height are percentages of
     * the original (with keepRatio the width's for both); in pixels, keepRatio gives the largest
     * size of the original's shape that fits width x height.
     */
    public static int[] getWidthAndHeightWAR(int w, int h, int width, int height, boolean isItPercent, boolean keepRatio) {
        if (isItPercent) {
            int heightPercent = keepRatio ? width : height;
            return new int[]{(int) Math.round(w * width / 100.0), (int) Math.round(h * heightPercent / 100.0)};
        }
        if (!keepRatio) {
            return new int[]{width, height};
        }
        double scale = Math.min((double) width / w, (double) height / h);
        return new int[]{(int) Math.round(w * scale), (int) Math.round(h * scale)};
    }
}
