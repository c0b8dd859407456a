/*
 * Describes the UI layer over a device Configuration. It holds the edited and the original
 * configuration, the device and UI profiles, the current screen and an expert-mode switch. It
 * answers visibility, modification and title queries per screen, parameter and property. Parameter
 * values are read and written through display parameters, and scripts run together with the set of
 * changed property names. update, applyFilters and reset replace or narrow that state. The nested
 * Headers class is an immutable value that bundles four header strings.
 */
package ch.evvarix.nfcapp.model.config;

import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public interface UiConfiguration {

    boolean isEditable();

    void setExpertMode(boolean expertMode);

    void setCurrentScreen(Screen screen);

    Screen getCurrentScreen();

    boolean isScreenVisible(Screen screen);

    boolean isScreenModified(Screen screen);

    String getScreenTitle(Screen screen);

    void setConfiguration(Configuration newConfiguration);

    Configuration getOriginalConfiguration();

    Configuration getConfiguration();

    DeviceProfile getDeviceProfile();

    UiProfile getUiProfile();

    void setUiProfile(UiProfile uiProfile);

    ParameterVisibility getVisibility();

    Headers getHeaders();

    LabelProvider getLabelProvider();

    boolean isPropertyVisible(DeviceProperty property);

    boolean isParameterVisible(DisplayParameter parameter);

    void setParameterValue(DisplayParameter parameter, Object value);

    Object getParameterValue(DisplayParameter parameter);

    Object getRawParameterValue(DisplayParameter parameter);

    void runScript(JavaScriptFunction script, Set<String> changedProperties);

    void reset();

    void applyFilters(Configuration propertiesFilter, DevicePropertyFilter propertyFilter,
                      DevicePropertyFilter statusFilter);

    void update(Configuration configuration, Configuration originalConfiguration, UiProfile ui);

    /**
     * Value class whose four strings are all non-null. Equality compares all four fields, and the
     * hash combines them in constructor order.
     */
    final class Headers {
        private final String screenTitle;
        private final String installationLocation;
        private final String serialNumber;
        private final String debugInfo;

        public Headers(String screenTitle, String installationLocation, String serialNumber,
                       String debugInfo) {
            // All four strings go through Intrinsics.checkNotNullParameter before any field is assigned.
            Intrinsics.checkNotNullParameter(screenTitle, "screenTitle");
            Intrinsics.checkNotNullParameter(installationLocation, "installationLocation");
            Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
            Intrinsics.checkNotNullParameter(debugInfo, "debugInfo");
            // Fields are assigned only after all four checks pass, so a null argument throws
            // before any state is set and the getters never return null.
            this.screenTitle = screenTitle;
            this.installationLocation = installationLocation;
            this.serialNumber = serialNumber;
            this.debugInfo = debugInfo;
        }

        public final String getDebugInfo() {
            return this.debugInfo;
        }

        public final String getInstallationLocation() {
            return this.installationLocation;
        }

        public final String getScreenTitle() {
            return this.screenTitle;
        }

        public final String getSerialNumber() {
            return this.serialNumber;
        }

        public boolean equals(Object o) {
            if(this != o) {
                if(o instanceof UiConfiguration.Headers) {
                    UiConfiguration.Headers other = (UiConfiguration.Headers)o;
                    // Intrinsics.areEqual is null-safe equality, so the four fields are compared
                    // with equals in declaration order.
                    if(Intrinsics.areEqual(this.screenTitle, other.screenTitle) && Intrinsics.areEqual(this.installationLocation, other.installationLocation) && Intrinsics.areEqual(this.serialNumber, other.serialNumber) && Intrinsics.areEqual(this.debugInfo, other.debugInfo)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            // The result works out to h1·31³ + h2·31² + h3·31 + h4 over the four string hashes,
            // with int overflow wrapping silently. This keeps hashCode consistent with equals,
            // since equal fields give equal hashes.
            int result = (this.screenTitle != null ? this.screenTitle.hashCode() : 0) * 31;
            result = (result + (this.installationLocation != null ? this.installationLocation.hashCode() : 0)) * 31;
            result = (result + (this.serialNumber != null ? this.serialNumber.hashCode() : 0)) * 31;
            return result + (this.debugInfo != null ? this.debugInfo.hashCode() : 0);
        }

        public String toString() {
            return "Headers(screenTitle=" + this.screenTitle + ", installationLocation=" + this.installationLocation + ", serialNumber=" + this.serialNumber + ", debugInfo=" + this.debugInfo + ")";
        }
    }
}
