/*
 * Enumerates the base value types, each tied to a lowercase identifier; findByIdentifier needs an
 * exact, case-sensitive match, so "Int" throws ProfileException.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

@Keep
enum class BaseType(private val identifier: String) {
    INT("int"),
    REAL("real"),
    BOOL("bool"),
    TEXT("text");

    companion object {
        @Throws(ProfileException::class)
        fun findByIdentifier(identifier: String): BaseType {
            return values().firstOrNull { it.identifier == identifier }
                    ?: throw ProfileException("Unknown base type: $identifier")
        }
    }
}
