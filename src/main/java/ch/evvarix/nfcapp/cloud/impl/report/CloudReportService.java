/*
 * Turns device configurations into cloud report calls: it loads a stored report file, lists the
 * reports available for a device or one of its brokered slaves, sends or queues MID report
 * generation, and builds commissioning reports from the current unit preferences. Each public call
 * derives a CloudDevice from the configuration, builds a request object from it, hands that to the
 * report API and writes a success or failure event to the assistant event log. Failures are mapped
 * to CloudErrorType values by HTTP or authentication code. Pending GEN_REPORT requests stored for
 * the current user are counted and summarized into one localized message.
 */
package ch.evvarix.nfcapp.cloud.impl.report;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings.CloudEventContext;
import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudErrorCodeException;
import ch.evvarix.nfcapp.cloud.CloudErrorInfo;
import ch.evvarix.nfcapp.cloud.CloudErrorType;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudOptionalErrorException;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.CloudResult;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.ReportTemplateData;
import ch.evvarix.nfcapp.cloud.RetryableCodes;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample;
import ch.evvarix.nfcapp.cloud.impl.CloudHttpException;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleBuilder;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescription;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.profile.InvalidProfileException;
import ch.evvarix.nfcapp.profile.Unit;
import ch.ergon.android.util.AppLog;

import de.trox.flowcheck.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import com.squareup.otto.Bus;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Every collaborator comes in through the constructor and is held in a final field, so the class
 * keeps no mutable state of its own.
 */
public final class CloudReportService implements ReportService {

    /**
     * Tagged with the ReportService interface rather than this class, so entries appear under that
     * tag.
     */
    private static final AppLog.TaggedLogger logger = new AppLog.TaggedLogger(ReportService.class);

    /**
     * Its fetchConnectionStatus result is passed as the user argument of the repository lookups,
     * so the pending-request count and message cover only that user.
     */
    private final CloudConnectorFactory connectorFactory;
    private final CloudRequestRepository persistence;
    private final CloudReportApi requestExecutor;
    private final BrokeredSlaveDescriptionFactory slaveDescriptionFactory;
    private final Bus eventBus;
    /**
     * Turns a GenerateReportRequest into a queueable CloudRequest; a null result is handled by
     * validateTemplate as a failure.
     */
    private final CloudRequestFactory assistantRequestFactory;
    /**
     * Read only by aggregatedErrorMessage, where an offline state overrides any error stored on
     * the requests.
     */
    private final NetworkStateProvider networkState;
    private final Context appContext;
    /**
     * Turns a configuration into the DeviceDataSample uploaded with commissioning reports.
     */
    private final DeviceDataSampleBuilder valueMapper;
    /**
     * Supplies the unit choice for each category in commissioning reports and the debug flag that
     * adds correlation IDs to the pending-request message.
     */
    private final ApplicationPreferences preferences;
    private final CloudRequestLogger requestLogHandler;
    /**
     * Receives every success and failure event written by the log helpers at the bottom of the
     * class.
     */
    private final AssistantEventLogEventHandler assistantLogHandler;

    /**
     * Stores each collaborator without calling any of them.
     */
    public CloudReportService(
            @NonNull CloudConnectorFactory cloudConnector,
            @NonNull CloudRequestRepository persistenceFacade,
            @NonNull CloudReportApi cloudRequestExecutor,
            @NonNull BrokeredSlaveDescriptionFactory brokeredSlaveDescriptionFactory,
            @NonNull Bus eventBus,
            @NonNull CloudRequestFactory assistantCloudRequestFactory,
            @NonNull NetworkStateProvider networkStateListener,
            @NonNull Context context,
            @NonNull DeviceDataSampleBuilder valueMapper,
            @NonNull ApplicationPreferences applicationPreferences,
            @NonNull CloudRequestLogger cloudRequestLogEventHandler,
            @NonNull AssistantEventLogEventHandler assistantEventLogEventHandler
    ) {
        this.connectorFactory = cloudConnector;
        this.persistence = persistenceFacade;
        this.requestExecutor = cloudRequestExecutor;
        this.slaveDescriptionFactory = brokeredSlaveDescriptionFactory;
        this.eventBus = eventBus;
        this.assistantRequestFactory = assistantCloudRequestFactory;
        this.networkState = networkStateListener;
        this.appContext = context;
        this.valueMapper = valueMapper;
        this.preferences = applicationPreferences;
        this.requestLogHandler = cloudRequestLogEventHandler;
        this.assistantLogHandler = assistantEventLogEventHandler;
    }

