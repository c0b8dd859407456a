/*
 * Receives the outcome of an asynchronous PixelCopy request started by ScreenshotHelper. On
 * success the filled bitmap is passed to the callback; any other result code is only logged, and
 * the callback is not called.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    final Bitmap bitmap;
    final View view;
    final Function1 callback;

    PixelCopyListener(Bitmap bitmap, View view, Function1 callback) {
        this.bitmap = bitmap;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // Zero is PixelCopy.SUCCESS; other codes such as a timeout or a source without content end
        // up in the log.
        if (copyResult == 0) {
            Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
            callback.invoke(bitmap);
        } else {
            ScreenshotHelper.getLog().errorMessage("Error while taking screenshot %s", Integer.valueOf(copyResult));
        }
    }
}
