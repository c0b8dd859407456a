/*
 * Thin wrapper around a Context that resolves colors, raw Resources and fonts, giving
 * TrendingGraph one object for all its resource lookups.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.Intrinsics;

public class ResourcesWrapper {
    private final Context context;

    public ResourcesWrapper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public int getColor(int colorRes) {
        // ContextCompat resolves the color resource id to an ARGB int, using the context's theme
        // where the platform supports it.
        return ContextCompat.getColor(this.context, colorRes);
    }

    public Resources getResources() {
        Resources resources = this.context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        return resources;
    }

    public Typeface getTypeface(int fontRes) {
        // ResourcesCompat.getFont may return null; TrendingGraph rejects a null font with
        // checkNotNull in its constructor.
        return ResourcesCompat.getFont(this.context, fontRes);
    }
}
