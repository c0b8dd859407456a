/*
 * FileProvider subclass that @Keep keeps intact, so it can still be referenced by its name.
 */
package ch.evvarix.nfcapp.application;

import androidx.annotation.Keep;

@Keep
public class GenericFileProvider extends androidx.core.content.FileProvider {
}
