/*
 * Turns a parsed PartialModel into a DeviceProfile. The versions and the legacy-identifier flag
 * come from data profile properties, and the data profile id and every subprofile defined in the
 * model are recorded. Each datapoint carrying the required aspect becomes a DeviceProperty. All
 * model lookups go through DataProfileAccessHelper, and the legacy flag read here is also handed
 * to the datapoint readers.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.profile.xml.PartialModel;
import ch.evvarix.nfcapp.profile.xml.SubProfile;
import ch.ergon.android.util.AppLog.TaggedLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeviceProfileFactory {
    private static final TaggedLogger LOG = new TaggedLogger(DeviceProfileFactory.class);

    private final DataProfileAccessHelper dataProfileAccessHelper;

    public static final Companion Companion = new Companion(null);

    public DeviceProfileFactory(DataProfileAccessHelper dataProfileAccessHelper) {
        this.dataProfileAccessHelper = dataProfileAccessHelper;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final DeviceProperty createDeviceProperty(DataPointAccessor dataPoint) throws ProfileException {
        return new DatapointPropertyBuilder(dataPoint).buildDeviceProperty();
    }

    public final DeviceProfile buildDeviceProfile(PartialModel partialModel, String profileName, DeviceProfile.DeviceProfileSource profileSource) throws ProfileException {
        DeviceProfile.DeviceProfileBuilder builder = DeviceProfile.deviceProfile();

        // Both properties are required: getProperty throws ProfileException if either is absent,
        // before anything is built.
        String headerVersion = dataProfileAccessHelper.getProperty(partialModel, "dhv");
        String dataVersion = dataProfileAccessHelper.getProperty(partialModel, "ddv");

        // Stays true only when the property is missing. When it is present, Boolean.parseBoolean
        // yields true only for "true" in any letter case, so any other text turns the flag off.
        boolean useLegacyDataProfile1Identifier = true;
        try {
            useLegacyDataProfile1Identifier = Boolean.parseBoolean(dataProfileAccessHelper.getProperty(partialModel, "UseLegacyDataProfile1Identifier"));
        } catch (ProfileException ignored) {
        }
        try {
            // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x10" gives
            // 16 and "10" gives 10; unparsable text is rethrown as ProfileException.
            Integer intDataVersion = Integer.decode(dataVersion);
            builder.dataVersion(intDataVersion)
                    .headerVersion(Integer.decode(headerVersion))
                    .useLegacyDataProfile1Identifier(useLegacyDataProfile1Identifier)
                    .name(profileName)
                    .source(profileSource);
        } catch (NumberFormatException e) {
            throw new ProfileException("ddv or dhv not in hex integer format", new Object[]{e});
        }
        builder.dataProfileId(dataProfileAccessHelper.getDataProfileId(partialModel));

        // Records every subprofile defined in the model, including unreferenced ones, whereas the
        // datapoints below come only from referenced subprofiles.
        for (SubProfile subProfile : partialModel.getSubprofiles()) {
            String id = subProfile.getId();
            String version = subProfile.getVersion();
            builder.addSubprofile(new DataProfileId(id, version));
        }

        for (DataPointAccessor dataPoint : dataProfileAccessHelper.getDataPoints(partialModel, useLegacyDataProfile1Identifier)) {
            // Datapoints without the aspect are logged as a warning and left out rather than
            // failing the build.
            if (dataPoint.hasAspect("belimoassistant")) {
                builder.addProperty(createDeviceProperty(dataPoint));
            } else {
                LOG.profileWarn("Datapoint " + dataPoint.getPropertyId() + " in profile " + profileName + " does not support Contoso assistant aspect and is skipped. ");
            }
        }
        return builder.build();
    }
}
