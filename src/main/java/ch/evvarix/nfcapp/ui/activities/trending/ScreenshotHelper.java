/*
 * Captures what a view currently shows on screen as a bitmap and hands it to a callback. From
 * Android O onward it asks PixelCopy for the window area under the view and delivers the result
 * asynchronously through PixelCopyListener; on older versions it copies the view's drawing cache
 * and calls the callback synchronously. If the activity has no window, nothing is captured and the
 * callback is never called.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import ch.ergon.android.util.AppLog.TaggedLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotHelper {
    public static final ScreenshotHelperCompanion companion = new ScreenshotHelperCompanion(null);
    private static final TaggedLogger log = new TaggedLogger(ScreenshotHelper.class);

    public final void capture(View view, Activity activity, Function1<? super Bitmap, Unit> callback) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Window window = activity.getWindow();
        if (window != null) {
            // The bitmap is sized to the view's current width and height, so the view must already
            // be laid out.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            int[] location = new int[2];
            // Fills location with the view's top-left corner in window coordinates, the reference
            // frame PixelCopy.request expects.
            view.getLocationInWindow(location);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Example: a 1080 by 600 view at window position (0, 200) gives the area
                    // Rect(0, 200, 1080, 800).
                    Rect area = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                    // A Handler created without arguments binds to the calling thread's looper, so
                    // the listener, and therefore the callback, runs on that thread.
                    PixelCopy.request(window, area, bitmap, new PixelCopyListener(bitmap, view, callback), new Handler());
                } else {
                    // The drawing cache is enabled only long enough to build it and take a bitmap
                    // from it, then disabled again.
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache(true);
                    Bitmap bitmap_new = Bitmap.createBitmap(view.getDrawingCache());
                    Intrinsics.checkNotNullExpressionValue(bitmap_new, "Bitmap.createBitmap(view.getDrawingCache())");
                    view.setDrawingCacheEnabled(false);
                    callback.invoke(bitmap_new);
                }
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from the capture is only logged; the callback is not
                // invoked in that case.
                log.errorMessage("Screenshots may only be taken from from Window's with a non-null DecorView.");
            }

        }
    }

    /**
     * Shared with PixelCopyListener, which logs failed copy results under this class's tag.
     */
    public static final TaggedLogger getLog() {
        return log;
    }

    public static final class ScreenshotHelperCompanion {
        private ScreenshotHelperCompanion() {
        }

        public ScreenshotHelperCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
