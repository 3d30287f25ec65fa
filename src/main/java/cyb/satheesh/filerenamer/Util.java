package cyb.satheesh.filerenamer;

/**
 * App-wide settings shared by every screen. The external storage fields mirror the "cybapps"
 * preferences SAF_location, SAF_hasSdcard and SAF_isSdcardwritable; "-1" means no location is set.
 */
public class Util {
    public static boolean isBlacktheme = false;
    /**
     * The app has no purchase flow, so this stays false.
     */
    public static boolean isPremium = false;
    public static String ext_path = "-1";
    public static boolean hasSdcard = false;
    public static boolean isSdcardwritable = false;
}
