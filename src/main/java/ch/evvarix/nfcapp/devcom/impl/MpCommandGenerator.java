/*
 * Builds ordered lists of MP requests for reading and writing device properties, reading firmware
 * and serial number, and fetching model data, and turns the matching response lists back into
 * payloads and stored property values. Requests are assembled by the nested builder: a property
 * with a model id becomes a GET_DATA or SET_DATA block sequence, and any other property uses its
 * own read or write operation. Parsing assumes the responses arrive in the same order as the
 * requests. A matcher walks both lists by one shared index, first skipping the responses to
 * leading login and logout requests, then taking responses for each property in the order it was
 * requested. The reading methods therefore need the same property list and request list that the
 * create methods used.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.assistantlog.FailedProperty;
import ch.evvarix.nfcapp.assistantlog.PartialProfileException;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyAccessMode;
import ch.evvarix.nfcapp.profile.validator.MockCrcTrigger;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Shorts;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

import static ch.evvarix.nfcapp.devcom.impl.MpOperations.GET_DATA;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.GET_FIRMWARE;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.GET_NEXT_BLOCK;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.GET_SERIES_NO;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.LOGIN;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.LOGOUT;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.SET_DATA;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.SET_MP_ADDRESS;
import static ch.evvarix.nfcapp.devcom.impl.MpOperations.SET_NEXT_BLOCK;
import static java.util.Collections.singletonList;

/**
 * Generates MP commands out of expressions of device commands in the device profile.
 */
public final class MpCommandGenerator {

    /**
     * The encoder turns values into write data and fits read payloads to a property's length. The
     * login provider is consulted only when the capabilities require a profile check, and the
     * capabilities also decide whether a login or logout request goes first.
     */
    public MpCommandGenerator(PropertyEncoder mpTunnelDataConverter, MpLoginProvider mpLoginProvider,
            DeviceCapabilities settings) {
        this.mpTunnelDataConverter = mpTunnelDataConverter;
        this.mpLoginProvider = mpLoginProvider;
        this.settings = settings;
    }

    /**
     * Generates a list of MP commands for reading the specified properties.
     *
     * @param properties Properties to be read.
     *
     * @return The list of MP commands for reading the specified properties.
     */
    public List<MpRequest> createPropertyReadRequests(List<DeviceProperty> properties) {
        RequestListBuilder requestListBuilder = new RequestListBuilder();
        // The LOGOUT goes first so that consumeLoginLogoutResponses can skip its response before
        // property responses are matched.
        if (settings.requiresProfileCheck()) {
            requestListBuilder.addLogoutRequest();
        }
        // readProperties later walks the properties in this same order, so it must receive the
        // same list; a property with neither a model id nor a read operation adds no request here.
        for (DeviceProperty property : properties) {
            requestListBuilder.addReadRequests(property);
        }
        return requestListBuilder.build();
    }

    /**
     * Generates a list of MP commands for getting firmware name and version.
     *
     * @return The list of MP commands for getting firmware name and version.
     */
    public List<MpRequest> createFirmwareRequests() {
        RequestListBuilder requestListBuilder = new RequestListBuilder();
        requestListBuilder.addFirmwareRequest();
        return requestListBuilder.build();
    }

    /**
     * Generate list of MP commands for getting the serial number.
     *
     * @return the list of MP commands for getting the serial number.
     */
    public List<MpRequest> createSerialNumberRequests() {
        RequestListBuilder requestListBuilder = new RequestListBuilder();
        requestListBuilder.addSerialNumberRequest();
        return requestListBuilder.build();
    }

    /**
     * Generates a list of MP requests for reading data from an actuator.
     */
    public List<MpRequest> createGetDataRequests(int modelId, int dataLengthBytes) {
        RequestListBuilder requestListBuilder = new RequestListBuilder();
        if (settings.requiresProfileCheck()) {
            requestListBuilder.addLogoutRequest();
        }
        // The cast keeps only the low 16 bits of modelId, which are sent as two big-endian bytes.
        requestListBuilder.addGetDataRequests((short) modelId, dataLengthBytes);

        return requestListBuilder.build();
    }

