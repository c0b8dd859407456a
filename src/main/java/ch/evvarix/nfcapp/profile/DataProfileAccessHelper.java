/*
 * Navigates a parsed PartialModel. The first data profile supplies the id, the key-value
 * properties and the list of subprofile references, and each reference is resolved against the
 * model's subprofile definitions by id and version. getDataPoints walks the resolved subprofiles
 * in reference order and wraps each datapoint in a DatapointFeatureReader. Null lists in the model
 * count as empty. A missing data profile, an unresolvable reference, an undefined property or a
 * datapoint without an id each raise ProfileException.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.profile.xml.DataProfileXml;
import ch.evvarix.nfcapp.profile.xml.Datapoint;
import ch.evvarix.nfcapp.profile.xml.PartialModel;
import ch.evvarix.nfcapp.profile.xml.PropertyXml;
import ch.evvarix.nfcapp.profile.xml.SubProfile;
import ch.evvarix.nfcapp.profile.xml.SubProfileRef;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DataProfileAccessHelper {

    /**
     * Only the first data profile counts and any further ones are ignored; a null or empty list
     * throws.
     */
    private final DataProfileXml getDataProfile(PartialModel partialModel) throws ProfileException {
        List<DataProfileXml> dataProfiles = partialModel.getDataprofiles();
        if (dataProfiles == null) {
            dataProfiles = CollectionsKt.emptyList();
        }
        if (dataProfiles.size() > 0) {
            return dataProfiles.get(0);
        }
        throw new ProfileException("Profile does not contain a DataProfile definition.");
    }

    private final SubProfile findSubProfile(PartialModel partialModel, SubProfileRef subProfileRef) throws ProfileException {
        List<SubProfile> subprofiles = partialModel.getSubprofiles();
        if (subprofiles == null) {
            subprofiles = CollectionsKt.emptyList();
        }
        for (SubProfile subprofile : subprofiles) {
            // A match needs both id and version to be equal, and both must be non-empty on the
            // definition. A subprofile with the right id but another version is not picked, and
            // the first match in list order wins.
            if (!Strings.isNullOrEmpty(subprofile.getId()) && Intrinsics.areEqual((Object) subprofile.getId(), (Object) subProfileRef.getId())
                    && !Strings.isNullOrEmpty(subprofile.getVersion()) && Intrinsics.areEqual((Object) subprofile.getVersion(), (Object) subProfileRef.getVersion())) {
                return subprofile;
            }
        }
        throw new ProfileException("Reference to subProfile can not be resolved: " + subProfileRef.getId() + "(" + subProfileRef.getVersion() + ")");
    }

    public final DataProfileId getDataProfileId(PartialModel partialModel) throws ProfileException {
        DataProfileXml dataprofile = getDataProfile(partialModel);
        String id = dataprofile.getId();
        String version = dataprofile.getVersion();
        return new DataProfileId(id, version);
    }

    /**
     * The result is ordered by subprofile reference, then by datapoint order within each
     * subprofile; the flag is passed unchanged to every reader.
     */
    public final List<DataPointAccessor> getDataPoints(PartialModel partialModel, boolean useLegacyIdentifier) throws ProfileException {
        List<DataPointAccessor> dataPoints = new ArrayList<>();
        for (SubProfile subProfile : getSubProfiles(partialModel)) {
            List<Datapoint> datapoints = subProfile.getDatapoints();
            if (datapoints == null) {
                datapoints = CollectionsKt.emptyList();
            }
            for (Datapoint datapoint : datapoints) {
                // One datapoint with a null or empty id aborts the whole call, so no partial list
                // is returned.
                if (Strings.isNullOrEmpty(datapoint.getId())) {
                    throw new ProfileException("No Id defined for Datapoint");
                }
                dataPoints.add(new DatapointFeatureReader(subProfile, datapoint, useLegacyIdentifier));
            }
        }
        return dataPoints;
    }

    /**
     * Returns the value of the first property whose key equals the given key. A missing key
     * throws, which DeviceProfileFactory relies on to treat one property as optional.
     */
    public final String getProperty(PartialModel partialModel, String key) throws ProfileException {
        List<PropertyXml> properties = getDataProfile(partialModel).getProperties();
        if (properties == null) {
            properties = CollectionsKt.emptyList();
        }
        for (PropertyXml property : properties) {
            if (property.getKey() != null && Intrinsics.areEqual((Object) property.getKey(), (Object) key)) {
                return property.getValue();
            }
        }
        throw new ProfileException("Property is not defined: " + key);
    }

    public final List<SubProfile> getSubProfiles(PartialModel partialModel) throws ProfileException {
        List<SubProfile> subProfiles = new ArrayList<>();
        List<SubProfileRef> subProfileRefs = getDataProfile(partialModel).getSubProfileRefs();
        if (subProfileRefs == null) {
            subProfileRefs = CollectionsKt.emptyList();
        }
        for (SubProfileRef subProfileRef : subProfileRefs) {
            // the "default" sub profile is not resolved
            if (!Intrinsics.areEqual((Object) "default", (Object) subProfileRef.getId())) {
                // An unresolvable reference throws out of this loop, so one bad reference fails
                // the whole list.
                subProfiles.add(findSubProfile(partialModel, subProfileRef));
            }
        }
        return subProfiles;
    }
}