    /**
     * Downloads one stored report for the main device, identified by reportId and type. A success
     * event is logged only when the API returns a file, yet a null file still comes back as a
     * success result. A CloudException is written to the event log with the report id and the
     * type's name; an IOException goes only to the local log and yields a failure result with no
     * event-log entry.
     */
    @Override
    public CloudResult<File> createReportFile(
            @NonNull Configuration configuration,
            @NonNull String reportId,
            @NonNull AppSupportedReportType reportType,
            @NonNull CloudEventContext cloudEventContext
    ) {
        try {
            // Uses the configuration's main device, not a brokered slave, for the NFC id and SIC.
            CloudDevice device = new CloudDevice(configuration);

            LoadReportRequest request = new LoadReportRequest(
                    reportId,
                    device.getNfcId(),
                    device.getSic(),
                    reportType,
                    configuration.getAppId()
            );

            File result = requestExecutor.loadReport(request);
            if (result != null) {
                logLoadSuccess(configuration, cloudEventContext, reportId, reportType.name());
            }
            return resultFactory.success(result);
        } catch (CloudException e) {
            logger.errorMessage("Error loading pdf report with Correlation ID '" + configuration.getAppId());
            logLoadFailure(configuration, cloudEventContext, reportId, reportType.name(), e);
            return resultFactory.failure(e);
        } catch (IOException e) {
            logger.errorMessage("error saving pdf report to cache dir");
            return resultFactory.failure(e);
        }
    }


    /**
     * Builds a commissioning report from the profile id, metadata time, current language and time
     * zone, unit preferences and a data sample, then asks the cloud to render it.
     * commissioningDataRequest stays null until all these parts exist, so a CloudException raised
     * earlier logs a failure with "-" as extra data. The IllegalArgumentException from
     * commissioningUnits is a JDK class and not a CloudException, so it leaves this method
     * uncaught.
     */
    @Override
    public CloudResult<File> exportReport(@NonNull Configuration deviceConfiguration, @NonNull CloudEventContext cloudEventContext) {
        CommissioningDataRequest commissioningDataRequest = null;
        try {
            CloudDevice device = new CloudDevice(deviceConfiguration);
            String profileId = deviceConfiguration.getDeviceProfile().getDataProfileId().getCloudRepresentation();
            // Falls back to the current time when the metadata carries no timestamp; the value is
            // milliseconds since the epoch, e.g. a Date one second after the epoch gives 1000.
            long creationTime = Optional.ofNullable(deviceConfiguration.getMetaData().getTimestamp()).orElse(new Date()).getTime();
            // Language and time zone are read from the device defaults at call time, so the same
            // configuration can yield different requests on differently set devices.
            String language = Locale.getDefault().getLanguage();
            String timezone = TimeZone.getDefault().getID();
            Map<String, String> units = commissioningUnits();
            DeviceDataSample deviceDataSample = valueMapper.buildUploadSample(deviceConfiguration, null);
            commissioningDataRequest = new CommissioningDataRequest(profileId, creationTime, language, timezone, units, deviceDataSample);

            CommissioningGenerateReportRequest request = new CommissioningGenerateReportRequest(
                    device.getNfcId(),
                    device.getSic(),
                    commissioningDataRequest,
                    deviceConfiguration.getAppId()
            );

            File reportFile = requestExecutor.generateCommissioningReport(request);
            if (reportFile != null) {
                logCommissioningSuccess(deviceConfiguration, cloudEventContext, commissioningDataRequest);
            }

            return resultFactory.success(reportFile);
        } catch (CloudException e) {
            logger.errorMessage("error creating commissioning report");
            logCommissioningFailure(deviceConfiguration, cloudEventContext, commissioningDataRequest, e);
            return resultFactory.failure(e);
        }
    }