    /**
     * Generates a list of MP commands for writing the specified properties.
     *
     * @param properties Properties to be written.
     *
     * @return The list of MP commands for writing the specified properties.
     */
    public MpWriteRequests createWriteRequests(List<DeviceProperty> properties, Configuration configuration) {
        // The serial number is attached up front because a SET_MP_ADDRESS write builds its
        // parameters from bytes of it.
        RequestListBuilder requestListBuilder = new RequestListBuilder()
                .withSerialNumber(configuration.getSerialNumber());
        if (settings.requiresProfileCheck()) {
            // The login is the first request, so the device handles it before any write.
            requestListBuilder.addLoginRequest(mpLoginProvider.resolveLogin(configuration));
        }

        for (DeviceProperty property : properties) {
            Object propertyValue = configuration.getValue(property);
            byte[] data = mpTunnelDataConverter.encode(property, propertyValue);
            log.debug("Generating MP requests for writing property '%s' (value '%s' -> data '%s')",
                    property.getPropertyName(), propertyValue, MpRequest.Companion.getHexEncoding().encode(data));
            requestListBuilder.addWriteRequests(property, data);
        }

        long waitTimeAfterWriteMillis = 0;

        DeviceProfile profile = configuration.getDeviceProfile();
        // The trigger is used only when the configuration's profile defines a property with this
        // exact name.
        DeviceProperty triggerProperty = profile != null
                ? profile.getPropertyByName("MockCrcUpdateAndRestartTrigger") : null;
        if (triggerProperty != null) {
            // The trigger goes after all property writes and only if at least one written property
            // has access mode BOTH. For example, writing one BOTH property adds the trigger write
            // and a 200 ms delay, while writing only other properties leaves the delay at 0.
            boolean hasBothProperties = !properties.isEmpty()
                    && Iterables.any(properties, it -> it.getAccessMode() == PropertyAccessMode.BOTH);
            if (hasBothProperties) {
                log.debug(
                        "Writing property MockCrcUpdateAndRestartTrigger to trigger CRC update and config reload from EEPROM on MOCK-based device");
                requestListBuilder.addWriteRequests(triggerProperty, MockCrcTrigger.getBytes());
                waitTimeAfterWriteMillis = 200;
            }
        }

        return new MpWriteRequests(requestListBuilder.build(), waitTimeAfterWriteMillis);
    }

    /**
     * Parses all the responses to the specified read requests into known properties and logs its values.
     *
     * @param mpRequests request list
     * @param mpResponses response list
     * @param properties Properties for which requests were generated in chronological order of the requests.
     * @param configuration target to persist read property values
     *
     * @throws PartialProfileException in case some properties could be read, some not
     */
    public void readProperties(List<DeviceProperty> properties, List<MpRequest> mpRequests, List<TunnelParams> mpResponses, Configuration configuration) throws PartialProfileException {
        // The matcher pairs each response with the request at the same index, so the responses
        // must be in request order.
        ResponseMatcher responseMatcher = new ResponseMatcher(mpRequests, mpResponses);

        try {
            // handle login/ logout
            responseMatcher.consumeLoginLogoutResponses();
        } catch (MpProtocolException e) {
            log.debug("Login/ logout could not be processed. ", e);
            // A failure here means no property was read, so the exception carries no processed
            // properties.
            throw new PartialProfileException(e, ConnectionException.ConnectionRemedy.TRY_AGAIN);
        }

        List<DeviceProperty> processedProperties = new ArrayList<>();

        for (DeviceProperty property : properties) {
            try {
                // For a model-id property this consumes the GET_DATA response and every
                // GET_NEXT_BLOCK response after it; otherwise it consumes one response.
                byte[] responsePayload = responseMatcher.readPropertyResponse(property);

                byte[] data = mpTunnelDataConverter.fitToLength(responsePayload, property);

                Object value = property.getType().extractData(data, property.isSigned(), property.getEncoderDecoder());
                log.debug("Read value '%s' for property device property %s", value, property.getPropertyName());
                // The value was just read from the device, so the dirty flag is cleared if it was
                // set.
                configuration.setPropertyValue(property, value, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET);
                processedProperties.add(property);
            } catch (MpProtocolException e) {
                log.debug("Response for property %s could not be processed. ", property.getPropertyName());
                List<FailedProperty> failedProperties = singletonList(new FailedProperty(property, e));
                // The first failure ends the loop. The exception carries the properties read so
                // far and the single failed one, and values already stored in the configuration
                // stay.
                throw new PartialProfileException(e, processedProperties, ConnectionException.ConnectionRemedy.TRY_AGAIN, failedProperties);
            }
        }
    }

