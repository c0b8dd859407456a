/*
 * Reports free space on external app storage, on the internal data partition and in the native
 * heap. Each method turns a byte count into the requested MemoryUnit through the shared
 * convertBytes helper. The two storage methods return null when their directory can't be resolved,
 * while the heap figure is always returned.
 */
package ch.evvarix.nfcapp.analytics;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class MemoryUsage {
    /**
     * Returns null unless external storage is in the "mounted" state and the app's external files
     * directory exists. Otherwise StatFs measures the bytes free on the volume that holds that
     * directory.
     */
    public static final Float getExternalFreeMemory(Context context, MemoryUnit memoryUnit) {
        File externalFilesDir;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(memoryUnit, "memoryUnit");
        // The assignment inside the condition runs only after the mounted check passes, so
        // getExternalFilesDir is never called for unmounted storage.
        if (Intrinsics.areEqual(Environment.getExternalStorageState(), "mounted") && (externalFilesDir = context.getExternalFilesDir(null)) != null) {
            return Float.valueOf(convertBytes(new StatFs(externalFilesDir.getPath()).getAvailableBytes(), memoryUnit));
        }
        return null;
    }

    public static final Float getInternalFreeMemory(MemoryUnit memoryUnit) {
        Intrinsics.checkNotNullParameter(memoryUnit, "memoryUnit");
        File dataDirectory = Environment.getDataDirectory();
        if (dataDirectory != null) {
            return Float.valueOf(convertBytes(new StatFs(dataDirectory.getPath()).getAvailableBytes(), memoryUnit));
        }
        return null;
    }

    /**
     * Measures free bytes in the native heap through Debug, not in the Java heap.
     */
    public static final float getNativeHeapFreeMemory(MemoryUnit memoryUnit) {
        Intrinsics.checkNotNullParameter(memoryUnit, "memoryUnit");
        return convertBytes(Debug.getNativeHeapFreeSize(), memoryUnit);
    }

    /**
     * Divides by powers of 1024, so 3145728 bytes gives 3.0 in MB and 3072.0 in KB. The float
     * result can lose precision on very large counts. Any unit other than B, KB or MB throws
     * NoWhenBranchMatchedException.
     */
    private static final float convertBytes(long bytes, MemoryUnit memoryUnit) {
        float f;
        float f2;
        switch (memoryUnit) {
            case B:
                return 1.0f * ((float) bytes);
            case KB:
                f = (float) bytes;
                f2 = 1024.0f;
                break;
            case MB:
                f = (float) bytes;
                f2 = 1048576.0f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return f / f2;
    }
}