    /**
     * Maps the user's unit choice in seven categories to the names the commissioning report
     * expects, e.g. a pressure preference of BAR gives "Pressure" to "bar". The LinkedHashMap
     * keeps insertion order, AirFlow first and Energy last. A preference with no case here throws
     * IllegalArgumentException naming the unit and category, so a new unit option needs a matching
     * case; e.g. an air flow preference of LITERS_PER_HOUR throws, although WaterFlow accepts that
     * unit.
     */
    @NotNull
    public Map<String, String> commissioningUnits() {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("AirFlow",
                switch (preferences.convertUnit(Unit.UnitCategory.AIR_FLOW)) {
                    case LITERS_PER_SECOND -> "litresPerSecond";
                    case CUBIC_FEET_PER_MINUTE -> "cubicFootPerMinute";
                    case M3_PER_HOUR -> "cubicMetrePerHour";
                    default -> throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.AIR_FLOW) + " in category AirFlow has no mapping for commissioning report units");
                });
        result.put("WaterFlow",
                switch (preferences.convertUnit(Unit.UnitCategory.WATER_FLOW)) {
                    case LITERS_PER_SECOND -> "litresPerSecond";
                    case LITERS_PER_HOUR -> "litresPerHour";
                    case LITERS_PER_MINUTE -> "litresPerMinute";
                    case GALLONS_PER_MINUTE -> "gallonsPerMinute";
                    case M3_PER_HOUR -> "cubicMetrePerHour";
                    case M3_PER_MINUTE -> "cubicMetrePerMinute";
                    case M3_PER_SECOND -> "cubicMetrePerSecond";
                    case CUBIC_FEET_PER_MINUTE -> "cubicFootPerMinute";
                    default -> throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.WATER_FLOW) + " in category WaterFlow has no mapping for commissioning report units");
                });
        result.put("Pressure",
                switch (preferences.convertUnit(Unit.UnitCategory.PRESSURE)) {
                    case PASCAL -> "pascal";
                    case BAR -> "bar";
                    case INCH_WATER_COLUMN -> "inchWaterGauge";
                    case POUNDS_PER_SQUARE_INCH -> "poundPerSquareInch";
                    default -> throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.PRESSURE) + " in category Pressure has no mapping for commissioning report units");
                });

        result.put("Temperature",
                switch (preferences.convertUnit(Unit.UnitCategory.TEMPERATURE)) {
                    case DEGREE_CELSIUS -> "celsius";
                    case KELVIN -> "kelvin";
                    case DEGREE_FAHRENHEIT -> "fahrenheit";
                    default ->
                            throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.TEMPERATURE) + " in category Temperature has no mapping for commissioning report units");
                });

        result.put("TemperatureDifference",
                switch (preferences.convertUnit(Unit.UnitCategory.TEMPERATURE_DELTA)) {
                    case DIFFERENTIAL_CELSIUS -> "differentialCelsius";
                    case DIFFERENTIAL_KELVIN -> "differentialKelvin";
                    case DIFFERENTIAL_FAHRENHEIT -> "differentialFahrenheit";
                    default ->
                            throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.TEMPERATURE_DELTA) + " in category TemperatureDelta has no mapping for commissioning report units");
                });

        result.put("Power",
                switch (preferences.convertUnit(Unit.UnitCategory.POWER)) {
                    case WATT -> "watt";
                    case KILOWATT -> "kilowatt";
                    case MEGAWATT -> "megawatt";
                    case TON -> "ton";
                    case BRITISH_THERMAL_UNIT_PER_HOUR -> "britishThermalUnitPerHour";
                    case KILO_BRITISH_THERMAL_UNIT_PER_HOUR -> "kiloBritishThermalUnitPerHour";
                    default ->
                            throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.POWER) + " in category Power has no mapping for commissioning report units");
                });

        result.put("Energy",
                switch (preferences.convertUnit(Unit.UnitCategory.ENERGY)) {
                    case JOULE -> "joule";
                    case GIGAJOULE -> "gigajoule";
                    case KILOJOULE -> "kilojoule";
                    case MEGAJOULE -> "megajoule";
                    case WATT_HOUR -> "wattHour";
                    case KILOWATT_HOUR -> "kilowattHour";
                    case MEGAWATT_HOUR -> "megawattHour";
                    case TON_HOUR -> "tonHour";
                    case BRITISH_THERMAL_UNIT -> "britishThermalUnit";
                    case KILO_BRITISH_THERMAL_UNIT -> "kiloBritishThermalUnit";
                    default ->
                            throw new IllegalArgumentException("unit " + preferences.convertUnit(Unit.UnitCategory.ENERGY) + " in category Energy has no mapping for commissioning report units");
                });


        return result;
    }

    /**
     * Queues a MID report generation instead of sending it: it builds the request for the brokered
     * slave of the given type, wraps it in a CloudRequest and posts it on the event bus. It
     * returns false when the factory yields null or a CloudException occurs; an
     * InvalidProfileException from the slave lookup is not caught and reaches the caller.
     */
    @Override
    public boolean validateTemplate(@NonNull Configuration configuration, @NonNull ReportTemplateData reportTemplateData, @NonNull BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType) throws InvalidProfileException {
        try {
            GenerateReportRequest reportRequest = buildGenerateReportRequest(configuration, reportTemplateData, slaveType);
            CloudRequest req = assistantRequestFactory.createReportRequest(reportRequest);
            // A null request means nothing is queued; the caller sees false just as for a
            // CloudException.
            if (req == null) {
                logger.errorMessage("Failed to create a MID report request - likely due to a race condition with a logout by the system.");
                return false;
            }
            // Otto delivers events by their runtime class, so subscribers receive a CloudRequest
            // array holding this single request, not a bare CloudRequest.
            eventBus.post(new CloudRequest[]{req});
            return true;
        } catch (CloudException e) {
            logger.errorMessage("Error on scheduling report generation request.", e);
            return false;
        }
    }

    // Error message for pending report requests, with their correlation IDs in debug mode.
    @Override
    public String getStorageDirectory() {
        // Pending requests are those stored for the current connection's user with type
        // GEN_REPORT; with none, the result is an empty string and no resource is looked up.
        List<CloudRequest> requests =
                persistence.findByUserAndType(connectorFactory.fetchConnectionStatus(), CloudRequest.class, CloudRequest.RequestType.GEN_REPORT);

        if (requests.isEmpty()) {
            return "";
        }
        // aggregatedErrorMessage returns a string resource id, resolved here through the
        // application context.
        String directory = appContext.getString(aggregatedErrorMessage(requests));
        // In debug mode each request adds one line, e.g. two requests with ids "abc" and null give
        // the error text, the correlation-IDs header, then "abc" and "None" on separate lines.
        if (preferences.isDebugModeActive()) {

            directory += "\n" + appContext.getString(R.string.outbox_correlation_ids);

            for (CloudRequest request : requests) {
                Object correlationId = request.getCorrelationId();
                directory += "\n" + (correlationId != null ? correlationId : "None");
            }
        }
        return directory;
    }

    /**
     * Lists the reports the cloud holds for the main device when slaveType is null, otherwise for
     * the brokered slave of that type. A profile error and a CloudException both become failure
     * results; they are written to the event log only when cloudEventContext is given, with no
     * report id and "loadReportsList" as the event type.
     */
    @Override
    public CloudResult<List<ReportDescriptor>> loadReportsList(
            @NonNull Configuration configuration,
            @Nullable BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType,
            @Nullable CloudEventContext cloudEventContext
    ) {
        try {
            CloudDevice cloudDevice;
            if (slaveType != null) {
                // The inner handler returns directly, so an InvalidProfileException never reaches
                // the outer CloudException handler.
                try {
                    BrokeredSlaveDescription brokeredSlaveDescription
                            = slaveDescriptionFactory
                            .getExactlyOneBrokeredSlaveForType(
                                    configuration.getDeviceProfile(),
                                    slaveType
                            );
                    cloudDevice
                            = new CloudDevice(configuration, brokeredSlaveDescription);
                } catch (InvalidProfileException e) {
                    logger.errorMessage("error loading brokered slave configuration");
                    if (cloudEventContext == null) {
                        return resultFactory.failure(e);
                    }
                    logLoadFailure(configuration, cloudEventContext, null, "loadReportsList", e);
                    return resultFactory.failure(e);
                }
            } else {
                cloudDevice = new CloudDevice(configuration);
            }

            GetReportsListRequest getReportListRequest = new GetReportsListRequest(
                    cloudDevice.getNfcId(),
                    cloudDevice.getSic(),
                    cloudDevice.getSerialNumber(),
                    configuration.getAppId()
            );
            // The API's list is wrapped unchanged in a success result.
            return resultFactory.success(requestExecutor.getReportsList(getReportListRequest));

        } catch (CloudException e) {
            logger.errorMessage("Error loading available reports list with Correlation ID '" + configuration.getAppId() + "'");
            if (cloudEventContext == null) {
                return resultFactory.failure(e);
            }
            logLoadFailure(configuration, cloudEventContext, null, "loadReportsList", e);
            return resultFactory.failure(e);
        }

    }

    /**
     * Counts the same pending GEN_REPORT requests that getStorageDirectory summarizes, querying
     * the repository again on each call.
     */
    @Override
    public int getReportCount() {
        return persistence.findByUserAndType(connectorFactory.fetchConnectionStatus(), CloudRequest.class, CloudRequest.RequestType.GEN_REPORT).size();
    }

    /**
     * Sends a MID report request right away, unlike validateTemplate, which only queues it.
     * Success yields a CloudErrorInfo holding the returned correlation id; a success event is
     * logged only when that id is non-null. A CloudException is mapped through errorFromException,
     * e.g. an error-code exception with 503 gives CLOUD_DOWN, while a profile error always gives
     * GENERIC_ERROR.
     */
    @Override
    public CloudErrorInfo generateReport(
            @NonNull Configuration configuration,
            @NonNull ReportTemplateData reportTemplateData,
            @NonNull BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType,
            @NonNull CloudEventContext cloudEventContext
    ) {
        // Declared outside the try so the failure logger can still describe the request; it stays
        // null when building failed, and the log then carries "-".
        GenerateReportRequest generateReportRequest = null;
        try {
            generateReportRequest = buildGenerateReportRequest(configuration, reportTemplateData, slaveType);

            String reportCorrelationId = requestExecutor.generateReport(generateReportRequest);
            if (reportCorrelationId != null) {
                logMidSuccess(configuration, cloudEventContext, generateReportRequest);
            }

            return new CloudErrorInfo(reportCorrelationId);
        } catch (CloudException e) {
            logger.errorMessage("Error on generating report with Correlation ID '" + configuration.getAppId() + "': " + e.getMessage());
            logMidFailure(configuration, cloudEventContext, generateReportRequest, e);
            return new CloudErrorInfo(null, errorFromException(e));
        } catch (InvalidProfileException e) {
            logger.errorMessage("error loading brokered slave configuration");
            logMidFailure(configuration, cloudEventContext, generateReportRequest, e);
            return new CloudErrorInfo(null, CloudErrorType.GENERIC_ERROR);
        }
    }


    /**
     * Looks up the brokered slave of the given type in the device profile and takes the serial
     * number, NFC id and SIC from it, plus the configuration's app id. Shared by validateTemplate
     * and generateReport so queued and direct requests carry the same fields; the lookup's
     * InvalidProfileException is left to those callers.
     */
    @NonNull
    private GenerateReportRequest buildGenerateReportRequest(@NotNull Configuration configuration,
                                                             @NotNull ReportTemplateData reportTemplateData,
                                                             @NotNull BrokeredSlaveDescriptionFactoryImpl.SlaveType slaveType) throws InvalidProfileException {
        BrokeredSlaveDescription brokeredSlaveDescription
                = slaveDescriptionFactory
                .getExactlyOneBrokeredSlaveForType(
                        configuration.getDeviceProfile(),
                        slaveType
                );

        CloudDevice cloudDevice
                = new CloudDevice(configuration, brokeredSlaveDescription);

        return new GenerateReportRequest(
                cloudDevice.getSerialNumber(),
                cloudDevice.getNfcId(),
                cloudDevice.getSic(),
                reportTemplateData,
                configuration.getAppId());
    }

    /**
     * Common path for all failure events. A null extra payload becomes "-", and the status code is
     * the CloudException's error code, or 0 when the exception is of another type or carries no
     * code; e.g. an InvalidProfileException gives 0, a CloudException with code 404 gives 404. The
     * event goes to the handler's onEventStarted with these values.
     */
    private void logFailure(
            @NonNull EventId eventId,
            @NonNull Configuration configuration,
            @NonNull CloudEventContext cloudEventContext,
            @Nullable String extraJsonMappableData,
            @Nullable String eventType,
            @NonNull Exception exception) {
        String cleanedExtraJsonMappableData = Optional.ofNullable(extraJsonMappableData).orElse("-");
        CloudException cloudException = (exception instanceof CloudException) ? (CloudException) exception : null;
        int statusCode = 0;
        if (cloudException != null) {
            statusCode = Optional.ofNullable(cloudException.getErrorCode()).orElse(0);
        }

        assistantLogHandler.onEventStarted(
                eventId,
                cleanedExtraJsonMappableData,
                eventType,
                statusCode,
                configuration,
                cloudEventContext
        );
    }

    /**
     * Describes the body only when it was built; the event type is always the commissioning report
     * type's name.
     */
    private void logCommissioningFailure(@NonNull Configuration configuration, @NonNull CloudEventContext cloudEventContext, @Nullable CommissioningDataRequest body, @NonNull Exception e){
        String extraMappableData = body != null  ? describeRequest(body): null;
        String eventType = AppSupportedReportType.COMMISSIONING_REPORT.name();
        logFailure(EventId.GENERATE_REPORT, configuration, cloudEventContext, extraMappableData, eventType, e);

    }

    private void logCommissioningSuccess( @NonNull Configuration configuration, @NonNull CloudEventContext cloudEventContext, @NonNull CommissioningDataRequest body) {
        String extraMappableData = describeRequest(body);
        String eventType = AppSupportedReportType.COMMISSIONING_REPORT.name();
        logEvent( EventId.GENERATE_REPORT, configuration, cloudEventContext, extraMappableData, eventType);
    }

    /**
     * Uses the request logger's description of the MID request, or null when the request was never
     * built, which logFailure turns into "-".
     */
    private void logMidFailure(
            @NonNull Configuration configuration,
            @NonNull CloudEventContext cloudEventContext,
            @Nullable GenerateReportRequest body, @NonNull Exception exception) {
        String extraJsonMappableData = body != null ? requestLogHandler.describeReportRequest(body) : null;
        String eventType = AppSupportedReportType.MID_REPORT.name();
        logFailure(EventId.GENERATE_REPORT, configuration, cloudEventContext, extraJsonMappableData, eventType, exception);
    }

    private void logMidSuccess(@NonNull Configuration configuration, @NonNull CloudEventContext cloudEventContext, @NonNull GenerateReportRequest body) {
        String extraJsonMappableData = requestLogHandler.describeReportRequest(body);
        String eventType = AppSupportedReportType.MID_REPORT.name();
        logEvent(EventId.GENERATE_REPORT, configuration, cloudEventContext, extraJsonMappableData, eventType);
    }

    /**
     * Load events carry the report id where other events carry a request description;
     * loadReportsList passes null here.
     */
    private void logLoadFailure(
            @NonNull Configuration configuration,
            @NonNull CloudEventContext cloudEventContext,
            @Nullable String reportId,
            @Nullable String reportType, @NonNull Exception e) {
        logFailure(EventId.LOAD_REPORT, configuration, cloudEventContext, reportId, reportType, e);
    }

    private void logLoadSuccess(@NonNull Configuration configuration, @NonNull CloudEventContext cloudEventContext, @NonNull String reportId, @NonNull String reportType) {
        logEvent(EventId.LOAD_REPORT, configuration, cloudEventContext, reportId, reportType);
    }

    /**
     * Success events go through onEventReported, which, unlike the failure path, carries no status
     * code.
     */
    private void logEvent(
            @NonNull EventId eventId,
            @NonNull Configuration configuration,
            @NonNull CloudEventContext cloudEventContext,
            @Nullable String extraJsonMappableData,
            @Nullable String eventType){
        assistantLogHandler.onEventReported(
                eventId,
                extraJsonMappableData,
                eventType,
                configuration,
                cloudEventContext
        );
    }

    /**
     * Only profile id and language are logged, e.g. "{P1, de}"; units, timestamp and data sample
     * are left out.
     */
    @NonNull
    private String describeRequest(@NonNull CommissioningDataRequest request) {
        return "{" + request.getProfileId() + ", " + request.getLanguage() + "}";
    }

    /**
     * Picks one string resource for all pending requests. Offline, it is always the not-connected
     * message. Online, each request's stored state is mapped to an error and the last mapped one
     * wins; e.g. HTTP_ERROR with 503, then a state that maps to nothing, then AUTHENTICATION_ERROR
     * with 401 give CLOUD_DOWN and INVALID_LOGIN, so INVALID_LOGIN's description is used. With no
     * mapped error or no description id the result is R.string.empty.
     */
    @StringRes
    private int aggregatedErrorMessage(@NonNull List<? extends CloudRequest> requests) {
        if (networkState.isNetworkAvailable()) {
            List<CloudErrorType> errors = new ArrayList<>();
            for (CloudRequest request : requests) {
                CloudErrorType error = errorFromRequest(request);
                if (error != null) {
                    errors.add(error);
                }
            }
            CloudErrorType error = CollectionsKt.lastOrNull(errors);
            Integer resource = error != null ? error.getDescriptionResId() : null;
            return resource != null ? resource : R.string.empty;
        } else {
            return R.string.report_error_not_connected;
        }
    }

    /**
     * The optional-error check runs first, so an exception of that type is read through its
     * authentication code even if it were also an error-code exception; any other CloudException
     * becomes GENERIC_ERROR.
     */
    @NonNull
    private CloudErrorType errorFromException(@NonNull CloudException e) {
        if (e instanceof CloudOptionalErrorException) {
            return errorFromAuthCode(e.getErrorCode());
        }
        if (e instanceof CloudErrorCodeException) {
            return errorFromHttpCode(((CloudErrorCodeException) e).getErrorCode());
        } else {
            return CloudErrorType.GENERIC_ERROR;
        }
    }

    /**
     * Only the AUTHENTICATION_ERROR and HTTP_ERROR states produce an error; any other state
     * returns null and is skipped by the aggregation.
     */
    @Nullable
    private CloudErrorType errorFromRequest(@NonNull CloudRequest request) {
        if (request.getEventState() == CloudRequest.RequestState.AUTHENTICATION_ERROR) {
            return errorFromAuthCode(request.getHttpErrorCode());
        }
        if (request.getEventState() == CloudRequest.RequestState.HTTP_ERROR) {
            return errorFromHttpCode(request.getHttpErrorCode());
        }
        return null;
    }

    /**
     * Only 401 means an invalid login; any other code, including null or 403, is read as a missing
     * MID role.
     */
    @NonNull
    private CloudErrorType errorFromAuthCode(@Nullable Integer code) {
        final int UNAUTHORIZED = 401;
        if (code == null || code != UNAUTHORIZED) {
            return CloudErrorType.MID_ROLE_MISSING;
        }
        return CloudErrorType.INVALID_LOGIN;
    }

    /**
     * The four explicit codes are checked before the retry list, so a code that is also retryable
     * still gets its specific type; e.g. 503 gives CLOUD_DOWN, while 502 gives RECOVERABLE_ERROR
     * only if it appears in RetryableCodes and GENERIC_ERROR otherwise. A null code never matches
     * the explicit codes.
     */
    @NonNull
    private CloudErrorType errorFromHttpCode(@Nullable Integer code) {
        final int SERVICE_UNAVAILABLE = 503;
        if (code != null && code == SERVICE_UNAVAILABLE) {
            return CloudErrorType.CLOUD_DOWN;
        }
        final int FORBIDDEN = 403;
        if (code != null && code == FORBIDDEN) {
            return CloudErrorType.UNKNOWN_DEVICE;
        }
        final int BAD_REQUEST = 400;
        if (code != null && code == BAD_REQUEST) {
            return CloudErrorType.INVALID_REQUEST;
        }
        final int NOT_FOUND = 404;
        if (code != null && code == NOT_FOUND) {
            return CloudErrorType.UNKNOWN_TEMPLATE;
        }
        if (CollectionsKt.contains(RetryableCodes.INSTANCE.getRetryCodes(), code)) {
            return CloudErrorType.RECOVERABLE_ERROR;
        }
        return CloudErrorType.GENERIC_ERROR;
    }

    /**
     * Shared instance used by every method of this class to build CloudResult values; it holds no
     * state.
     */
    public static final ResultFactory resultFactory = new ResultFactory();

    public static final class ResultFactory {

        /**
         * Wraps the content as a success even when it is null.
         */
        public <T> CloudResult<T> success(T content) {
            return new CloudResult<>(content);
        }

        /**
         * The exception itself is not kept; the result records only whether it was a
         * CloudHttpException, so an IOException or InvalidProfileException gives false.
         */
        public <T> CloudResult<T> failure(@NonNull Exception e) {
            return new CloudResult<>(null, e instanceof CloudHttpException);
        }
    }
}
