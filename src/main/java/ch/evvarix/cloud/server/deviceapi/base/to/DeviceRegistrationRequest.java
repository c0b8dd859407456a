/*
 * Plain data holder for a device's registration request: profile, API version, instance name, push
 * service, update settings and two string maps of extra details and module versions. Getters hand
 * out the live maps, so putting into them changes this request, which is how
 * RegistrationEntityBuilder fills them.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.HashMap;
import java.util.Map;

/**
 * The device registration data transfer object (DTO)
 * 
 * @see RegistrationEntityBuilder for an entity builder 
 */
public class DeviceRegistrationRequest {

    private String dataProfile;
    private String deviceApiVersion;      
	/**
	 * Both maps start empty so callers can put entries without a null check; a setter replaces the
	 * map wholesale, and passing null there brings the null back.
	 */
	private Map<String, String> additionalRegistrationDetails = new HashMap<>();
	private Map<String, String> softwareModuleVersions = new HashMap<>();
	/**
	 * Boxed types let these flags stay null when never set, rather than defaulting to false.
	 */
	private Boolean cloudControlEnabled;
	private String supportedPushService;
	private String deviceInstanceName;
	@Deprecated
	private Long deviceTime;
	private String swUpdateMode;
	private Boolean swUpdateSupported;
   
    public Map<String, String> getAdditionalRegistrationDetails() {
		return additionalRegistrationDetails;
	}

	public Boolean getCloudControlEnabled() {
		return cloudControlEnabled;
	}

    public String getDataProfile() {
        return dataProfile;
    }

    public String getDeviceApiVersion() {
        return deviceApiVersion;
    }

    public String getDeviceInstanceName() {
		return this.deviceInstanceName;
	}

    @Deprecated
    public Long getDeviceTime() {
        return deviceTime;
    }

	public Map<String, String> getSoftwareModuleVersions() {
		return softwareModuleVersions;
	}

	public String getSupportedPushService() {
		return supportedPushService;
	}

	public String getSwUpdateMode() {
		return swUpdateMode;
	}

	public Boolean getSwUpdateSupported() {
		return swUpdateSupported;
	}

	public void setAdditionalRegistrationDetails(final Map<String, String> additionalRegistrationDetails) {
		this.additionalRegistrationDetails = additionalRegistrationDetails;
	}

	public void setCloudControlEnabled(final Boolean cloudControlEnabled) {
		this.cloudControlEnabled = cloudControlEnabled;
	}

    public void setDataProfile(final String dataProfile) {
        this.dataProfile = dataProfile;
    }
    
    /**
     * The parameter name differs from the field, but the value goes straight into
     * deviceApiVersion.
     */
    public void setDeviceApiVersion(String apiVersion) {
		this.deviceApiVersion = apiVersion;
	}

	public void setDeviceInstanceName(final String deviceInstanceName) {
		this.deviceInstanceName = deviceInstanceName;
	}

	@Deprecated
    public void setDeviceTime(final Long deviceTime) {
        this.deviceTime = deviceTime;
    }

	public void setSoftwareModuleVersions(final Map<String, String> softwareModuleVersions) {
		this.softwareModuleVersions = softwareModuleVersions;
	}

	public void setSupportedPushService(final String supportedPushService) {
		this.supportedPushService = supportedPushService;
	}

	public void setSwUpdateMode(String swUpdateMode) {
		this.swUpdateMode = swUpdateMode;
	}

	public void setSwUpdateSupported(Boolean swUpdateSupported) {
		this.swUpdateSupported = swUpdateSupported;
	}

}
