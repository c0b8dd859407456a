/*
 * Keeps two configurations of one device, an original and an edited copy, and mediates between the
 * display parameters of a UI profile and the device properties behind them. A
 * DisplayValueConverter turns property values into display values and display edits into change
 * sets. The model writes those change sets into the configurations and posts sticky value and
 * status events through a Binder. update or setConfiguration must run first to fill the lateinit
 * fields, and onInitBinding must run before refreshUi, applyFilters or reset, which assert a
 * non-null binding. Both evaluators get a back-reference in init and are refreshed either fully or
 * for the changed properties only.
 */
package ch.evvarix.nfcapp.model.config.impl

import android.content.Context
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.UiConfiguration
import ch.evvarix.nfcapp.model.config.LabelProvider
import ch.evvarix.nfcapp.model.config.ParameterVisibility
import ch.evvarix.nfcapp.e.LicenseLookup
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector
import ch.evvarix.nfcapp.profile.javascript.JavascriptException
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.binding.Binder
import ch.ergon.android.util.binding.StatusEvent
import ch.ergon.android.util.binding.ValueChangeEvent
import ch.ergon.android.util.binding.annotation.InitBinding
import ch.ergon.android.util.binding.annotation.ValueChange
import com.google.common.base.MoreObjects
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.base.Predicate
import com.google.common.collect.FluentIterable
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.regex.Matcher

/**
 * Central UI hub offering a screen-based view on a [Configuration]. The UI model is responsible
 * for mediation between UI elements and the underlying device properties, and also offers
 * necessary meta data.
 *
 * @see UiConfiguration
 */
