/*
 * Drives ImageResizerActivity on real pixels under native graphics. Images are written as actual
 * PNG or JPEG files. They reach the activity either as a selection saved through
 * SelectedFilesUtils or as shared content URIs. resize() fills the form, clicks Resize, delivers
 * the started ResizeOperationService and waits for a final toast or failure dialog. Results are
 * then checked by decoding the output's bounds, MIME type, pixels or EXIF. Selected files come out
 * beside the original with " (1)" added to the name, and shared ones in Pictures/Resized.
 */
package cyb.satheesh.filerenamer.imageprocessing;

import static cyb.satheesh.filerenamer.TestHelper.deliverStartedService;
import static cyb.satheesh.filerenamer.TestHelper.waitUntil;
import static cyb.satheesh.filerenamer.TestHelper.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.TestHelper;
import cyb.satheesh.filerenamer.service.ResizeOperationService;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageResizerActivity driving ResizeOperationService on real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizerTest {
    /**
     * All inputs are written here, and outputs for selected files land here too.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "images");
    private ResizeOperationService service;

    @Before
    public void setUp() {
        // Each test gets its own service instance to deliver started intents to.
        service = TestHelper.bindable(ResizeOperationService.class);
    }

    /**
     * Writes a solid red bitmap at quality 100 in the given format. The folder is made before the
     * stream is opened, so the first image also creates dir.
     */
    private File image(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * Decodes only the header and returns {width, height} without loading pixels.
     */
    private static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Tests act only once the list shows at least one image, not right after setup.
     */
    private ImageResizerActivity open(Intent intent) throws Exception {
        ImageResizerActivity activity = Robolectric.buildActivity(ImageResizerActivity.class, intent).setup().get();
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        return activity;
    }

    private ImageResizerActivity openSelection(File... files) throws Exception {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // Hands over the paths the way a saved selection is read, with the count passed as
        // selectedCount.
        new SelectedFilesUtils(RuntimeEnvironment.getApplication(), false, 6).saveSelectedFiles(paths);
        return open(new Intent(RuntimeEnvironment.getApplication(), ImageResizerActivity.class).putExtra("selectedCount", paths.length));
    }

    /**
     * Fills width and height, picks percent or pixels, and sets keep-ratio, then starts the resize
     * and delivers the service's start.
     */
    private void resize(ImageResizerActivity activity, String width, String height, boolean percent, boolean keepRatio) throws Exception {
        ((EditText) activity.findViewById(R.id.txt_width)).setText(width);
        ((EditText) activity.findViewById(R.id.txt_height)).setText(height);
        activity.findViewById(percent ? R.id.rb_percent : R.id.rb_pixels).performClick();
        // performClick toggles the checkbox, so it is clicked only when its state differs from
        // keepRatio.
        if (keepRatio != ((android.widget.CheckBox) activity.findViewById(R.id.cb_keep_ratio)).isChecked()) {
            activity.findViewById(R.id.cb_keep_ratio).performClick();
        }
        activity.findViewById(R.id.btn_resize).performClick();
        deliverStartedService(service);
        // Done when the progress dialog has given way to a toast or to the failures.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    /**
     * 50% with the ratio kept turns 40x20 into 20x10. The copy is saved as "wide (1).png" and the
     * original is left at 40x20.
     */
    @Test
    public void percentResizesBesideTheImage() throws Exception {
        File png = image("wide.png", 40, 20, Bitmap.CompressFormat.PNG);
        ImageResizerActivity activity = openSelection(png);
        resize(activity, "50", "", true, true);
        assertEquals("Images resized. Saved at " + dir + "/", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{20, 10}, size(new File(dir, "wide (1).png")));
        assertArrayEquals(new int[]{40, 20}, size(png));
    }

    @Test
    public void pixelsKeepTheShape() throws Exception {
        ImageResizerActivity activity = openSelection(image("wide.png", 40, 20, Bitmap.CompressFormat.PNG));
        // A 100x100 box with the ratio kept is width-bound: 100 wide, so 50 high, which is an
        // enlargement.
        resize(activity, "100", "100", false, true);
        assertArrayEquals(new int[]{100, 50}, size(new File(dir, "wide (1).png")));
    }

    /**
     * Serves images as a gallery app shares them: content://gallery/media/N, whose path has no
     * extension, with the file's name given only as its display name.
     */
    public static class GalleryProvider extends ContentProvider {
        static final List<File> media = new ArrayList<>();

        private static File file(Uri uri) {
            return media.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor carries only DISPLAY_NAME, whatever the projection, so the file name and
            // its extension come only from here.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file(uri).getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is always opened read-only, whatever mode is asked.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Two shared images, a transparent PNG and a red JPEG, are forced to 10x10 without the ratio.
     * The outputs keep their display names and formats in Pictures/Resized, and the PNG keeps its
     * transparency.
     */
    @Test
    public void sharedImagesKeepTheirOwnFormatInPictures() throws Exception {
        File beach = new File(dir, "beach.png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(beach)) {
            // A new ARGB bitmap is wholly transparent.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // media is static, so it is cleared to make indexes 0 and 1 name exactly these two files.
        GalleryProvider.media.clear();
        GalleryProvider.media.add(beach);
        GalleryProvider.media.add(image("selfie.jpg", 40, 20, Bitmap.CompressFormat.JPEG));
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("content://gallery/media/0"));
        uris.add(Uri.parse("content://gallery/media/1"));
        ImageResizerActivity activity = open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), ImageResizerActivity.class).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        resize(activity, "10", "10", false, false);

        File resized = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Resized");
        BitmapFactory.Options png = new BitmapFactory.Options();
        Bitmap pixels = BitmapFactory.decodeFile(new File(resized, "beach.png").getPath(), png);
        assertEquals("image/png", png.outMimeType);
        // A pixel inside the 10x10 output must still be fully transparent.
        assertEquals(Color.TRANSPARENT, pixels.getPixel(5, 5));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(resized, "selfie.jpg").getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertArrayEquals(new int[]{10, 10}, new int[]{jpeg.outWidth, jpeg.outHeight});
    }

    /**
     * A text file in the selection is reported as an invalid image. The PNG beside it is still
     * resized, 50% by 50% from 40x20 to 20x10.
     */
    @Test
    public void fileThatIsNoImageFailsAndTheRestIsDone() throws Exception {
        File text = write(new File(dir, "notes.txt"), "no pixels here".getBytes());
        ImageResizerActivity activity = openSelection(text, image("b.png", 40, 20, Bitmap.CompressFormat.PNG));
        resize(activity, "50", "50", true, false);
        AlertDialog errors = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text.getPath() + ": Failed - Invalid Image.\n", shadowOf(errors).getMessage().toString());
        assertArrayEquals(new int[]{20, 10}, size(new File(dir, "b (1).png")));
        // No output is written for the failed file, under its own name or a .jpg one.
        assertFalse(new File(dir, "notes.jpg").exists());
    }

    /**
     * The orientation tag set on the source must be on the copy. The stored 40x20 pixels still
     * halve to 20x10, unrotated.
     */
    @Test
    public void exifOrientationIsKept() throws Exception {
        File photo = image("photo.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImageResizerActivity activity = openSelection(photo);
        resize(activity, "50", "", true, true);
        File resized = new File(dir, "photo (1).jpg");
        assertArrayEquals(new int[]{20, 10}, size(resized));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(resized.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
    }

    /**
     * An empty width and height are refused first. With sizes filled in, unchecking the only image
     * is refused too, so no resize request is started.
     */
    @Test
    public void sizesAndACheckedImageAreNeeded() throws Exception {
        ImageResizerActivity activity = openSelection(image("a.png", 4, 4, Bitmap.CompressFormat.PNG));
        activity.findViewById(R.id.btn_resize).performClick();
        assertEquals("Enter the width and height.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.txt_width)).setText("2");
        ((EditText) activity.findViewById(R.id.txt_height)).setText("2");
        RecyclerView list = activity.findViewById(R.id.list);
        // Measuring and laying out the list creates the view holder for row 0, whose checkbox is
        // then clicked off.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.btn_resize).performClick();
        assertEquals("Select at least one image.", ShadowToast.getTextOfLatestToast());
        // Every service started so far carries no extras, so none was sent a resize job.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().allMatch(i -> i.getExtras() == null));
    }
}
