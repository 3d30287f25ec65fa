/*
 * Pins the sizes getWidthAndHeightWAR returns for a 40x20 image, with percent or pixel input, with
 * and without keeping the ratio.
 */
package cyb.satheesh.filerenamer.imageprocessing;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ImageProcessingUtilsTest {
    @Test
    public void percentTakesEachSidesPercentOrTheWidthsForBoth() {
        assertArrayEquals(new int[]{20, 15}, ImageProcessingUtils.getWidthAndHeightWAR(40, 20, 50, 75, true, false));
        // 50% of 40 gives 20, and the same 50% of 20 gives 10; the 75 is ignored.
        assertArrayEquals(new int[]{20, 10}, ImageProcessingUtils.getWidthAndHeightWAR(40, 20, 50, 75, true, true));
    }

    @Test
    public void pixelsAreTakenAsGivenOrFittedToTheShape() {
        assertArrayEquals(new int[]{30, 30}, ImageProcessingUtils.getWidthAndHeightWAR(40, 20, 30, 30, false, false));
        // Width-bound and height-bound boxes.
        assertArrayEquals(new int[]{30, 15}, ImageProcessingUtils.getWidthAndHeightWAR(40, 20, 30, 30, false, true));
        // The 100x10 box limits height, so 10 high halves the 40x20 image to 20 wide.
        assertArrayEquals(new int[]{20, 10}, ImageProcessingUtils.getWidthAndHeightWAR(40, 20, 100, 10, false, true));
    }
}
