/*
 * Runs one calibration session for a CalibrationActivity and chooses which device properties the
 * cyclic updater reads and writes along the way. initialize must come first: it stores the
 * activity and the calibration configuration, and then builds a one-screen profile from that
 * configuration's sections; almost every other method dereferences both fields. The input and
 * output filters are rebuilt on each call from the sampled parameter and the first screen's
 * display parameters, so they always match the current model. A run calls resetSampler, then
 * startContinuousRead, then takeSample once per reading until it returns true. By then the average
 * of the last sampleNumber readings of the sampled parameter has been written into the written
 * parameter.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.ui.CalibrationConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.model.ui.TranslatedString;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalibrationPresenter {
    /**
     * Null until initialize runs; most methods read the model through it.
     */
    private CalibrationActivity activity;
    private CalibrationConfiguration calibrationConfiguration;
    private final CyclicConfigurationUpdater deviceCommunicator;
    private final DisplayParameterTranslator valueConverter;
    private final ConfigurationFactory configurationFactory;
    /**
     * Created only by resetSampler, so resetSampler must run before the first takeSample.
     */
    private SampleAverager averager;

    public CalibrationPresenter(
            ConfigurationFactory configurationFactory,
            CyclicConfigurationUpdater configurationUpdater,
            DisplayParameterTranslator valueConverter) {

        this.configurationFactory = configurationFactory;
        this.deviceCommunicator = configurationUpdater;
        this.valueConverter = valueConverter;
    }

    private DevicePropertyFilter defaultFilter() {
        return new ValidPropertyFilter(this);
    }

    private DevicePropertyFilter inputFilter() {
        // Starts from the sampled parameter's input properties and appends each display
        // parameter's, so one property used by several parameters appears more than once until
        // toSet removes the duplicates.
        FluentIterable<DeviceProperty> resetProps = FluentIterable.from(calibrationConfiguration.getParameterSampled().getInputDeviceProperties());
        for (DisplayParameter p : getDisplayParameters()) {
            resetProps = resetProps.append(p.getInputDeviceProperties());
        }
        // Keeps only properties that are read-only and actually on the device; writable or
        // device-absent inputs are never polled as input.
        ImmutableSet<DeviceProperty> inputProperties = resetProps.filter(deviceProperty -> deviceProperty.isReadOnly() && !deviceProperty.getAccessMode().isNotOnDevice()).toSet();

        // the serial number is always part of the input properties
        return deviceProperty -> "DeviceMpSerialNumber".equals(deviceProperty.getName()) || inputProperties.contains(deviceProperty);
    }

    private FluentIterable<DisplayParameter> getDisplayParameters() {
        FluentIterable<DisplayParameter> params = FluentIterable.of();
        // Only screen index 0 of the activity model's profile is scanned; with no screens,
        // List.get throws IndexOutOfBoundsException.
        List<Section> sections = activity.getModel().getUiProfile().getScreens().get(0).getSections();
        for (Section section : sections) {
            params = params.append(section.getParameters());
        }
        return params;
    }

    private DevicePropertyFilter buildFilter(boolean fullRead) {
        // A complete read uses ParameterPropertyFilter; any other read falls back to the default
        // filter.
        return fullRead ? new ParameterPropertyFilter(this) : defaultFilter();
    }

    private boolean isTracked(DeviceProperty deviceProperty) {
        return trackedFilter().includes(deviceProperty);
    }

    private boolean matchesDisplayFilters(DeviceProperty deviceProperty) {
        // A property counts as display if either the default filter or the output filter includes
        // it.
        return defaultFilter().includes(deviceProperty) || outputFilter().includes(deviceProperty);
    }

    private boolean matchesInputFilters(DeviceProperty deviceProperty) {
        // Input is the widest match: input, output or default filter; serial number always passes
        // through inputFilter.
        return inputFilter().includes(deviceProperty) || outputFilter().includes(deviceProperty) || defaultFilter().includes(deviceProperty);
    }

    private boolean isForceControlOutput(DeviceProperty deviceProperty) {
        return calibrationConfiguration.getParameterForceControl().getOutputDeviceProperties().contains(deviceProperty);
    }

    private DevicePropertyFilter trackedFilter() {
        return new StatusPropertyFilter(this);
    }

    private DevicePropertyFilter outputFilter() {
        FluentIterable<DeviceProperty> resetProps = FluentIterable.of();
        for (DisplayParameter p : getDisplayParameters()) {
            resetProps = resetProps.append(p.getOutputDeviceProperties());
        }
        // Mirror of the input filter: only writable properties that are on the device,
        // deduplicated by toSet.
        ImmutableSet<DeviceProperty> outputProperties = resetProps.filter(deviceProperty -> deviceProperty.isWritable() && !deviceProperty.getAccessMode().isNotOnDevice()).toSet();

        return deviceProperty -> outputProperties.contains(deviceProperty);
    }

    public void applyForceControlSetValue() {
        // The configured set value is an enum constant name that is resolved on the force control
        // parameter; an unknown name throws IllegalStateException before the model is changed.
        Optional<TranslatedString> enumValue = calibrationConfiguration.getParameterForceControl().getEnumValueWithName(calibrationConfiguration.getForceControlSetValue());
        Preconditions.checkState(enumValue.isPresent(), "Enum constant %s unknown.", calibrationConfiguration.getForceControlSetValue());
        activity.getModel().setParameterValue(calibrationConfiguration.getParameterForceControl(), enumValue.get());
    }

    public void applyForceControlResetValue() {
        // Same lookup as the set value, but using the reset constant name, so the two methods
        // toggle one parameter between two enum values.
        Optional<TranslatedString> enumValue = calibrationConfiguration.getParameterForceControl().getEnumValueWithName(calibrationConfiguration.getForceControlResetValue());
        Preconditions.checkState(enumValue.isPresent(), "Enum constant %s unknown.", calibrationConfiguration.getForceControlResetValue());
        activity.getModel().setParameterValue(calibrationConfiguration.getParameterForceControl(), enumValue.get());
    }

    public void startContinuousRead(CyclicConfigurationUpdater.CyclicUpdateCallback cyclicUpdateCallback) {
        // Polls with inputFilter and defaultFilter in that order, a fixed delay between runs, and
        // the interval in milliseconds from the calibration configuration.
        deviceCommunicator.startCyclicWithDefaults(activity.getEditedConfiguration(),
                inputFilter(),
                defaultFilter(),
                20, CyclicConfigurationUpdater.ScheduleMode.WITH_FIXED_DELAY, calibrationConfiguration.getContinuousReadIntervalMs(), TimeUnit.MILLISECONDS,
                cyclicUpdateCallback);
    }

    public void stopReading() {
        deviceCommunicator.stop();
    }

    public boolean takeSample() {
        // Throws if the sampled parameter's value is not a BigDecimal. Because the averager drops
        // its oldest sample once full, every call after the window first fills returns true with a
        // fresh rolling average.
        BigDecimal displayValue = readDisplayValue(calibrationConfiguration.getParameterSampled());
        averager.addSample(displayValue);
        if(averager.isFull()) {
            BigDecimal numAverage = averager.average();
            // Example with sampleNumber 3 and readings 1.0, 2.0, 3.0: the third call writes 2.0
            // and returns true; a fourth reading of 4.0 drops 1.0 and writes 3.0.
            activity.getModel().setParameterValue(calibrationConfiguration.getParameterWritten(), numAverage);
            return true;
        }
        return false;
    }

    public void writeConfiguration(Configuration config) {
        // Both filter arguments are separately built input filters with the same contents.
        activity.getModel().setConfigurations(config, inputFilter(), inputFilter());
    }

    public void readConfiguration(Configuration configuration, boolean complete, CyclicConfigurationUpdater.CyclicUpdateCallback cyclicUpdateCallback) {
        // The filter depends on complete: ParameterPropertyFilter when true, the default filter
        // otherwise.
        deviceCommunicator.writeConfigurationOnlyWithDefaults(configuration, buildFilter(complete), cyclicUpdateCallback);
    }

    UiProfile buildCalibrationProfile(DeviceProfile deviceProfile, UiProfile uiProfile) {

        // Copies the source profile's strings, parameters and release code modules, and replaces
        // its screens with one CONFIGURATION screen holding the calibration sections.
        UiProfile.Builder profileBuilder = new UiProfile.Builder(deviceProfile)
                .setStrings(uiProfile.getStrings());

        Screen.Builder builder = new Screen.Builder()
                .setLayout(Screen.ScreenLayout.CONFIGURATION);

        // Reads calibrationConfiguration, so it must already be set; initialize assigns it just
        // before calling this.
        for (Section s : calibrationConfiguration.getSections()) {
            builder.addSection(s);
        }

        profileBuilder.addParameters(uiProfile.getParameters());

        for (String rcModule : uiProfile.getReleaseCodeModules()) {
            profileBuilder.addReleaseCodeModule(rcModule);
        }

        profileBuilder.addScreen(builder.build());

        return profileBuilder.build();
    }

    /**
     * Copies only tracked properties from the edited configuration into a new one for the same
     * device profile. Null values are skipped, so those properties keep whatever the factory set.
     */
    public Configuration buildConfiguration() {
        // The device profile comes from the current configuration, but the values below come from
        // the edited configuration.
        Configuration config = configurationFactory.createConfigurationFromProfile(activity.getCurrentConfiguration().getDeviceProfile());
        FluentIterable<DeviceProperty> properties = FluentIterable.from(config.getDeviceProfile().getProperties());
        // isTracked builds a new StatusPropertyFilter for each property tested.
        for (DeviceProperty property : properties.filter(deviceProperty -> isTracked(deviceProperty))) {
            Object propertyValue = activity.getEditedConfiguration().getValue(property);
            if (propertyValue != null) {
                config.setPropertyValue(property, propertyValue, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET);
            }
        }
        return config;
    }

    public BigDecimal readDisplayValue(DisplayParameter parameter) {
        Object value = activity.getModel().getParameterValue(parameter);

        if(value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else {
            // A null value also fails here, with NullPointerException from value.getClass(),
            // because instanceof is false for null.
            throw new IllegalArgumentException("Unsupported display value of Type: " + value.getClass());
        }
    }

    public int estimateDuration(boolean forcedControlUse) {
        // Estimated seconds: a fixed lead of 10 with force control or 1 without, plus sampleNumber
        // times interval in ms over 1000, truncated. Example: 10 samples at 500 ms with force
        // control gives 10 + 5 = 15.
        return (forcedControlUse ? 10 : 1) + (int) (calibrationConfiguration.getSampleNumber() * calibrationConfiguration.getContinuousReadIntervalMs() / 1000);
    }

    public int getMaxRetries() {
        return 3;
    }

    public UiProfile initialize(CalibrationActivity activity, DeviceProfile deviceParams, UiProfile uiProfile) {
        this.activity = activity;
        // Must be assigned before the profile build, which reads its sections.
        this.calibrationConfiguration = uiProfile.getCalibrationConfiguration();
        return buildCalibrationProfile(deviceParams, uiProfile);
    }

    public boolean isBelowLowerLimit() {
        BigDecimal checkedValue = readDisplayValue(calibrationConfiguration.getParameterWithCheckedLowerLimit());
        // The fallback minimum is the parameter's min value truncated by intValue (2.7 becomes 2),
        // used when the translator gives no resolved value.
        BigDecimal minValue = valueConverter.resolveOrDefault(calibrationConfiguration.getParameterWithCheckedLowerLimit(),
                new BigDecimal(calibrationConfiguration.getParameterWithCheckedLowerLimit().getMinValue().intValue()));
        // Strictly less than: a value equal to the minimum is not below it.
        return checkedValue.compareTo(minValue) < 0;
    }

    public void resetSampler() {
        // Replaces the averager, so any earlier samples are discarded.
        averager = new SampleAverager(calibrationConfiguration.getSampleNumber());
    }

    public boolean isDisplayProperty(DeviceProperty deviceProperty) {
        return matchesDisplayFilters(deviceProperty);
    }

    public boolean isInputProperty(DeviceProperty deviceProperty) {
        return matchesInputFilters(deviceProperty);
    }

    public boolean isForceControlProperty(DeviceProperty deviceProperty) {
        return isForceControlOutput(deviceProperty);
    }

    static class SampleAverager {

        /**
         * Oldest sample first; addSample keeps at most capacity entries.
         */
        List<BigDecimal> samples;
        int capacity;

        public SampleAverager(int capacity) {
            samples = new ArrayList<>();
            this.capacity = capacity;
        }

        public void addSample(BigDecimal value) {
            // At capacity the oldest entry is removed before appending, making a sliding window.
            if(samples.size() >= capacity) {
                samples.remove(0);
            }
            samples.add(value);
        }

        public BigDecimal average() {
            BigDecimal sum = new BigDecimal(0);
            for(BigDecimal v : samples) {
                sum = sum.add(v);
            }
            // Divides by the count at the sum's scale, rounding half up: 1.0 + 2.5 = 3.5, and 3.5
            // / 2 gives 1.8. With no samples the divisor is zero and divide throws
            // ArithmeticException.
            return sum.divide(new BigDecimal(samples.size()), sum.scale(), RoundingMode.HALF_UP);
        }

        public boolean isFull() {
            // Once reached, stays true, because addSample never shrinks the list below capacity.
            return samples.size() >= capacity;
        }

    }
}
