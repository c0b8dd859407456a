/*
 * Maps objects to display strings: a TranslatedString translates itself with the app resources,
 * and any other object is looked up as a key in a map of string resource IDs.
 */
package ch.ergon.android.util;

import android.content.Context;

import androidx.annotation.Nullable;

import ch.evvarix.nfcapp.model.ui.TranslatedString;

import java.util.HashMap;
import java.util.Map;

public class ResourceStringResolver {

    private final Context context;
    private final Map<Object, Integer> translations;

    public ResourceStringResolver(final Context context) {
        this.context = context.getApplicationContext();
        this.translations = new HashMap<>();
    }

    @Nullable
    public String resolve(final Object object) {
        if (object instanceof TranslatedString) {
            return ((TranslatedString) object).getTranslation(this.context.getResources());
        }

        final Integer resId = this.translations.get(object);
        // An object with no mapping, including null, yields null rather than an exception.
        if (resId == null) {
            return null;
        }

        return this.context.getString(resId);
    }

}
