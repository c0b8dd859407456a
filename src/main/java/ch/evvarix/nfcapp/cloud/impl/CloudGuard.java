/*
 * Gates cloud calls on the cloud-available preference. Each run or invoke method checks
 * ApplicationPreferences.isCloudAvailable() on every call, then either runs the given Kotlin
 * function or logs at debug level that the call was suppressed. Because the check repeats per
 * call, a change to the preference takes effect on the next call.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.ergon.android.util.AppLog.TaggedLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Class that makes sure that cloud functionality can be disabled.
 */
public final class CloudGuard {

    public static final Companion Companion = new Companion(null);

    private final ApplicationPreferences preferences;

    public CloudGuard(ApplicationPreferences prefs) {
        preferences = prefs;
    }

    public void runNamedCloudCall(String functionName, Function0<Unit> cloudFunction) {
        if (!preferences.isCloudAvailable()) {
            logSuppressedCall(functionName);
        } else {
            cloudFunction.invoke();
        }
    }

    /**
     * Uses the function object's toString() as the name logged when the call is suppressed.
     */
    public void runCloudFunction(Function0<Unit> cloudFunction) {
        runNamedCloudCall(cloudFunction.toString(), cloudFunction);
    }

    public <Input> void invokeCloudFunction(Function1<? super Input, Unit> cloudFunction, Input param) {
        if (!preferences.isCloudAvailable()) {
            logSuppressedCall(cloudFunction.toString());
        } else {
            cloudFunction.invoke(param);
        }
    }

    /**
     * Returns null when the cloud is disabled, so callers must handle null even if the function
     * itself never returns it.
     */
    public <Input, Out> Out invokeCloudFunctionWithResult(
            Function1<? super Input, ? extends Out> cloudFunction,
            Input param
    ) {
        final Out result;
        if (!preferences.isCloudAvailable()) {
            logSuppressedCall(cloudFunction.toString());
            result = null;
        } else {
            result = cloudFunction.invoke(param);
        }
        return result;
    }

    private void logSuppressedCall(String name) {
        LOG.debug("Suppressing call of %s because cloud functionality is disabled", name);
    }

    private static final TaggedLogger LOG = new TaggedLogger(CloudGuard.class);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
