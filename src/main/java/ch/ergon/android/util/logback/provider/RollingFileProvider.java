/*
 * Logback file provider that can also create file handles from names, which the matchers use.
 */
package ch.ergon.android.util.logback.provider;

import androidx.annotation.NonNull;

import ch.qos.logback.core.rolling.helper.FileProvider;

import java.io.File;

public interface RollingFileProvider extends FileProvider {

    @NonNull
    File newFile(@NonNull String name);

}
