/*
 * Converts a DisplayParameter into a TranslatedString, or resolves it to a typed value with a
 * caller-supplied fallback.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.TranslatedString;

public interface DisplayParameterTranslator {

    TranslatedString translate(DisplayParameter displayParameter);

    <T> T resolveOr(DisplayParameter displayParameter, T defaultValue);

    <T> T resolveOrDefault(DisplayParameter displayParameter, T defaultValue);
}