    /**
     * Returns the payload of one operation group after any leading login or logout responses. For
     * GET_DATA that is the first response joined with all following block responses. Throws
     * MpProtocolException if responses are missing or if any are left over.
     */
    public byte[] parseResponseBytes(List<MpRequest> mpRequests, List<TunnelParams> mpResponses) throws MpProtocolException {
        ResponseMatcher responseMatcher = new ResponseMatcher(mpRequests, mpResponses);

        byte[] responsePayload;

        // handle login/ logout
        responseMatcher.consumeLoginLogoutResponses();

        // read the response payload
        responsePayload = responseMatcher.readResponsePayload();

        // A response left over means the list held more than one operation group, which this
        // method does not handle.
        if (!responseMatcher.isFinished()) {
            throw new MpProtocolException("Unexpected additional response. ");
        }

        return responsePayload;
    }

    /**
     * Collects requests in the order they are added, which is also the order they are sent. The
     * serial number is optional and needed only for SET_MP_ADDRESS writes.
     */
    private static final class RequestListBuilder {

        public void addReadRequests(DeviceProperty property) {
            int modelId = property.getModelId();
            MpOperation mpOperation = property.getReadOperation();

            log.debug("Generating MP requests for reading property '%s'", property.getPropertyName());

            // A model id of -1 means none. A model id takes precedence over a read operation when
            // both are set.
            if (modelId != -1) {
                addGetDataRequests((short) modelId, property.getLength());
            } else {
                if (mpOperation != null) {
                    addRawRequest(mpOperation, new byte[] {});
                } else {
                    log.errorMessage("Neither modelId nor MP command for reading are defined for device property "
                            + property.getPropertyName() + ". Not generating read MP command.");
                }
            }
        }

        public void addWriteRequests(DeviceProperty property, byte[] data) {
            int modelId = property.getModelId();
            MpOperation mpOperation = property.getWriteOperation();

            // As with reads, a model id of -1 means none, and the model id wins over the write
            // operation.
            if (modelId != -1) {
                addSetDataRequests((short) modelId, data);
            } else {
                if (mpOperation != null) {
                    addWriteRequest(mpOperation, data);
                } else {
                    log.errorMessage("Neither modelId nor MP command for writing are defined for device property "
                            + property.getPropertyName() + ". Not generating write MP command.");
                }
            }
        }

        public void addGetDataRequests(short modelId, int byteNum) {
            byte[] modelIdBytes = Shorts.toByteArray(modelId);
            addOperation(GET_DATA, modelIdBytes);

            // the first response carries 4 data bytes, every following block 7
            byte blockNum = 1;
            // Block count for a length: 4 bytes or fewer need only GET_DATA; 5 to 11 need block 1;
            // 12 to 18 need blocks 1 and 2. For example, 12 leaves 8 after the first response, and
            // 8 then 1 are each above zero, so two blocks.
            int remainingPayload = byteNum - 4;
            while (remainingPayload > 0) {
                // Block numbers are a single byte that counts up from 1.
                addOperation(GET_NEXT_BLOCK, blockNum++);
                remainingPayload -= 7;
            }
        }

