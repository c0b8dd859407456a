/*
 * Plots a live trend chart of device parameter values. Samples come from a cyclic device reader,
 * or, when the activity skips the NFC check, from a local scheduler that plots random values.
 * attach must run first and setupChart second, because setupChart builds the per-row axis configs,
 * the read, input and output property filters and the chart that polling and sampling rely on.
 * Device results enter through onResult, which pushes the matching values into the activity model
 * before sampling. saveCurrentValue and restoreSavedValue switch the control parameter to a
 * configured enum value and back.
 */
package ch.evvarix.nfcapp.ui.activities.trending

import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverter
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater.CyclicUpdateCallback
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater.ScheduleMode
import ch.ergon.android.util.Stopwatch
import ch.ergon.android.util.AppLog
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings
import com.github.mikephil.charting.charts.LineChart
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TrendingPresenter(
        private val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
        private val changeSetCalculator: DisplayValueConverter,
        private val configFactory: ConfigurationFactory
) : CyclicUpdateCallback {

    /**
     * Assigned by attach; any method that reads it before attach throws.
     */
    private lateinit var activity: TrendingActivity

    /**
     * Created once in setupChart; addSamples dereferences it with !!, so sampling before
     * setupChart throws.
     */
    private var chartController: TrendingGraph? = null
    /**
     * Only used when the NFC check is skipped; it holds the scheduled random-sampling task.
     */
    private var refreshTask: ScheduledFuture<*>? = null
    /**
     * Assigned in setupChart; readDeviceConfiguration, startPolling and onResult all need it.
     */
    private lateinit var readFilter: DevicePropertyFilter
    /**
     * Stays NO_PROPERTIES unless the trending configuration has a control parameter.
     */
    private var outputFilter: DevicePropertyFilter = DevicePropertyFilter.NO_PROPERTIES
    private var inputFilter: DevicePropertyFilter = DevicePropertyFilter.NO_PROPERTIES
    /**
     * A single thread, so scheduled sampling runs execute one at a time.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Started lazily by the first sample, so the x axis counts seconds from the first plotted
     * point.
     */
    private var timer: Stopwatch? = null
    private lateinit var trendingConfiguration: ResolvedTrendingConfiguration
    /**
     * Parallel to graphParameters: both follow the order of graphDataRows and are zipped by index
     * in addSamples.
     */
    private lateinit var graphParameterConfigs: List<GraphParameterConfig>
    private lateinit var graphParameters: List<DisplayParameter>
    /**
     * Holds the control value captured before saveCurrentValue overwrote it; null means
     * restoreSavedValue does nothing.
     */
    private var savedValue: Any? = null

    /**
     * Builds one sample per graphed row and plots them at the current elapsed time; a null
     * configuration yields random values.
     */
    private fun addSamples(configuration: Configuration? = null) {
        if (timer == null) {
            timer = Stopwatch.createStarted()
        }
        if (configuration != null) {
            if (LOG.isLoggable()) {
                LOG.debug("Adding samples for %s", configuration.describeValues())
            }
        }
        val samples = graphParameters.zip(graphParameterConfigs).map {
            sampleParameter(it, configuration)
        }
        // The x coordinate is the stopwatch's elapsed time in seconds, converted to Int.
        chartController!!.plotValues(timer!!.elapsed(TimeUnit.SECONDS).toInt(), samples)
    }

    private fun sampleParameter(it: Pair<DisplayParameter, GraphParameterConfig>, configuration: Configuration?): Number {
        return if (configuration != null) {
            // The cast fails at runtime if the model value is null or not numeric.
            activity.model.getParameterValue(it.first) as Number
        } else {
            // without a configuration, random values within the axis range are plotted
            val minValue = it.second.minValue
            val maxValue = it.second.maxValue
            // For example, an axis of 0..100 gives a value in [0, 100), because Math.random
            // returns values in [0, 1).
            minValue + Math.random() * (maxValue - minValue)
        }
    }

    /**
     * Resolves an axis limit in order of preference: the limit parameter's model value truncated
     * to Int, then the default rounded for the value parameter's display, then 0 with an error
     * log.
     */
    private fun limitValue(limitParameter: DisplayParameter?, valueParameter: DisplayParameter, limitValueDefault: BigDecimal?): Int {
        val limitValueFromParameter = limitParameter?.let {
            (activity.model.getParameterValue(limitParameter) as Number?)?.toInt()
        }
        if (limitValueFromParameter != null) {
            return limitValueFromParameter
        } else {
            if (limitValueDefault == null) {
                LOG.errorMessage("Limit value for DisplayParameter %s can not be determined. DisplayParameter specified for limit was not defined or its value was null and minValue or maxValue for value DisplayParameter were not defined.", valueParameter.displayTitle)
                return 0
            }
            return changeSetCalculator.roundDisplayNumber(valueParameter, limitValueDefault).toInt()
        }
    }

    /**
     * Passes cyclic-read failures straight to the activity.
     */
    override fun onError(e: Exception) = activity.onCyclicReadFailed(e)

    /**
     * Creates a fresh configuration for the edited device profile. Only properties matched by
     * readFilter or inputFilter are copied into it, with dirty flags cleared, and properties with
     * null values are skipped.
     */
    fun readDeviceConfiguration(): Configuration {
        val returnConfiguration = configFactory.createConfiguration(activity.editedConfiguration.deviceProfile, false)
        val deviceProfile = activity.editedConfiguration.deviceProfile
        val relevantDeviceProperties = deviceProfile.properties.filter {
            readFilter.includes(it) || inputFilter.includes(it)
        }

        @Suppress("UNCHECKED_CAST")
        relevantDeviceProperties.forEach {
            activity.editedConfiguration.getValue(it)?.let { value ->
                returnConfiguration.setPropertyValue(it, value, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
        return returnConfiguration
    }

    /**
     * Keeps the full profile's strings, parameters and release code modules, but offers a single
     * configuration screen. That screen has one non-expandable section holding the control
     * parameter, or no section at all when there is no control parameter.
     */
    fun buildUiProfile(deviceProfile: DeviceProfile, fullUiProfile: UiProfile): UiProfile {
        val configUiProfileBuilder = UiProfile.Builder(deviceProfile)
                .setStrings(fullUiProfile.strings)

        val controlScreen = Screen.Builder()
                .setLayout(Screen.ScreenLayout.CONFIGURATION)
                .apply {
                    trendingConfiguration.controlParameter?.let { controlParameter ->
                        val section = Section.Builder()
                                .apply {
                                    trendingConfiguration.controlSectionName?.let {
                                        setTitle(it)
                                    }
                                }
                                .setExpansion(Section.Expansion.DISABLED)
                                .addParameter(controlParameter)
                                .build()
                        addSection(section)
                    }
                }

        configUiProfileBuilder
                .addParameters(fullUiProfile.parameters)
                .apply {
                    fullUiProfile.releaseCodeModules.forEach { addReleaseCodeModule(it) }
                }
                .addScreen(controlScreen.build())
        return configUiProfileBuilder.build()
    }

    /**
     * Must be called before setupChart and every other method, because they read activity and
     * trendingConfiguration.
     */
    fun attach(activity: TrendingActivity, trendingConfiguration: ResolvedTrendingConfiguration) {
        this.activity = activity
        this.trendingConfiguration = trendingConfiguration
    }

    fun setupChart(chartView: LineChart) {
        // Every graph row must have a value parameter; a null one throws here.
        graphParameters = trendingConfiguration.graphDataRows.map {
            it.valueParameter!!
        }

        graphParameterConfigs = trendingConfiguration.graphDataRows.map {
            val valueParameter = it.valueParameter!!
            var minValue = limitValue(it.axisMinParameter, valueParameter, valueParameter.minValue)
            var maxValue = limitValue(it.axisMaxParameter, valueParameter, valueParameter.maxValue)
            // Repairs an invalid axis. For example, min 20 and max 10 become min 10 and max 11,
            // and min 10 and max 10 become min 10 and max 11.
            if (maxValue <= minValue) {
                LOG.errorMessage("Min value equal or greater than max value for Parameter %s", valueParameter.displayTitle)
                minValue = maxValue
                maxValue++
            }
            val displayTitle = this.activity.model.getParameterTitle(it.valueParameter)
            val precision = valueParameter.decimalDigits
            val unitOfMeasurement = this.activity.model.getUnitLabel(it.valueParameter)
            val lineInterpolation = it.isInterpolatedLine
            GraphParameterConfig(displayTitle, minValue, maxValue, precision, unitOfMeasurement, lineInterpolation)
        }

        // Matches every device property that feeds any graphed parameter.
        readFilter = object : DevicePropertyFilter {
            override fun includes(deviceProperty: DeviceProperty): Boolean {
                return graphParameters.any {
                    it.inputDeviceProperties.contains(deviceProperty)
                }
            }
        }

        // inputFilter matches the properties the control parameter reads, and outputFilter matches
        // the ones it writes.
        trendingConfiguration.controlParameter?.let {
            inputFilter = object : DevicePropertyFilter {
                override fun includes(deviceProperty: DeviceProperty): Boolean {
                    return it.inputDeviceProperties.contains(deviceProperty)
                }
            }
            outputFilter = object : DevicePropertyFilter {
                override fun includes(deviceProperty: DeviceProperty): Boolean {
                    return it.outputDeviceProperties.contains(deviceProperty)
                }
            }
        }

        // The chart is built only on the first call; later calls keep the original chart and its
        // original configs.
        chartController ?: run {
            chartController = TrendingGraph(ResourcesWrapper(activity), chartView,
                    graphParameterConfigs, trendingConfiguration.sampleInterval, trendingConfiguration.numberSamplesShownInGraph)
        }
    }

    fun restoreSavedValue() {
        savedValue?.let {
            activity.model.setParameterValue(trendingConfiguration.controlParameter, it)
        }
    }

    /**
     * Remembers the control value, then sets the enum value named by controlParameterSetValue. If
     * no enum value has that name, the current value is left unchanged.
     */
    fun saveCurrentValue() {
        trendingConfiguration.controlParameter?.let {
            savedValue = activity.model.getParameterValue(it)
            if (trendingConfiguration.controlParameterSetValue != null) {
                val setValue = it.getEnumValueWithName(trendingConfiguration.controlParameterSetValue)
                if (setValue.isPresent()) {
                    activity.model.setParameterValue(trendingConfiguration.controlParameter, setValue.get())
                }
            }
        }
    }

    /**
     * Restarts sampling. In skip mode, it interrupts any previous task and schedules random
     * samples starting immediately. Otherwise it restarts the cyclic updater with readFilter and
     * outputFilter, and results come back through onResult or onError.
     */
    fun startPolling() {
        if (activity.skipNfcCheck) {
            refreshTask?.cancel(true)
            refreshTask = scheduler.scheduleAtFixedRate(object : Runnable {
                override fun run() {
                    addSamples()
                }
            }, 0L, trendingConfiguration.sampleInterval.toLong(), TimeUnit.SECONDS)
        } else {
            cyclicConfigurationUpdater.stop()
            cyclicConfigurationUpdater.startCyclicWithDefaults(activity.editedConfiguration,
                    readFilter, outputFilter, 1, ScheduleMode.AT_FIXED_RATE, trendingConfiguration.sampleInterval.toLong(),
                    TimeUnit.SECONDS, this)
        }
    }

    fun stopPolling() {
        if (activity.skipNfcCheck) {
            // cancel(false) lets a sample that is already running finish.
            refreshTask?.cancel(false)
        } else {
            cyclicConfigurationUpdater.stop()
        }
    }

    fun readValues(callback: CyclicUpdateCallback) {
        // Sends the edited configuration through the updater's writeConfiguration, using
        // outputFilter for both filter arguments and with cloud event logging disabled; the given
        // callback receives the outcome.
        cyclicConfigurationUpdater.writeConfiguration(activity.editedConfiguration, outputFilter, outputFilter, callback, CloudEventLoggingSettings.Companion.getDisabled())
    }

    /**
     * Copies read values into the model, then plots them. A null configuration still plots, but
     * with random values.
     */
    override fun onResult(configuration: Configuration?) {
        val filter = object : DevicePropertyFilter {
            override fun includes(property: DeviceProperty): Boolean {
                // All graphed properties are accepted. An input property is accepted only when the
                // device value equals the edited value, so pending control edits are not
                // overwritten.
                return if (readFilter.includes(property)) {
                    true
                } else inputFilter.includes(property) &&
                        if (configuration != null) activity.editedConfiguration.getValue(property).equals(configuration.getValue(property)) else false
            }
        }
        activity.model.setConfigurations(configuration, filter, filter)
        addSamples(configuration)
    }

    companion object {
        private val LOG = AppLog.TaggedLogger(TrendingPresenter::class.java)
    }
}
