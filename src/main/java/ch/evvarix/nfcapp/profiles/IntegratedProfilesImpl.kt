/*
 * Supplies the app's fixed catalogue of built-in device profiles and a predicate that narrows it
 * to a subset. getProfileDescriptors builds every descriptor inline, each pairing an XML file name
 * with display text, two numbers and the data profile ids it lists. FlowCheckProfileFilter,
 * returned by isEnabled, accepts a descriptor when its dataVersion is in a short fixed list,
 * unless the variant comparison lets every descriptor through. getEnabledProfileDescriptors passes
 * this object to the shared helper on ProfileDescriptorProvider, which can reach both the full
 * catalogue and that predicate through it. No state is kept between calls, and each call to either
 * list-building method constructs its list anew.
 */
package ch.evvarix.nfcapp.profiles

import androidx.annotation.Keep

import ch.evvarix.nfcapp.profile.DataProfileId
import ch.evvarix.nfcapp.profile.DeviceProfile.DeviceProfileSource
import ch.evvarix.nfcapp.profile.ProfileDescriptor
import ch.evvarix.nfcapp.profile.ProfileDescriptorProvider

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this object and its
 * members, even where nothing in the shrunk code refers to them directly.
 */
@Keep
object IntegratedProfilesImpl : ProfileDescriptorProvider {