class ConfigurationUiModelImpl(
        private val context: Context,
        private val profileFactory: DeviceProfileLoader,
        private val changeSetCalculator: DisplayValueConverter,
        private val releaseCodeRegistry: LicenseLookup,
        private val visibilityInfoImpl: VisibilityEvaluator,
        private val healthStatusInfoImpl: ParameterStatusEvaluator,
        private val javaScriptExecutor: JavaScriptExecutor,
        private val javaScriptInputMapPreparation: PropertyValueCollector) : UiConfiguration {

    /**
     * Set by update and changed in place only by applyFilters; read through the
     * originalConfiguration getter.
     */
    private lateinit var initialConfiguration: Configuration
    /**
     * Target of all edits; within this class the name configuration resolves to it through
     * getConfiguration.
     */
    private lateinit var editedConfiguration: Configuration
    /**
     * Null until onInitBinding; notifyChange and publishValidation skip posting while it is null,
     * and the other publishing methods assert it with !!.
     */
    private var binding: Binder? = null
    private lateinit var deviceProfile: DeviceProfile
    private lateinit var activeUiProfile: UiProfile
    private lateinit var activeScreen: Screen

    override fun getUiProfile(): UiProfile = activeUiProfile

    override fun getCurrentScreen(): Screen = activeScreen

    override fun setCurrentScreen(screen: Screen) {
        activeScreen = screen
    }

    /**
     * Lazily cached license answer for the original configuration; no method here clears it, so
     * later update calls keep the first answer.
     */
    private var releaseCodeAccepted: Boolean? = null

    override fun getConfiguration(): Configuration = editedConfiguration

    override fun getLabelProvider(): LabelProvider = healthStatusInfoImpl

    override fun getOriginalConfiguration(): Configuration = initialConfiguration

    override fun getDeviceProfile(): DeviceProfile = deviceProfile

    override fun getVisibility(): ParameterVisibility = visibilityInfoImpl

    /**
     * Display value from the edited configuration, while getRawParameterValue reads the original;
     * a null parameter throws NullPointerException.
     */
    override fun getParameterValue(parameter: DisplayParameter?): Any? = changeSetCalculator.currentDisplayValue(parameter!!, configuration)

    override fun getRawParameterValue(displayParameter: DisplayParameter?): Any? = changeSetCalculator.currentDisplayValue(displayParameter!!, originalConfiguration)

    /**
     * Hands both evaluators a reference to this model so they can query its configurations, values
     * and visibility.
     */
    init {
        visibilityInfoImpl.setUiModel(this)
        healthStatusInfoImpl.setUiModel(this)
    }

    /**
     * A script result of null throws JavascriptException, listing the injected variables to help
     * trace the script input.
     */
    private fun runJavaScriptForString(function: JavaScriptFunction, deviceProperties: Collection<DeviceProperty>): String {
        // The injected variables are the values of the given properties, read from the edited
        // configuration.
        val map = javaScriptInputMapPreparation.collectValues(deviceProperties.toSet(), configuration)
        val s = javaScriptExecutor.executeAs(map, function, String::class.java)
                ?: throw JavascriptException("JavaScript function returned null (expected String), injected variables: " + map)
        return s
    }

    /**
     * Delegates to the converter with the active UI profile; all three arguments must be non-null
     * or the !! throws.
     */
    private fun calculateChangeSet(
            configuration: Configuration?,
            updateConfiguration: Configuration?,
            filter: DevicePropertyFilter?): ConfigurationValues {

        val uiProfile = uiProfile
        return changeSetCalculator.computeChangeSet(uiProfile, configuration!!, updateConfiguration!!, filter!!)
    }

    /**
     * Text comes from the original configuration and is used for header fields; an unknown
     * parameter name gives an empty string.
     */
    private fun getParameterText(displayParameterName: String): String {
        val parameter = uiProfile.getParameter(displayParameterName)
        return if (parameter != null) changeSetCalculator.currentDisplayValue(parameter, originalConfiguration).toString() else ""
    }

    private fun hasReleaseCode(): Boolean {
        if (releaseCodeAccepted == null) {
            releaseCodeAccepted = releaseCodeRegistry.hasLicense(originalConfiguration)
        }
        return releaseCodeAccepted!!
    }

    /**
     * Group 1 of each match is a parameter name, replaced by that parameter's edited display
     * value, or "?" when the value is null. quoteReplacement keeps dollar signs and backslashes in
     * values literal. An unknown name is left as written, because the next appendReplacement or
     * appendTail copies the skipped text. Example: if group 1 is Speed and its value is 12, the
     * match becomes 12.
     */
    private fun replaceParameterReferences(translatedHint: String): String {
        val buffer = StringBuffer()
        val matcher = DisplayParameter.PARAMETER_REFERENCE_PATTERN.matcher(translatedHint)
        while (matcher.find()) {
            val name = matcher.group(1)
            val parameter = uiProfile.getParameter(name)
            if (parameter != null) {
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(MoreObjects.firstNonNull(changeSetCalculator.currentDisplayValue(parameter, configuration), "?").toString()))
            }
        }
        matcher.appendTail(buffer)
        return buffer.toString()
    }

    /**
     * Power counts as on exactly when the edited configuration is complete.
     */
    private val isPowerOn: Boolean
        get() = configuration.isComplete

    private fun <T> notifyChange(change: ValueChangeEvent<T>?) {
        if (binding != null && change != null) {
            binding!!.post(change)
        }
    }

    /**
     * Only the map keys are used, and values are re-read from both configurations. A hidden
     * parameter gets its current value as both old and new, so its event carries no difference; a
     * visible one gets the original as old and the edited value as new.
     */
    private fun notifyDisplayParameters(displayParameters: Map<DisplayParameter, Any?>) {
        for (entry in displayParameters.entries) {
            val parameter = entry.key

            val currentDisplayValue = changeSetCalculator.currentDisplayValue(parameter, configuration)
            val currentOriginalDisplayValue = changeSetCalculator.currentDisplayValue(parameter, originalConfiguration)

            if (!isParameterVisible(parameter)) {
                binding!!.post(ValueChangeEvent.createStickyChange(this, parameter.name, currentDisplayValue, currentDisplayValue))
                continue
            }

            binding!!.post(ValueChangeEvent.createStickyChange(this, parameter.name, currentOriginalDisplayValue, currentDisplayValue))
        }
    }

    /**
     * POWER_STATE is posted before any parameter event. Unlike notifyDisplayParameters, the full
     * pass below does not treat hidden parameters differently.
     */
    private fun publishPowerState(changeSetOfEditedConfiguration: Optional<ConfigurationValues>) {
        binding!!.post(ValueChangeEvent.createSticky(this, "POWER_STATE", isPowerOn))

        if (changeSetOfEditedConfiguration.isPresent) {
            notifyDisplayParameters(changeSetOfEditedConfiguration.get().parameterValues)
        } else {
            // without a change set, every parameter is posted with its original and its current value
            for (parameter in uiProfile.parameters) {
                val originalValue = changeSetCalculator.currentDisplayValue(parameter, originalConfiguration)
                val value = changeSetCalculator.currentDisplayValue(parameter, configuration)

                binding!!.post(ValueChangeEvent.createStickyChange(this, parameter.name, originalValue, value))
            }
        }
    }

    private fun publishValidation(validation: StatusEvent) {
        if (binding == null) {
            return
        }
        binding!!.post(validation)
    }

    /**
     * Full recomputation in both evaluators, used when no change set narrows the affected
     * properties.
     */
    private fun refreshStatusInfos() {
        visibilityInfoImpl.refresh()
        healthStatusInfoImpl.refresh()
    }

    private fun updateStatusInfos(deviceProperties: Set<DeviceProperty>) {
        visibilityInfoImpl.onDevicePropertiesChanged(deviceProperties)
        healthStatusInfoImpl.onDevicePropertiesChanged(deviceProperties)
    }

    /**
     * Hints may embed other parameters' values, so onValueChanged rebuilds all of them after each
     * edit. An input hint takes precedence over a range and is sticky when the parameter is
     * hidden; parameters with neither a hint nor a bound post nothing.
     */
    private fun publishHints() {
        for (displayParameter in uiProfile.parameters) {
            if (displayParameter.inputHint != null) {
                val translatedHint = displayParameter.inputHint.getTranslation(context.resources)
                val hintText = replaceParameterReferences(translatedHint)
                val withStickyText = !isParameterVisible(displayParameter)
                publishHint(displayParameter.name, hintText, withStickyText)
                continue
            }
            val minValue = displayParameter.minValue
            val maxValue = displayParameter.maxValue
            if (minValue == null && maxValue == null) {
                continue
            }
            // without an input hint, the allowed range is shown
            val rangeHint = String.format("%s \u2013 %s",
                    if (minValue != null) changeSetCalculator.formatValue(displayParameter, minValue) else "",
                    if (maxValue != null) changeSetCalculator.formatValue(displayParameter, maxValue) else "")
            // A range hint is never sticky. A missing bound leaves its side empty: a minimum
            // formatted as 5 with no maximum gives "5 – ".
            publishHint(displayParameter.name, rangeHint, false)
        }
    }

    private fun publishHint(propertyName: String, hintText: String, withStickyText: Boolean) {
        val validation = if (withStickyText) StatusEvent.okWithStickyText(this, propertyName, hintText) else StatusEvent.ok(this, propertyName, hintText)
        publishValidation(validation)
    }

    /**
     * Each property is marked dirty only if its value changed. The timestamp is updated only when
     * both a time and metadata exist; a null configuration with a non-empty change set throws.
     */
    private fun applyChangeSet(
            changeSet: ConfigurationValues,
            configuration: Configuration?,
            timeOfChange: Date?) {

        for ((key, value) in changeSet.propertyValues) {
            configuration!!.setPropertyValue(key, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }

        if (timeOfChange != null && configuration != null) {
            configuration.metaData?.updateTimestamp(timeOfChange)
        }
    }

    /**
     * Order is values, then hints, then evaluators. Without a change set the evaluators are fully
     * refreshed, otherwise only for the properties in it.
     */
    protected fun refreshUi(changeSetOfEditedConfiguration: Optional<ConfigurationValues>) {
        publishPowerState(changeSetOfEditedConfiguration)
        publishHints()
        if (!changeSetOfEditedConfiguration.isPresent) {
            refreshStatusInfos()
        } else {
            updateStatusInfos(changeSetOfEditedConfiguration.get().propertyValues.keys)
        }
    }

    fun setInitialConfiguration(c: Configuration) {
        this.initialConfiguration = c
    }

    /**
     * Posts nothing; reset follows it with refreshUi.
     */
    fun setEditedConfiguration(d: Configuration) {
        this.editedConfiguration = d
    }

    /**
     * Both arguments must be non-null. The new display value becomes property values, which are
     * written into the edited configuration. An initial value event is then posted for each
     * display parameter the change touches, and skipped while unbound. The evaluators are updated
     * for the changed properties plus every input and output property of the touched parameters.
     */
    override fun setParameterValue(displayParameter: DisplayParameter?, newDisplayValue: Any?) {
        val editedConfig = configuration
        // calculate propertyChangeSet from newDisplayValue
        val changeSet = changeSetCalculator.updateDisplayValue(displayParameter!!, newDisplayValue!!, uiProfile, editedConfig)
        // apply changeSet into this configuration
        for ((property, value) in changeSet.propertyValues) {
            editedConfig.setPropertyValue(property, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }

        // notify changes in display parameters only
        for ((parameter, value) in changeSet.parameterValues) {
            val change = ValueChangeEvent.createInitial(this, parameter.name, value)
            notifyChange(change)
        }

        val updateProperties = HashSet<DeviceProperty>()
        updateProperties.addAll(changeSet.propertyValues.keys)
        for (parameter in changeSet.parameterValues.keys) {
            updateProperties.addAll(parameter.inputDeviceProperties)
            updateProperties.addAll(parameter.outputDeviceProperties)
        }

        updateStatusInfos(updateProperties)
    }

    /**
     * True when any property that exists on the device differs between the original and the edited
     * configuration, so an unedited configuration yields false.
     */
    override fun isEditable(): Boolean {
        return FluentIterable.from(originalConfiguration.deviceProfile.properties).anyMatch(
                object : Predicate<DeviceProperty> {
                    override fun apply(property: DeviceProperty?): Boolean {
                        return (!property!!.accessMode.isNotOnDevice
                                && this@ConfigurationUiModelImpl.originalConfiguration.getValue(property) != this@ConfigurationUiModelImpl.configuration.getValue(property))
                    }
                })
    }

    /**
     * Merges newConfiguration into both configurations with separate filters, stamping each with
     * the new configuration's timestamp when it has one. The original is updated first, so the
     * refresh compares edited values against the updated originals. The original's change set is
     * posted afterwards, and some parameters may be posted twice. newConfiguration and both
     * filters must be non-null.
     */
    override fun applyFilters(
            newConfiguration: Configuration?,
            initialFilter: DevicePropertyFilter?,
            editedFilter: DevicePropertyFilter?) {

        // calculate change set for initial configuration
        val initialChangeSet = calculateChangeSet(originalConfiguration, newConfiguration, initialFilter)
        applyChangeSet(
                initialChangeSet, originalConfiguration,
                newConfiguration?.metaData?.getTimestamp())

        val editedChangeSet = calculateChangeSet(configuration, newConfiguration, editedFilter)
        applyChangeSet(
                editedChangeSet, configuration,
                newConfiguration?.metaData?.getTimestamp())

        refreshUi(Optional.of(editedChangeSet))

        notifyDisplayParameters(initialChangeSet.parameterValues)
    }

    fun setDeviceProfile(nfcDeviceProfile: DeviceProfile) {
        this.deviceProfile = nfcDeviceProfile
    }

    override fun setExpertMode(expertModeEnabled: Boolean) {
        visibilityInfoImpl.setExpertMode(expertModeEnabled)
    }

    /**
     * Returns true exactly when the named property's value differs between the original and the
     * edited configuration.
     */
    override fun isPropertyVisible(p: DeviceProperty?): Boolean {
        return originalConfiguration.getValueByName(p!!.propertyName) != configuration.getValueByName(p.propertyName)
    }

    /**
     * True when any parameter in any section of the screen has a health-status getter and supports
     * trending.
     */
    override fun isScreenVisible(screen: Screen?): Boolean {
        return FluentIterable.from(screen!!.sections).transformAndConcat(SectionParametersForHealthStatus).anyMatch(HealthStatusTrendingPredicate)
    }

    /**
     * Rules apply in order. A never-editable parameter is hidden, and a release-code parameter
     * needs a license. A non-actionable, non-enum parameter with no current display value is
     * hidden. Otherwise a complete original shows the parameter, and an incomplete one shows it
     * only if it holds every output property. Example: an incomplete original that lacks one
     * output property hides the parameter.
     */
    override fun isParameterVisible(displayParameter: DisplayParameter?): Boolean {
        val initialConfig = originalConfiguration

        if (displayParameter!!.editable == DisplayParameter.Editable.NO) {
            return false
        }

        if (displayParameter.editable == DisplayParameter.Editable.WITH_RELEASE_CODE && !hasReleaseCode()) {
            return false
        }

        if (!displayParameter.displayType.isActionable && displayParameter.displayType != DisplayParameter.DisplayType.ENUM && changeSetCalculator.currentDisplayValue(displayParameter, configuration) == null) {
            return false
        }

        if (initialConfig.isComplete) {
            return true
        }

        // otherwise only if initialConfiguration contains all its output properties
        for (property in displayParameter.outputDeviceProperties) {
            if (!initialConfig.hasProperty(property)) {
                return false
            }
        }

        return true
    }

    /**
     * Starts editing a fresh copy of configuration, using the default UI profile for its device
     * profile.
     */
    override fun setConfiguration(configuration: Configuration) {
        update(configuration, null, null)
    }

    /**
     * True when any parameter in the screen's sections supports trending.
     */
    override fun isScreenModified(screen: Screen?): Boolean {
        return FluentIterable.from(screen!!.sections).transformAndConcat(SectionParametersForTrending).anyMatch(TrendingSupportPredicate)
    }

    /**
     * With no screens the previous screen stays, and getCurrentScreen throws if no screen was ever
     * set. The evaluators are refreshed, but no parameter events are posted.
     */
    override fun setUiProfile(uiProfile: UiProfile) {
        activeUiProfile = uiProfile
        if (uiProfile.screens.isNotEmpty()) {
            currentScreen = uiProfile.screens.first()
        }

        refreshStatusInfos()
    }

    /**
     * Stores the Binder, passes it to both evaluators, then does a full refresh so bound views get
     * initial values and hints; a null binder throws.
     */
    @InitBinding
    fun onInitBinding(binding: Binder?) {
        this.binding = binding
        visibilityInfoImpl.setBinding(binding!!)
        healthStatusInfoImpl.setBinding(binding)

        refreshUi(Optional.absent())
    }

    /**
     * Receives changes of every bound property. Names that are not display parameters, or null
     * values, only republish hints. Editing a parameter that is hidden and not resettable throws
     * IllegalArgumentException.
     */
    @ValueChange(propertyName = "*")
    fun onValueChanged(change: ValueChangeEvent<*>) {
        // a changed display value is applied to the edited configuration

        val parameterName = change.property
        val newValue = change.newValue

        val displayParameter = uiProfile.getParameter(parameterName)

        if (displayParameter != null && newValue != null) {
            Preconditions.checkArgument(isParameterVisible(displayParameter) || displayParameter.isResettable)

            setParameterValue(displayParameter, newValue)
        }

        publishHints()
    }

    /**
     * Runs the script as the setter of a temporary editable TEXT parameter. Its inputs are the
     * device property names the script uses, and the given names are its outputs and overridden
     * properties. The resulting property values go into the edited configuration without posting
     * events or updating the evaluators.
     */
    override fun runScript(javaScriptFunction: JavaScriptFunction, outputProperties: Set<String>) {
        val deviceProperties = deviceProfile.properties
        val allVariables = ArrayList<String>(deviceProperties.size)
        for (deviceProperty in deviceProperties) {
            allVariables.add(deviceProperty.propertyName)
        }
        val inputProperties = javaScriptFunction.getSubsetOfVariablesUsedInFunction(allVariables)
        val parameter = DisplayParameter.Builder(deviceProfile)
                .setEditable(DisplayParameter.Editable.YES)
                .setDisplayType(DisplayParameter.DisplayType.TEXT)
                .setInputDeviceProperties(inputProperties)
                .setOutputDeviceProperties(outputProperties)
                .setOverriddenDeviceProperties(outputProperties)
                .setGetDisplayValue(JavaScriptFunction("return 'undefined_original';"))
                .setSetDeviceValues(javaScriptFunction)
                .build()
        val changed = changeSetCalculator.updateDisplayValue(parameter, "undefined_changed", uiProfile, configuration).propertyValues
        for ((key, value) in changed) {
            configuration.setPropertyValue(key, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
    }

    /**
     * Discards all edits by copying the original, then refreshes everything; needs a bound Binder.
     */
    override fun reset() {
        val c = originalConfiguration.copy()
        setEditedConfiguration(c)
        refreshUi(Optional.absent<ConfigurationValues>())
    }

    /**
     * The original must be set first because the device-profile check reads it. A supplied
     * editedConfig must share the identical DeviceProfile instance, or checkState throws
     * IllegalStateException. The UI profile is the custom one when given, otherwise the loader's
     * profile for that device profile.
     */
    override fun update(config: Configuration, editedConfig: Configuration?, customUiProfile: UiProfile?) {
        setInitialConfiguration(config)
        val configToEdit = editedConfig ?: config.copy()
        if (editedConfig != null) {
            Preconditions.checkState(originalConfiguration.deviceProfile === editedConfig.deviceProfile)
        }
        setEditedConfiguration(configToEdit)
        setDeviceProfile(config.deviceProfile)
        setUiProfile(customUiProfile ?: profileFactory.getUiProfile(config.deviceProfile))
    }

    /**
     * Versions print in hexadecimal: header version 26 and data version 3 give "DHV 1a DDV 3". A
     * profile from external storage adds " (external Profile)", and a known chip type goes on a
     * new line. Location and serial number come from the original configuration.
     */
    override fun getHeaders(): UiConfiguration.Headers
        {
            val deviceProfileInfo = String.format("DHV %x DDV %x%s",
                    uiProfile.deviceProfile.headerVersion,
                    uiProfile.deviceProfile.dataVersion,
                    if (uiProfile.deviceProfile.source == DeviceProfile.DeviceProfileSource.EXTERNAL_STORAGE) " (external Profile)" else "")

            val nfcChipType = originalConfiguration.metaData?.getNfcChipType()
            val chipType = if (nfcChipType != null)
                "\n" + "NFC Chip " + nfcChipType
            else
                ""

            val title = context.getString(currentScreen.layout.titleStringId)
            return UiConfiguration.Headers(title, getParameterText("SetDeviceInstallationLocation"), getParameterText("DeviceMpSerialNumber"), deviceProfileInfo + chipType)
        }


    /**
     * A screen with a getImageName script gets that script's string result, and a
     * JavascriptException, including a null result, is logged and gives null. Screens without a
     * script return their static image.
     */
    override fun getScreenTitle(screen: Screen): String? {
        val getImageName = screen.getImageName
        if (getImageName != null) {
            return try {
                runJavaScriptForString(getImageName, deviceProfile.properties)
            } catch (e: JavascriptException) {
                LOG.profileErrorWithException(e, "Cannot execute getImageName of %s screen", screen.layout)
                null
            }

        }
        return screen.image
    }

    companion object {

        private val LOG = AppLog.TaggedLogger(ConfigurationUiModelImpl::class.java)
    }
}
