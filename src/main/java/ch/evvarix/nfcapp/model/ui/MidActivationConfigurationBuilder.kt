/*
 * Jackson builder that gathers the settings for a MidActivationConfiguration one property at a
 * time during deserialization, then passes them all to the constructor in build. Each field starts
 * with a default, so a property missing from the input keeps that default instead of failing.
 * Because of withPrefix "set", each JSON property is matched to the setter with that prefix, and
 * each setter returns the builder through apply.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * Jackson calls the setters reflectively, so the IDE sees no callers for them.
 */
@Suppress("unused")
@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class MidActivationConfigurationBuilder {
    private var beforeWriteOutputDeviceProperties: Set<String> = setOf()
    /**
     * Defaults to 30_000 when the input gives no timer duration.
     */
    private var timerDuration: Long = 30_000
    private var midDeviceCheckParameter = DisplayParameter()
    /**
     * Typed Any so that whatever JSON value Jackson reads can be stored here; defaults to the
     * integer 0, as do the other Any values.
     */
    private var midDeviceCheckParameterIsMidDeviceValue: Any = 0
    private var midLockedCheckParameter = DisplayParameter()
    private var midLockedCheckParameterActivatedValue: Any = 0
    private var activateDevice = DisplayParameter()
    private var activateDeviceValue: Any = 0
    private var commissioningTime = DisplayParameter()
    /**
     * By default this wraps source text that is only a JavaScript line comment.
     */
    private var beforeWriteSetDeviceValues = JavaScriptFunction("//nop")
    private var configureSections: List<Section> = listOf()
    private var reviewSections: List<Section> = listOf()


    /**
     * The arguments are positional and do not follow the field order:
     * beforeWriteOutputDeviceProperties comes after commissioningTime. Reordering the constructor
     * means reordering this list.
     */
    fun build(): MidActivationConfiguration {
        return MidActivationConfiguration(
            timerDuration,
            midDeviceCheckParameter,
            midDeviceCheckParameterIsMidDeviceValue,
            midLockedCheckParameter,
            midLockedCheckParameterActivatedValue,
            activateDevice,
            activateDeviceValue,
            commissioningTime,
            beforeWriteOutputDeviceProperties,
            beforeWriteSetDeviceValues,
            configureSections,
            reviewSections
        )
    }

    fun setActivateDevice(parameter: DisplayParameter) = apply { activateDevice = parameter }

    fun setActivateDeviceValue(value: Any) = apply { activateDeviceValue = value }

    fun setBeforeWriteOutputDeviceProperties(outputProperties: Set<String>) = apply { this.beforeWriteOutputDeviceProperties = outputProperties }

    fun setBeforeWriteSetDeviceValues(javaScriptFunction: JavaScriptFunction) = apply { this.beforeWriteSetDeviceValues = javaScriptFunction }

    fun setCommissioningTime(parameter: DisplayParameter) = apply { commissioningTime = parameter }

    fun setConfigureSections(configureSections: List<Section>) = apply { this.configureSections = configureSections }

    fun setMidDeviceCheckParameter(parameter: DisplayParameter) = apply { midDeviceCheckParameter = parameter }

    fun setMidDeviceCheckParameterIsMidDeviceValue(value: Any) = apply { midDeviceCheckParameterIsMidDeviceValue = value }

    fun setMidLockedCheckParameter(parameter: DisplayParameter) = apply { midLockedCheckParameter = parameter }

    fun setMidLockedCheckParameterActivatedValue(value: Any) = apply { midLockedCheckParameterActivatedValue = value }

    fun setReviewSections(reviewSections: List<Section>) = apply { this.reviewSections = reviewSections }

    fun setTimerDuration(duration: Long) = apply { timerDuration = duration }
}
