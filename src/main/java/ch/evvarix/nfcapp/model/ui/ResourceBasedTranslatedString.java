/*
 * Translated string whose text comes from the Android resource table at lookup time, not from a
 * map of languages, so the language follows the current resource configuration passed in.
 */
package ch.evvarix.nfcapp.model.ui;

import android.content.res.Resources;

import de.trox.flowcheck.R;

import java.util.Locale;

/**
 * Translated string that resolves to an Android string resource, either by resource id or by resource name.
 */
public class ResourceBasedTranslatedString extends TranslatedString {
    private String stringResourceName = null;
    private int stringResourceId =  0;

    public ResourceBasedTranslatedString(String resourceName) {
        this.stringResourceName = resourceName;
    }

    @Override
    public String getName() {
        // When there is no resource name, a name is built from the numeric id, so id 0 gives
        // TranslatedStringWithResourceId_0.
        if (this.stringResourceName == null) {
            return String.format(Locale.US, "TranslatedStringWithResourceId_%d", stringResourceId);
        }
        return this.stringResourceName;
    }

    @Override
    public String getTranslation(Resources resources) {
        // any app resource works to determine the package holding the string resources
        final String resourcePackageName = resources.getResourcePackageName(R.string.app_name);
        String stringResource = "";
        if (this.stringResourceId != 0) {
            stringResource = resources.getString(this.stringResourceId);
        } else {
            // Name lookup runs in the package that owns the app's resources. An unknown name fails
            // with IllegalArgumentException instead of returning an empty string.
            final int resourceId = resources.getIdentifier(this.stringResourceName, "string", resourcePackageName);
            if (resourceId != 0) {
                stringResource = resources.getString(resourceId);
            } else {
                throw new IllegalArgumentException("no resource id for name " + this.stringResourceName);
            }
        }
        return stringResource;
    }

    @Override
    public String toString() {
        return "ResourcedBasedTranslatedString{" +
                "stringResourceName='" + stringResourceName + '\'' +
                "stringResourceId='" + stringResourceId + '\'' +
                '}';
    }
}
