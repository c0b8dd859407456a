/*
 * Describes one device operation: a symbolic name, an op code, the byte ranges where request and
 * response parameters sit, an optional parameter template and a string encoding. The constructor
 * is internal, so code outside the module goes through Builder, whose build checks the name and
 * checks that the request range fits inside the template. The template array is copied when it is
 * set on the builder and when it is read. equals and hashCode compare it by content, so two
 * operations holding equal bytes are equal.
 */
package ch.evvarix.nfcapp.devcom.impl

import androidx.annotation.Keep
import com.google.common.base.Preconditions

@Keep
data class MpOperation internal constructor(val symbolicName: String?,
                                            val opCode: Byte,
                                            val startRequestParameterBytes: Int,
                                            val lengthRequestParameterBytes: Int,
                                            val startResponseParameterBytes: Int,
                                            val lengthResponseParameterBytes: Int,
                                            private val paramTemplate: ByteArray?,
                                            private val stringEncoding: String?) {

    /**
     * Returns a copy, or null when no template was set, so callers cannot change the stored bytes.
     */
    fun getParameterTemplate() = paramTemplate?.copyOf()

    // the parameter template is compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || MpOperation::class != other::class) return false

        other as MpOperation

        if (symbolicName != other.symbolicName) return false
        if (opCode != other.opCode) return false
        if (startRequestParameterBytes != other.startRequestParameterBytes) return false
        if (lengthRequestParameterBytes != other.lengthRequestParameterBytes) return false
        if (startResponseParameterBytes != other.startResponseParameterBytes) return false
        if (lengthResponseParameterBytes != other.lengthResponseParameterBytes) return false
        // Two null templates count as equal, a null template and a set one do not, and two set
        // templates are compared byte by byte.
        if (paramTemplate != null) {
            if (other.paramTemplate == null) return false
            if (!paramTemplate.contentEquals(other.paramTemplate)) return false
        } else if (other.paramTemplate != null) return false

        return stringEncoding == other.stringEncoding
    }

    override fun hashCode(): Int {
        // The template enters the hash through contentHashCode, so equal contents give equal
        // hashes and the hash agrees with the content-based equals.
        var result = symbolicName?.hashCode() ?: 0
        result = 31 * result + opCode.hashCode()
        result = 31 * result + startRequestParameterBytes
        result = 31 * result + lengthRequestParameterBytes
        result = 31 * result + startResponseParameterBytes
        result = 31 * result + lengthResponseParameterBytes
        result = 31 * result + (paramTemplate?.contentHashCode() ?: 0)
        result = 31 * result + (stringEncoding?.hashCode() ?: 0)
        return result
    }

    class Builder {
        private var symbolicName: String? = null
        /**
         * Unset fields keep these defaults: op code 0, zero-length ranges at offset 0, no template
         * and no encoding.
         */
        private var opCode: Byte = 0
        private var startRequestParameterBytes: Int = 0
        private var lengthRequestParameterBytes: Int = 0
        private var startResponseParameterBytes: Int = 0
        private var lengthResponseParameterBytes: Int = 0
        private var paramTemplate: ByteArray? = null
        private var stringEncoding: String? = null

        fun build(): MpOperation {

            // A missing name fails with IllegalStateException.
            Preconditions.checkState(symbolicName != null, "symbolicName must be specified.")
            // Example: a request range with start 2 and length 4 needs a template of at least 6
            // bytes, so a 5-byte template throws. No check is made when no template is set, and
            // the response range is never checked.
            if (paramTemplate != null && startRequestParameterBytes + lengthRequestParameterBytes > paramTemplate!!.size) {
                throw IllegalArgumentException("Param template must be long enough to hold parameterRange.")
            }

            return MpOperation(symbolicName, opCode, startRequestParameterBytes, lengthRequestParameterBytes, startResponseParameterBytes, lengthResponseParameterBytes, paramTemplate, stringEncoding)
        }

        fun opCode(opCode: Byte): Builder {
            this.opCode = opCode
            return this
        }

        fun paramTemplate(paramTemplate: ByteArray): Builder {
            // The array is cloned, so later changes to the caller's array do not reach the built
            // operation.
            this.paramTemplate = paramTemplate.clone()
            return this
        }

        fun requestParameterRange(start: Int, length: Int): Builder {
            this.startRequestParameterBytes = start
            this.lengthRequestParameterBytes = length
            return this
        }

        fun responseParameterRange(start: Int, length: Int): Builder {
            this.startResponseParameterBytes = start
            this.lengthResponseParameterBytes = length
            return this
        }

        fun stringEncoding(stringEncoding: String?): Builder {
            this.stringEncoding = stringEncoding
            return this
        }

        fun symbolicName(symbolicName: String?): Builder {
            this.symbolicName = symbolicName
            return this
        }
    }

}
