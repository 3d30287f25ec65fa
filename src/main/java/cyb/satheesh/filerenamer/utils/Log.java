/*
 * Wraps android.util.Log at the debug, error, info, verbose and warning levels and passes a
 * message on only when LOG is true; with LOG a false constant, every call prints nothing.
 */
package cyb.satheesh.filerenamer.utils;

public class Log {
	static final boolean LOG = false;

	public static void d(String tag, String s) {
		if (LOG) {
			android.util.Log.d(tag, s);
		}
	}

	public static void e(String tag, String s) {
		if (LOG) {
			android.util.Log.e(tag, s);
		}
	}

	public static void i(String tag, String s) {
		if (LOG) {
			android.util.Log.i(tag, s);
		}
	}

	public static void v(String tag, String s) {
		if (LOG) {
			android.util.Log.v(tag, s);
		}
	}

	public static void w(String tag, String s) {
		if (LOG) {
			android.util.Log.w(tag, s);
		}
	}
}
