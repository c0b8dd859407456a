/*
 * Provides static entry points for three fluent builders: a device registration request, a
 * registration response, and PubNub push-service info. Each builder creates its target object up
 * front, writes every setter call straight into it, and hands that same object out from create().
 * After create() the builder's own mutable flag is false and every further setter or add call
 * throws IllegalStateException, while the returned object itself stays changeable through its own
 * setters.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility methods to construct registration entities via builders.
 * 
 */
public final class RegistrationEntityBuilder {

	/**
	 * Map keys under which PubNub subscription data and each channel entry are stored; code
	 * reading the subscription info must use the same strings.
	 */
	public static final String PUBNUB_CHANNELS = "channels";
	public static final String PUBNUB_CHANNEL_AUTH_KEY = "authKey";
	public static final String PUBNUB_CHANNEL_NAME = "name";
	public static final String PUBNUB_CHANNEL_TTL_IN_MINUTES = "ttlInMinutes";
	public static final String PUBNUB_SUBSCRIPTION_KEY = "subscriptionKey";

	private RegistrationEntityBuilder() {
	}

	/**
	 * Shared by all three builders, each passing its own flag; a false flag means create() has
	 * already run on that builder.
	 */
	static void assertMutable(boolean mutable) {
		if (!mutable) {
			throw new IllegalStateException("This builder is invalid, create() has already been called.");
		}
	}

	public static DeviceRegistrationResponseBuilder forDeviceRegistrationResult() {
		return new DeviceRegistrationResponseBuilder();
	}

	public static PubNubServiceInfoBuilder forPubNubServiceInfo() {
		return new PubNubServiceInfoBuilder();
	}

	public static DeviceRegistrationRequestBuilder newDeviceRegistration() {
		return new DeviceRegistrationRequestBuilder();
	}

	/**
	 * Builds a PushServiceInfo whose service name is fixed to PubNub and whose subscription info
	 * is a map holding the channel list and, once set, the subscription key.
	 */
	public static final class PubNubServiceInfoBuilder extends Builder<PushServiceInfo> {

		private boolean mutable = true;

		private final PushServiceInfo pushService;
		private final List<Map<String, String>> channels = new ArrayList<>();
		private final Map<String, Object> subscriptionInfo = new HashMap<>();

		private PubNubServiceInfoBuilder() {
			// The map holds the list itself, so channels added later through addChannel appear
			// under PUBNUB_CHANNELS without touching the map again.
			subscriptionInfo.put(PUBNUB_CHANNELS, channels);
			pushService = new PushServiceInfo();
			pushService.setServiceName("PubNub");
			pushService.setSubscriptionInfo(subscriptionInfo);
		}

		/**
		 * Each call appends a new two-entry map, so adding the same channel twice yields two
		 * entries; unlike the setters it returns nothing and cannot be chained.
		 */
		public void addChannel(String channel, String authkey) {
			assertMutable(mutable);
			Map<String, String> channelMap = new HashMap<>();
			channelMap.put(PUBNUB_CHANNEL_NAME, channel);
			channelMap.put(PUBNUB_CHANNEL_AUTH_KEY, authkey);
			channels.add(channelMap);
		}

		/**
		 * Can be called again; each call returns the same PushServiceInfo and leaves the builder
		 * locked.
		 */
		@Override
		public PushServiceInfo create() {
			mutable = false;
			return pushService;
		}

		public PubNubServiceInfoBuilder setSubscriptionKey(String subscriptionKey) {
			assertMutable(mutable);
			subscriptionInfo.put(PUBNUB_SUBSCRIPTION_KEY, subscriptionKey);
			return this;
		}
	}

	public static final class DeviceRegistrationRequestBuilder extends Builder<DeviceRegistrationRequest> {

		private boolean mutable = true;
		private final DeviceRegistrationRequest registration = new DeviceRegistrationRequest();

		private DeviceRegistrationRequestBuilder() {
			// Swaps in a fresh map for the extra details, while softwareModuleVersions keeps the
			// empty map the request created for itself.
			registration.setAdditionalRegistrationDetails(new HashMap<>());
		}

		public DeviceRegistrationRequestBuilder addRegistrationDetails(String key, String value) {
			assertMutable(mutable);
			// HashMap put replaces an earlier value for the same key, so the last call for a key
			// wins.
			registration.getAdditionalRegistrationDetails().put(key, value);
			return this;
		}

		public DeviceRegistrationRequestBuilder addSoftwareModuleVersion(String key, String value) {
			assertMutable(mutable);
			registration.getSoftwareModuleVersions().put(key, value);
			return this;
		}

