/*
 * Immutable pair of a CloudStatusLevel and its URL, compared by value. A shared EMPTY instance
 * holds UNKNOWN with an empty URL and is returned by both COMPANION.getEmpty() and getEMPTY().
 */
package ch.evvarix.nfcapp.cloud;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a cloud status state together with its associated URL.
 *
 * @property state The [CloudStatusLevel] of the cloud.
 * @property url   The URL belonging to the state.
 */
public final class CloudStatusInfo {
    /**
     * Assigned once in the static block below; both accessors hand out this same instance.
     */
    private static final CloudStatusInfo EMPTY;

    public static final Companion COMPANION = new Companion(null);

    private final CloudStatusLevel state;
    private final String url;

    public CloudStatusInfo(CloudStatusLevel state, String url) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(url, "url");
        this.state = state;
        this.url = url;
    }

    /**
     * Defaulting constructor: when bit 2 of mask is set, str is ignored and the URL becomes empty.
     * Other mask bits are not read and marker is unused. The static block calls it with mask 2 and
     * a null str.
     */
    public CloudStatusInfo(CloudStatusLevel cloudStatusLevel, String str, int mask, DefaultConstructorMarker marker) {
        this(cloudStatusLevel, (mask & 2) != 0 ? "" : str);
    }

    public final CloudStatusLevel getState() {
        return this.state;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CloudStatusInfo) {
                CloudStatusInfo cloudStatusInfo = (CloudStatusInfo) obj;
                if (Intrinsics.areEqual(this.state, cloudStatusInfo.state) && Intrinsics.areEqual(this.url, cloudStatusInfo.url)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        CloudStatusLevel cloudStatusLevel = this.state;
        // Uses the same two fields as equals, combined as 31 * hash(state) + hash(url), so equal
        // instances always share a hash code.
        int hashCode = (cloudStatusLevel != null ? cloudStatusLevel.hashCode() : 0) * 31;
        String str = this.url;
        return hashCode + (str != null ? str.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CloudStatusInfo(state=" + this.state + ", url=" + this.url + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final CloudStatusInfo getEmpty() {
            return CloudStatusInfo.EMPTY;
        }
    }

    static {
        CloudStatusLevel cloudStatusLevel = CloudStatusLevel.UNKNOWN;
        EMPTY = new CloudStatusInfo(cloudStatusLevel, null, 2, null);
    }

    public static final CloudStatusInfo getEMPTY() {
        return EMPTY;
    }
}