        public void addSetDataRequests(short modelId, byte[] data) {
            int dataLength = data.length;
            int dataBytesTransmitted = 0;

            // the first request carries up to 4 data bytes, every following block up to 5
            int firstChunkByteSize = Math.min(dataLength, 4);
            // The first parameters are the 2-byte big-endian model id and up to 4 data bytes. For
            // example, 12 data bytes give SET_DATA with bytes 0 to 3, block 1 with bytes 4 to 8,
            // and block 2 with bytes 9 to 11; empty data gives only SET_DATA carrying the model
            // id.
            ByteBuffer paramBuffer = ByteBuffer.allocate(2 + firstChunkByteSize);
            paramBuffer.putShort(modelId);
            paramBuffer.put(data, dataBytesTransmitted, firstChunkByteSize);
            addOperation(SET_DATA, paramBuffer.array());
            dataBytesTransmitted += firstChunkByteSize;
            byte blockIndex = 1;

            while (dataBytesTransmitted < dataLength) {
                int nextChunkByteSize = Math.min(dataLength - dataBytesTransmitted, 5);
                // Each further block is a 1-byte block index followed by its chunk of data.
                paramBuffer = ByteBuffer.allocate(1 + nextChunkByteSize);
                paramBuffer.put(blockIndex++);
                paramBuffer.put(data, dataBytesTransmitted, nextChunkByteSize);
                addOperation(SET_NEXT_BLOCK, paramBuffer.array());
                dataBytesTransmitted += nextChunkByteSize;
            }
        }

        public void addLoginRequest(MpLogin mpLogin) {
            addOperation(LOGIN, mpLogin.toBytes());
        }

        public void addLogoutRequest() {
            addOperation(LOGOUT);
        }

        public void addFirmwareRequest() {
            addOperation(GET_FIRMWARE);
        }

        public void addSerialNumberRequest() {
            addOperation(GET_SERIES_NO);
        }

        private void addWriteRequest(MpOperation mpOperation, byte[] data) {
            // For SET_MP_ADDRESS the encoded data is not sent as is: the parameters are
            // serial-number bytes 0 to 3 and 6 followed by the first data byte as the address.
            // This needs withSerialNumber to have been called, otherwise checkState throws
            // IllegalStateException.
            if (SET_MP_ADDRESS.equals(mpOperation)) {
                Preconditions.checkState(serialNumber != null, "Serial number must be set before adding " +
                        mpOperation.getSymbolicName() + " request");
                byte address = data[0];
                byte[] param = serialNumber.toBytes();
                byte[] setMpAddressParams = new byte[] {param[0], param[1], param[2], param[3], param[6], address};
                addOperation(mpOperation, setMpAddressParams);
            } else {
                addOperation(mpOperation, data);
            }
        }

        private void addRawRequest(MpOperation mpOperation, byte[] data) {
            addOperation(mpOperation, data);
        }

        /**
         * Varargs lets callers pass no data (an empty array), a single block-number byte, or a
         * whole array.
         */
        private void addOperation(MpOperation mpOperation, byte... data) {
            requestsBuilder.add(Companion.createRequest(mpOperation, data));
            log.debug("Added %s", mpOperation);
        }

        public List<MpRequest> build() {
            return requestsBuilder.build();
        }

        public RequestListBuilder withSerialNumber(SerialNumber serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        private final ImmutableList.Builder<MpRequest> requestsBuilder = ImmutableList.builder();
        private SerialNumber serialNumber;
    }

    /**
     * Walks the responses with one list iterator whose nextIndex also selects the matching
     * request, so the request and response at the same position form a pair. State only moves
     * forward, through next().
     */
    private static final class ResponseMatcher {
        public ResponseMatcher(List<MpRequest> requests, List<TunnelParams> responses) {
            this.requests = requests;
            responseIterator = responses.listIterator();
        }

        public byte[] readResponsePayload() throws MpProtocolException {
            // Reading dispatches on the next request's command: GET_DATA collects a multi-block
            // payload, and any other command reads one response.
            byte[] responsePayload = (GET_DATA.equals(peekNextRequest().getCommand()))
                    ? readDataPayload()
                    : readSingleResponse();
            return responsePayload;
        }

        public boolean isFinished() {
            return !responseIterator.hasNext();
        }

