/*
 * Mutable bean with a getter and a setter per field: a software module's name, a version, and the
 * URL to download it from.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

/**
 * One module of an update proposal (not used by the app).
 */
public class SoftwareModuleUpdate {

    private String moduleName;
    private String version;
    /**
     * Kept as a plain string; nothing here checks its form.
     */
    private String downloadUrl;

    public SoftwareModuleUpdate() { /* for deserialization */ }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
