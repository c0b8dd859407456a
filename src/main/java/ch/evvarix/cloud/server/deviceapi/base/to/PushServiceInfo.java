package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.Map;

/**
 * Push service a registered device may subscribe to (not used by the app).
 */
public class PushServiceInfo {

    private String serviceName;
    private Map<String, Object> subscriptionInfo;

    public PushServiceInfo() { /* for deserialization */ }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Map<String, Object> getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionInfo(Map<String, Object> subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }
}
