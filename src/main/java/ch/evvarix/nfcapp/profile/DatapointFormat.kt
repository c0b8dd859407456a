/*
 * Holds a datapoint format type and its named string parameters, built by parse from a format
 * string. Values stay strings until read, and each typed getter turns an absent, null or malformed
 * value into a ProfileException.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep
import java.math.BigDecimal

@Keep
class DatapointFormat(
    val datapointFormatType: DatapointFormatType,
    private val parameters: Map<String, String?> = HashMap()
) {
    private fun getStringParameter(parameterName: String): String? =
        parameters[parameterName]

    /**
     * BigDecimal keeps the decimal text exact, so "0.01" stays 0.01. A bare flag such as "signed"
     * is stored as null and throws here, just like an absent name.
     */
    @Throws(ProfileException::class)
    fun getDoubleParameter(parameterName: String): BigDecimal {
        try {
            return BigDecimal(
                getStringParameter(parameterName) ?:
                throw ProfileException("Parameter $parameterName is and null and can not be converted to double. ")
            )
        } catch (e: NumberFormatException) {
            throw ProfileException("Parameter $parameterName value ${parameters[parameterName]} can not be converted to double. ")
        }
    }

    /**
     * Integer.parseInt accepts only plain decimal integers, so "2.0" or a value beyond the Int
     * range ends in the NumberFormatException branch.
     */
    @Throws(ProfileException::class)
    fun getIntParameter(parameterName: String): Int {
        try {
            return Integer.parseInt(
                    getStringParameter(parameterName) ?:
                    throw ProfileException("Parameter $parameterName is null and can not be converted to int. ")
            )
        } catch (e: NumberFormatException) {
            throw ProfileException("Parameter $parameterName value ${parameters[parameterName]} can not be converted to int. ")
        }
    }

    /**
     * Also true for bare flags stored with a null value, so a true result does not mean that
     * getIntParameter or getDoubleParameter will succeed.
     */
    fun hasParameter(parameterName: String): Boolean {
        return parameters.containsKey(parameterName)
    }

    companion object {
        /**
         * Expected form: a type identifier, then ";"-separated "name=value" parameters. For
         * example, "application/vnd.evvarix.fixpt; scale=2; signed" gives FIXPOINT with scale="2"
         * and signed=null. Null or empty input returns null, and an unknown type throws
         * ProfileException.
         */
        fun parse(datapointFormatString: String?): DatapointFormat? {
            if (datapointFormatString.isNullOrEmpty()) {
                return null
            }
            val parts = datapointFormatString.split(";")
            // trim { it <= ' ' } strips spaces and control characters from both ends before the
            // exact identifier lookup.
            val datapointFormatType = DatapointFormatType.fromIdentifier(parts[0].trim { it <= ' ' })
            val parameters = HashMap<String, String?>()

            // A repeated parameter name overwrites the earlier one, so "x; a=1; a=2" keeps a="2".
            for (i in 1 until parts.size) {
                // A part with more than one "=", such as "a=b=c", splits into three pieces, so it
                // falls to the else branch and is stored as name "a" with a null value.
                val parameterAndValue = parts[i].split("=")
                if (parameterAndValue.size == 2) {
                    parameters[parameterAndValue[0].trim { it <= ' ' }] = parameterAndValue[1].trim { it <= ' ' }
                } else {
                    parameters[parameterAndValue[0].trim { it <= ' ' }] = null
                }
            }

            return DatapointFormat(datapointFormatType, parameters)
        }
    }
}
