package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Transfer object of a client API call the app does not make; it carries no fields.
 */
public class DeviceSoftwareInfoV3 {
}
