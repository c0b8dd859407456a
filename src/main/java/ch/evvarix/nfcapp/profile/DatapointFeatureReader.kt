/*
 * Reads typed settings from one datapoint of a subprofile by finding an aspect by name, then a
 * feature inside that aspect, and parsing its text. Every typed getter goes through
 * getStringValue, which returns null when the aspect list, the aspect or the feature is absent.
 * The getters then fall back to a default (booleans) or throw ProfileException with a message
 * naming subprofile, datapoint, aspect and feature. getPropertyId builds the id with or without
 * the subprofile id, as chosen by the constructor flag.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.profile.xml.Aspect
import ch.evvarix.nfcapp.profile.xml.Datapoint
import ch.evvarix.nfcapp.profile.xml.SubProfile
import java.util.regex.Pattern

class DatapointFeatureReader(private val subprofile: SubProfile, private val datapoint: Datapoint, private val withSubprofileId: Boolean) : DataPointAccessor {
    /**
     * Returns the first aspect whose name equals s exactly, or null when the datapoint has no
     * aspect list or no aspect matches.
     */
    private fun findAspect(s: String): Aspect? {
        val aspect: Aspect?
        if (null != datapoint.aspects) {
            aspect = datapoint.aspects.firstOrNull {
                it.aspect.equals(s)
            }
        } else {
            aspect = null
        }
        return aspect;
    }

    private fun describeFeature(aspectName: String, featureName: String, value: String?): String =
            "Feature $featureName from aspect $aspectName in Datapoint ${subprofile.id}/${datapoint.id}: $value "

    /**
     * The comparison ignores case, so "TRUE" gives true. An absent feature gives defaultValue, and
     * any other text, such as "1" or "yes", throws.
     */
    override fun getBoolValue(aspectName: String, aspectFeatureName: String, defaultValue: Boolean): Boolean {
        val str = getStringValue(aspectName, aspectFeatureName)
        return when {
            null == str -> defaultValue
            str.equals("false", true) -> false
            str.equals("true", true) -> true
            else -> throw ProfileException(describeFeature(aspectName, aspectFeatureName, str) + "can not be parsed as boolean.");
        }
    }

    override fun getPropertyId(): DevicePropertyId =
            if(withSubprofileId)
                DevicePropertyId(subprofile.id, datapoint.id);
            else
                DevicePropertyId(datapoint.id);

    /**
     * Scans the aspect's values in order and returns the first whose feature name matches exactly;
     * null when the aspect or the feature is missing.
     */
    override fun getStringValue(aspectName: String, aspectFeatureName: String): String? {
        val aspect = findAspect(aspectName);
        if (null != aspect) {
            for (value in aspect.aspectvalues) {
                if (value.feature.equals(aspectFeatureName)) {
                    return value.value;
                }
            }
        }
        return null;
    }

    /**
     * Only "[a,b]" with unsigned digits and no spaces passes, e.g. "[10,250]" gives [10, 250],
     * while "[-1,5]" or "[1, 5]" throws. Digits too large for Int raise NumberFormatException,
     * which is rethrown as ProfileException. A missing feature throws with a message that does not
     * name the feature.
     */
    override fun getIntArray(aspectName: String, aspectFeatureName: String): IntArray {
        val str = getStringValue(aspectName, aspectFeatureName)
        if (null == str) {
            throw ProfileException("can not be parsed as int range.");
        } else {

            val pattern = Pattern.compile("\\[\\d+,\\d+\\]");
            try {
                if (pattern.matcher(str).matches()) {
                    val range = str.substring(1, str.length - 1).split(",");

                    return intArrayOf(range[0].toInt(), range[1].toInt());
                } else {
                    throw ProfileException(describeFeature(aspectName, aspectFeatureName, str) + "can not be parsed as int range.");
                }
            } catch(e: NumberFormatException) {
                throw ProfileException(describeFeature(aspectName, aspectFeatureName, str) + "can not be parsed as int range.");
            } catch(e: NullPointerException) {
                throw ProfileException(describeFeature(aspectName, aspectFeatureName, str) + "can not be parsed as int range.");
            }

        }
    }

    /**
     * A missing feature fails at the !! and goes through the NullPointerException branch, so
     * missing and non-numeric text both end in ProfileException.
     */
    override fun getIntValue(aspectName: String, aspectFeatureName: String): Int {
        val str = getStringValue(aspectName, aspectFeatureName);
        try {
            return str!!.toInt();
        } catch(e: NumberFormatException) {
            throw ProfileException(describeFeature(aspectName, aspectFeatureName, str) + "can not be parsed as int.");
        } catch(e: NullPointerException) {
            throw ProfileException(describeFeature(aspectName, aspectFeatureName, str) + "can not be parsed as int.");
        }
    }

    override fun hasAspect(aspectName: String): Boolean = findAspect(aspectName) != null

    /**
     * Pairs are tried in order, so the first (aspect, feature) pair that is present wins; null
     * when none is present or no pairs are given.
     */
    override fun formatKeyValues(vararg aspectValueDefs: Pair<String, String>): String? {
        for (r in aspectValueDefs) {
            if (isEqual(r.first, r.second)) {
                return getStringValue(r.first, r.second)
            }
        }
        return null;
    }

    /**
     * True when the feature exists in the aspect with a non-null value; the value itself is not
     * compared with anything.
     */
    override fun isEqual(aspectName: String, aspectFeatureName: String): Boolean =
            getStringValue(aspectName, aspectFeatureName) != null

    /**
     * Returns false for an empty argument list.
     */
    override fun hasAnyAspect(vararg aspects: String): Boolean = aspects.any { hasAspect(it) }
}