        public byte[] readPropertyResponse(DeviceProperty property) throws MpProtocolException {
            log.debug("Processing MP responses for reading property '%s'", property.getPropertyName());

            // For a property without a model id, the next request must be its read operation; a
            // mismatch means the property list and request list are out of step. Model-id
            // properties are not checked here.
            if (!(property.getModelId() != -1
                    || Objects.equals(property.getReadOperation(), peekNextRequest().getCommand()))) {
                throw new MpProtocolException(String.format(Locale.US,
                        "Unexpected request type (expected: %s, was %s).",
                        property.getReadOperation(), peekNextRequest()));
            }

            byte[] responsePayload = readResponsePayload();

            // Only model-id properties are length-checked. For example, a 6-byte property whose
            // block responses add up to 11 bytes fails here.
            if (property.getModelId() != -1 && responsePayload.length != property.getLength()) {
                String error = String.format(
                        Locale.US,
                        "Received response payload length (%d) does not match data length specified " + "in property %s (%d).",
                        responsePayload.length, property.getPropertyName(), property.getLength());
                throw new MpProtocolException(error);
            }

            return responsePayload;
        }

        public void consumeLoginLogoutResponses() throws MpProtocolException {
            // Skips one response for each LOGIN or LOGOUT at the head of the request list and
            // stops at the first other request. It scans from request 0 whatever the cursor
            // position, so it must run once, before any other read.
            for (MpRequest request : requests) {
                if (LOGIN.equals(request.getCommand()) || LOGOUT.equals(request.getCommand())) {
                    if (!responseIterator.hasNext()) {
                        throw new MpProtocolException("No response for login or logout command).");
                    }
                    responseIterator.next();
                } else {
                    break;
                }
            }
        }

        private byte[] readSingleResponse() throws MpProtocolException {
            RequestResponsePair requestResponse = nextResponsePair();
            MpOperation operation = requestResponse.getRequest().getCommand();
            return Companion.parseResponseParams(operation, requestResponse.getResponse());
        }

        private byte[] readDataPayload() throws MpProtocolException {
            byte[] responsePayload;
            // handle response for GET_DATA
            List<byte[]> responseChunks = new ArrayList<>();
            int responseLength = 0;
            RequestResponsePair requestResponse = nextResponsePair();
            TunnelParams responseGetData = requestResponse.getResponse();
            byte[] responsePayload0 = Companion.parseResponseParams(GET_DATA, responseGetData);
            responseLength += responsePayload0.length;
            responseChunks.add(responsePayload0);

            // Block responses are taken until the requests run out or a request is not
            // GET_NEXT_BLOCK, so a following GET_DATA for the next property starts a new payload.
            while (!isFinished() && GET_NEXT_BLOCK.equals(peekNextRequest().getCommand())) {
                TunnelParams responseNext = nextResponsePair().getResponse();
                byte[] responsePayloadN = Companion.parseResponseParams(GET_NEXT_BLOCK, responseNext);
                responseLength += responsePayloadN.length;
                responseChunks.add(responsePayloadN);
            }

            // Chunks are joined in arrival order; for example, 4, 7 and 7 bytes give an 18-byte
            // payload.
            ByteBuffer responseBuffer = ByteBuffer.allocate(responseLength);
            for (byte[] responseChunk : responseChunks) {
                responseBuffer.put(responseChunk);
            }
            responsePayload = responseBuffer.array();
            return responsePayload;
        }

        private RequestResponsePair nextResponsePair() throws MpProtocolException {
            if (!responseIterator.hasNext()) {
                throw new MpProtocolException("No next request/response pair available on next. ");
            }

            // nextIndex is read before next() so that the request and the response come from the
            // same position.
            MpRequest request = requests.get(responseIterator.nextIndex());
            TunnelParams response = responseIterator.next();
            log.debug("Processing response %s for request %s", response, request);

            return new RequestResponsePair(request, response);
        }

        /**
         * Looks at the request paired with the next response without moving the cursor.
         */
        private MpRequest peekNextRequest() throws MpProtocolException {
            if (!responseIterator.hasNext()) {
                throw new MpProtocolException("No next request/response pair available on preview. ");
            }

            return requests.get(responseIterator.nextIndex());
        }

        private static final class RequestResponsePair {
            public RequestResponsePair(MpRequest request, TunnelParams response) {
                this.request = request;
                this.response = response;
            }

            public MpRequest getRequest() {
                return request;
            }

            public TunnelParams getResponse() {
                return response;
            }

            private final MpRequest request;
            private final TunnelParams response;
        }

        private final List<MpRequest> requests;
        private final ListIterator<TunnelParams> responseIterator;
    }

