// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.utils;

public interface TimeoutCallback {
    void onTimeout(TimeoutTimer timeoutTimer);
}