    /**
     * Returns a freshly built list on every call, so callers may hold or filter the result without
     * affecting later calls. In each entry the fourth argument matches the two-digit group in the
     * file name (01, 04 or 06). The fifth argument equals that file name's last six characters
     * read as hexadecimal: 0x360000 is 3538944 and 0x000BEE is 3054. A new entry should keep the
     * file name, this number and the first DataProfileId consistent in the same way.
     */
    override fun getProfileDescriptors(): List<ProfileDescriptor>
        {
            // Every descriptor in this catalogue is tagged with the same BUILT_IN source, so one
            // local value is shared by all entries.
            val sourceBuiltInProfiles = DeviceProfileSource.BUILT_IN
            // Most entries list a single DataProfileId whose name is the file name's stem without
            // separators ("PROFILE_DDV_04_360000.xml" gives "DDV04360000") and whose version is
            // "1.0". The "VAV AP PD" family instead lists two or three shared ids in differing
            // orders, with "D45EuDN7" at "1.0", "1.1", "1.8" and "1.10". The 06 group uses ids
            // such as "EnergyValve4" with three-part versions. Versions are plain strings, so
            // "1.10" and "1.1" are different values, and how they are matched is decided wherever
            // DataProfileId is compared.
            return listOf(
                ProfileDescriptor("PROFILE_DDV_01_000001.xml", sourceBuiltInProfiles, "VAV", 1, 1, listOf(
                    DataProfileId("DDV01000001", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_000BEE.xml", sourceBuiltInProfiles, "Meine Biene", 4, 3054, listOf(
                    DataProfileId("DDV04000BEE", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360000.xml", sourceBuiltInProfiles, "PR-AZ", 4, 3538944, listOf(
                    DataProfileId("DDV04360000", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360001.xml", sourceBuiltInProfiles, "PR-AZ KPI", 4, 3538945, listOf(
                    DataProfileId("DDV04360001", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360002.xml", sourceBuiltInProfiles, "PR-AZ KPI Plus", 4, 3538946, listOf(
                    DataProfileId("DDV04360002", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360003.xml", sourceBuiltInProfiles, "PR-AZ KPI Plus Curve", 4, 3538947, listOf(
                    DataProfileId("DDV04360003", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360004.xml", sourceBuiltInProfiles, "PR-AZ v1.11", 4, 3538948, listOf(
                    DataProfileId("DDV04360004", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360010.xml", sourceBuiltInProfiles, "PR-BAC", 4, 3538960, listOf(
                    DataProfileId("DDV04360010", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360011.xml", sourceBuiltInProfiles, "PR-BAC KPI", 4, 3538961, listOf(
                    DataProfileId("DDV04360011", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360012.xml", sourceBuiltInProfiles, "PR-BAC/mod KPI", 4, 3538962, listOf(
                    DataProfileId("DDV04360012", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360013.xml", sourceBuiltInProfiles, "PR-BAC/mod KPI Plus", 4, 3538963, listOf(
                    DataProfileId("DDV04360013", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360014.xml", sourceBuiltInProfiles, "PR-BAC/mod KPI Plus Curve", 4, 3538964, listOf(
                    DataProfileId("DDV04360014", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360015.xml", sourceBuiltInProfiles, "PR-BAC/mod v1.11", 4, 3538965, listOf(
                    DataProfileId("DDV04360015", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360020.xml", sourceBuiltInProfiles, "PR-SuperCap", 4, 3538976, listOf(
                    DataProfileId("DDV04360020", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360021.xml", sourceBuiltInProfiles, "PR-SuperCap KPI", 4, 3538977, listOf(
                    DataProfileId("DDV04360021", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360022.xml", sourceBuiltInProfiles, "PR-SuperCap BAC/mod KPI", 4, 3538978, listOf(
                    DataProfileId("DDV04360022", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360023.xml", sourceBuiltInProfiles, "PR-SuperCap BAC/mod KPI Plus", 4, 3538979, listOf(
                    DataProfileId("DDV04360023", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360024.xml", sourceBuiltInProfiles, "PR-SuperCap BAC/mod KPI Plus Curve", 4, 3538980, listOf(
                    DataProfileId("DDV04360024", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360025.xml", sourceBuiltInProfiles, "PR-SuperCap BAC/mod v1.11", 4, 3538981, listOf(
                    DataProfileId("DDV04360025", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360030.xml", sourceBuiltInProfiles, "PM-AZ Cloud", 4, 3538992, listOf(
                    DataProfileId("DDV04360030", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360031.xml", sourceBuiltInProfiles, "PM-AZ Cloud KPI Plus", 4, 3538993, listOf(
                    DataProfileId("DDV04360031", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360032.xml", sourceBuiltInProfiles, "PM-AZ Cloud KPI Plus Curve", 4, 3538994, listOf(
                    DataProfileId("DDV04360032", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360033.xml", sourceBuiltInProfiles, "PM-AZ v1.11", 4, 3538995, listOf(
                    DataProfileId("DDV04360033", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360040.xml", sourceBuiltInProfiles, "PM-BAC Cloud", 4, 3539008, listOf(
                    DataProfileId("DDV04360040", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360041.xml", sourceBuiltInProfiles, "PM-BAC/mod Cloud", 4, 3539009, listOf(
                    DataProfileId("DDV04360041", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360042.xml", sourceBuiltInProfiles, "PM-BAC/mod Cloud KPI Plus", 4, 3539010, listOf(
                    DataProfileId("DDV04360042", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360043.xml", sourceBuiltInProfiles, "PM-BAC/mod Cloud KPI Plus Curve", 4, 3539011, listOf(
                    DataProfileId("DDV04360043", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360044.xml", sourceBuiltInProfiles, "PM-BAC/mod v1.11", 4, 3539012, listOf(
                    DataProfileId("DDV04360044", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360050.xml", sourceBuiltInProfiles, "PM-SuperCap Cloud", 4, 3539024, listOf(
                    DataProfileId("DDV04360050", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360051.xml", sourceBuiltInProfiles, "PM-SuperCap BAC/mod Cloud", 4, 3539025, listOf(
                    DataProfileId("DDV04360051", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360052.xml", sourceBuiltInProfiles, "PM-SuperCap BAC/mod Cloud KPI Plus", 4, 3539026, listOf(
                    DataProfileId("DDV04360052", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360053.xml", sourceBuiltInProfiles, "PM-SuperCap BAC/mod Cloud KPI Plus Curve", 4, 3539027, listOf(
                    DataProfileId("DDV04360053", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_360054.xml", sourceBuiltInProfiles, "PM-SuperCap BAC/mod v1.11", 4, 3539028, listOf(
                    DataProfileId("DDV04360054", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0000.xml", sourceBuiltInProfiles, "6-way EPIV", 4, 4063232, listOf(
                    DataProfileId("DDV043E0000", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0001.xml", sourceBuiltInProfiles, "6-way EPIV v2", 4, 4063233, listOf(
                    DataProfileId("DDV043E0001", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0002.xml", sourceBuiltInProfiles, "6-way EPIV NFCSilent v2", 4, 4063234, listOf(
                    DataProfileId("DDV043E0002", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0023.xml", sourceBuiltInProfiles, "VAV AP PD", 4, 4063267, listOf(
                    DataProfileId("eEI7aj38", "0.1"),
                    DataProfileId("D45EuDN7", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0025.xml", sourceBuiltInProfiles, "VAV AP PD Extended", 4, 4063269, listOf(
                    DataProfileId("D45EuDN7", "1.1"),
                    DataProfileId("eEI7aj38", "0.1"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0026.xml", sourceBuiltInProfiles, "VAV AP PD  with PoE", 4, 4063270, listOf(
                    DataProfileId("default", "0.1"),
                    DataProfileId("D45EuDN7", "1.8"),
                    DataProfileId("eEI7aj38", "0.1"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E0027.xml", sourceBuiltInProfiles, "VAV AP PD  with PoE II", 4, 4063271, listOf(
                    DataProfileId("default", "0.1"),
                    DataProfileId("eEI7aj38", "0.1"),
                    DataProfileId("D45EuDN7", "1.10"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_3E00E0.xml", sourceBuiltInProfiles, "CQ BACnet", 4, 4063456, listOf(
                    DataProfileId("DDV043E00E0", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_4F0000.xml", sourceBuiltInProfiles, "Room Unit RS1", 4, 5177344, listOf(
                    DataProfileId("DDV044F0000", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_610000.xml", sourceBuiltInProfiles, "VRU D3 / M1 / M1R", 4, 6356992, listOf(
                    DataProfileId("DDV04610000", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_610001.xml", sourceBuiltInProfiles, "VRU D3 / M1 / M1R v2", 4, 6356993, listOf(
                    DataProfileId("DDV04610001", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_610002.xml", sourceBuiltInProfiles, "VRU D3 / M1 / M1R v3", 4, 6356994, listOf(
                    DataProfileId("DDV04610002", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_F00000.xml", sourceBuiltInProfiles, "Northwind LC", 4, 15728640, listOf(
                    DataProfileId("DDV04F00000", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_F00010.xml", sourceBuiltInProfiles, "Smart Bypass Damper", 4, 15728656, listOf(
                    DataProfileId("DDV04F00010", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_F00050.xml", sourceBuiltInProfiles, "Contoso LC", 4, 15728720, listOf(
                    DataProfileId("DDV04F00050", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_F00060.xml", sourceBuiltInProfiles, "Act-Aqua", 4, 15728736, listOf(
                    DataProfileId("DDV04F00060", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_FFFF70.xml", sourceBuiltInProfiles, "Room Unit vROU", 4, 16777072, listOf(
                    DataProfileId("DDV04FFFF70", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_04_FFFF71.xml", sourceBuiltInProfiles, "Room Unit vROU with display stage 1", 4, 16777073, listOf(
                    DataProfileId("DDV04FFFF71", "1.0"),
                )),
                ProfileDescriptor("PROFILE_DDV_06_290010.xml", sourceBuiltInProfiles, "EnergyValve 4.0", 6, 2686992, listOf(
                    DataProfileId("EnergyValve4", "0.9.4"),
                )),
                ProfileDescriptor("PROFILE_DDV_06_290011.xml", sourceBuiltInProfiles, "EnergyValve 4.0 v2", 6, 2686993, listOf(
                    DataProfileId("EnergyValve4", "0.9.6"),
                )),
                ProfileDescriptor("PROFILE_DDV_06_290040.xml", sourceBuiltInProfiles, "ThermalEnergyMeter", 6, 2687040, listOf(
                    DataProfileId("ThermalEnergyMeter4", "0.4.3"),
                )),
                ProfileDescriptor("PROFILE_DDV_06_290041.xml", sourceBuiltInProfiles, "ThermalEnergyMeter v2", 6, 2687041, listOf(
                    DataProfileId("ThermalEnergyMeter4", "0.4.5"),
                )),
            )
        }

    /**
     * A singleton function object, so isEnabled hands out the same predicate instance each time
     * instead of allocating a new lambda.
     */
    private object FlowCheckProfileFilter : (ProfileDescriptor) -> Boolean {
        /**
         * Returns true to keep a descriptor and false to drop it. Only the descriptor's
         * dataVersion is examined, so name, file and data profile ids have no effect on the
         * result.
         */
        override fun invoke(descriptor: ProfileDescriptor): Boolean {
            // Build variant the app was compiled for
            val modVariant = "fabrikamFlowCheck"
            // A variant string different from "fabrikamFlowCheck" makes every descriptor pass
            // unfiltered. With the two strings as written here they are equal, so execution always
            // continues to the data-version check below.
            if ("fabrikamFlowCheck" != modVariant) return true
            // These eight numbers appear as fifth arguments of the "VAV", the four "VAV AP PD" and
            // the three "VRU D3 / M1 / M1R" entries above. Adding a profile to the enabled set
            // means adding its number here as well as listing it in getProfileDescriptors. The
            // list is rebuilt on each invocation.
            val dataVersions = listOf(
                1, 4063267, 4063269, 4063270, 4063271, 6356992, 6356993, 6356994
            )
            // Membership is exact Int equality through List.contains, checked by scanning the
            // eight entries. For example, a descriptor with dataVersion 4063267 passes, while one
            // with 3538944 is rejected. Any descriptor whose number is missing from the list is
            // filtered out, and no error is raised.
            return descriptor.dataVersion in dataVersions
        }
    }

    /**
     * Exposes the filter as a plain (ProfileDescriptor) -> Boolean, so callers can apply it to any
     * list of descriptors, including ones not built here.
     */
    override fun isEnabled(): (ProfileDescriptor) -> Boolean = FlowCheckProfileFilter

    /**
     * Filtering is delegated to the shared helper rather than done locally. Passing this object
     * gives the helper access to both getProfileDescriptors and isEnabled, so changing either one
     * changes what this method returns.
     */
    override fun getEnabledProfileDescriptors(): List<ProfileDescriptor> =
        ProfileDescriptorProvider.ProfileDescriptorFilters.getEnabledDescriptors(this)

}