		@Override
		public DeviceRegistrationRequest create() {
			mutable = false;
			return registration;
		}

		public DeviceRegistrationRequestBuilder setCloudControlEnabled(Boolean cloudControlEnabled) {
			assertMutable(mutable);
			registration.setCloudControlEnabled(cloudControlEnabled);
			return this;
		}

		public DeviceRegistrationRequestBuilder setDataProfile(String dataProfile) {
			assertMutable(mutable);
			registration.setDataProfile(dataProfile);
			return this;
		}

		public DeviceRegistrationRequestBuilder setDeviceApiVersion(String apiVersion) {
			assertMutable(mutable);
			registration.setDeviceApiVersion(apiVersion);
			return this;
		}

		public DeviceRegistrationRequestBuilder setDeviceInstanceName(String deviceInstanceName) {
			assertMutable(mutable);
			registration.setDeviceInstanceName(deviceInstanceName);
			return this;
		}

		@Deprecated
		public DeviceRegistrationRequestBuilder setDeviceTime(Long deviceTime) {
			assertMutable(mutable);
			registration.setDeviceTime(deviceTime);
			return this;
		}

		public DeviceRegistrationRequestBuilder setSupportedPushService(String supportedPushService) {
			assertMutable(mutable);
			registration.setSupportedPushService(supportedPushService);
			return this;
		}

		public DeviceRegistrationRequestBuilder setSwUpdateMode(String swUpdateMode) {
			assertMutable(mutable);
			registration.setSwUpdateMode(swUpdateMode);
			return this;
		}

		public DeviceRegistrationRequestBuilder setSwUpdateSupported(Boolean swUpdateSupported) {
			assertMutable(mutable);
			registration.setSwUpdateSupported(swUpdateSupported);
			return this;
		}

	}

	/**
	 * Unlike the other two this builder is not final, and its protected constructor and flag let a
	 * subclass wrap an existing response and share the locking.
	 */
	public static class DeviceRegistrationResponseBuilder extends Builder<DeviceRegistrationResponse> {

		protected boolean mutable = true;
		private final DeviceRegistrationResponse registrationResult;

		private DeviceRegistrationResponseBuilder() {
			this.registrationResult = new DeviceRegistrationResponse();
		}

		protected DeviceRegistrationResponseBuilder(DeviceRegistrationResponse registrationResponse) {
			this.registrationResult = registrationResponse;
		}

		@Override
		public DeviceRegistrationResponse create() {
			mutable = false;
			return registrationResult;
		}

		public DeviceRegistrationResponseBuilder setApiEndpoint(String apiEndpoint) {
			assertMutable(mutable);
			registrationResult.setApiEndpoint(apiEndpoint);
			return this;
		}

		public DeviceRegistrationResponseBuilder setDeviceId(String deviceID) {
			assertMutable(mutable);
			registrationResult.setDeviceId(deviceID);
			return this;
		}

		/**
		 * Takes a primitive boolean here, as setServerTime takes a primitive long, so these two
		 * can never pass null into the response.
		 */
		public DeviceRegistrationResponseBuilder setHasOwner(boolean hasOwner) {
			assertMutable(mutable);
			registrationResult.setHasOwner(hasOwner);
			return this;
		}

		public DeviceRegistrationResponseBuilder setProfileStatus(String profileStatus) {
			assertMutable(mutable);
			registrationResult.setProfileStatus(profileStatus);
			return this;
		}

		public DeviceRegistrationResponseBuilder setPushServiceInfo(PushServiceInfo pushServiceInfo) {
			assertMutable(mutable);
			registrationResult.setPushServiceInfo(pushServiceInfo);
			return this;
		}

		public DeviceRegistrationResponseBuilder setServerTime(long serverTime) {
			assertMutable(mutable);
			registrationResult.setServerTime(serverTime);
			return this;
		}

		public DeviceRegistrationResponseBuilder setServerVersion(String serverVersion) {
			assertMutable(mutable);
			registrationResult.setServerVersion(serverVersion);
			return this;
		}

		public DeviceRegistrationResponseBuilder setUpdateEndpoint(String updateEndpoint) {
			assertMutable(mutable);
			registrationResult.setUpdateEndpoint(updateEndpoint);
			return this;
		}

	}

	/**
	 * Common base for the three builders; it only requires create(), and the locking logic lives
	 * in each subclass.
	 */
	protected static abstract class Builder<Entity> {

		public abstract Entity create();

	}

}