    /**
     * A write request list together with the time in milliseconds the caller is to wait after
     * sending it; equality and hash use both fields.
     */
    public static final class MpWriteRequests {
        public MpWriteRequests(List<MpRequest> requestList, long delayAfterWriteMs) {
            this.requestList = requestList;
            this.delayAfterWriteMs = delayAfterWriteMs;
        }

        public long getDelayAfterWriteMs() {
            return delayAfterWriteMs;
        }

        public List<MpRequest> getRequestList() {
            return requestList;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof MpWriteRequests) {
                    MpWriteRequests that = (MpWriteRequests) other;
                    if (Objects.equals(requestList, that.requestList) && delayAfterWriteMs == that.delayAfterWriteMs) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the list hash (0 for null) times 31 with the hash of the delay.
            return (requestList != null ? requestList.hashCode() : 0) * 31 + Long.hashCode(delayAfterWriteMs);
        }

        @Override
        public String toString() {
            return "MpWriteRequests(requestList=" + requestList + ", delayAfterWriteMs=" + delayAfterWriteMs + ")";
        }

        private final List<MpRequest> requestList;
        private final long delayAfterWriteMs;
    }

    /**
     * Static helpers for request and response byte layouts, reached through the shared Companion
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The payload length is the smaller of the operation's declared response length and the
         * bytes present after its start offset. For example, length 4, start 2 and a 5-byte
         * response copy bytes 2 to 4, which is 3 bytes. A response not longer than the operation's
         * response-parameter start offset yields an empty payload and an error log, not an
         * exception.
         */
        public final byte[] parseResponseParams(MpOperation mpOperation, TunnelParams response) {
            byte[] responseBytes = response.getParams();
            int responseBufferLength = mpOperation.getLengthResponseParameterBytes() - 0;
            // When the response is shorter than the start offset, this minimum is negative, but
            // the check below returns before it is used.
            responseBufferLength = Math.min(responseBufferLength, responseBytes.length - mpOperation.getStartResponseParameterBytes());
            if (responseBytes.length <= mpOperation.getStartResponseParameterBytes()) {
                getLogger().errorMessage("MpResponse for Command %s too small.", mpOperation.getSymbolicName());
                byte[] responsePayload = new byte[0];
                return responsePayload;
            }
            byte[] responsePayload = Arrays.copyOfRange(responseBytes, mpOperation.getStartResponseParameterBytes(), mpOperation.getStartResponseParameterBytes() + responseBufferLength);
            return responsePayload;
        }

        public final MpRequest createRequest(MpOperation mpOperation, byte[] data) {
            byte[] parameterTemplate = mpOperation.getParameterTemplate();
            // With a template, the first lengthRequestParameterBytes bytes of data are written
            // into the template from the operation's start offset; data must be at least that
            // long. Without a template, data is used as the whole parameter block.
            if (parameterTemplate != null) {
                // fill the data into the parameter template of the operation
                ByteBuffer paramBuffer = ByteBuffer.wrap(parameterTemplate);
                int lengthRequestParameterBytes = mpOperation.getLengthRequestParameterBytes();

                for (int i = 0; i < lengthRequestParameterBytes; ++i) {
                    // For example, a 5-byte template with start 1 and length 2 gets bytes 1 and 2
                    // replaced by data[0] and data[1], and the other bytes are kept.
                    paramBuffer.put(mpOperation.getStartRequestParameterBytes() + i, data[i]);
                }

                byte[] params = paramBuffer.array();
                // MpRequest copies the array, so later changes to it do not reach the request.
                return new MpRequest(mpOperation, params);
            } else {
                return new MpRequest(mpOperation, data);
            }
        }

        public final TaggedLogger getLogger() {
            return MpCommandGenerator.getLogger();
        }
    }

    public static TaggedLogger getLogger() {
        return log;
    }

    private final PropertyEncoder mpTunnelDataConverter;
    private final MpLoginProvider mpLoginProvider;
    private final DeviceCapabilities settings;

    /**
     * One logger, shared by the outer class and Companion.
     */
    private static final TaggedLogger log = new TaggedLogger(MpCommandGenerator.class);

    /**
     * Single helper instance, so callers can write Companion.createRequest and similar.
     */
    public static final Companion Companion = new Companion();
}
