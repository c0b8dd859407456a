/*
 * Wraps a JavaScript source string and records which identifiers it mentions, so callers can hand
 * it only the variables it uses. Identifiers are found with DeviceProperty's regex, and a few
 * keywords are removed. That set is built on first use by any of the three query methods and is
 * then reused.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProperty
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.google.common.base.MoreObjects
import kotlin.text.MatchResult

@JsonDeserialize
class JavaScriptFunction @JsonCreator constructor(
    javascriptCode: String,
) {

    private object MatchValueExtractor : (MatchResult) -> String {
        override fun invoke(matchResult: MatchResult) = matchResult.value
    }

    companion object {
        private val KEYWORDS = listOf("var", "return", "if", "else")
    }

    /**
     * Lazy because it reads code, which is declared below and would not yet be set if this ran
     * during construction.
     */
    private val usedVariables: Set<String> by lazy {
        DeviceProperty
            .identifierRegex
            .findAll(code)
            .map(MatchValueExtractor)
            .toMutableSet()
            .apply { removeAll(KEYWORDS) }
    }

    val code: String = javascriptCode

    /**
     * A used name is kept only if the map contains its key. A key mapped to null therefore comes
     * through as null, while absent names are dropped.
     */
    fun filterVariables(variables: Map<String, Any?>): Map<String, Any?> = usedVariables
        .filter { variables.containsKey(it) }
        .map { it to variables[it] }
        .toMap()

    fun getSubsetOfVariablesUsedInFunction(variables: List<String>): Set<String> {
        return usedVariables.filter { it in variables }.toSet()
    }

    fun mayAccessVariables(variableNames: Iterable<String>) = variableNames.any { usedVariables.contains(it) }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("code", code)
            .toString()
    }

}
