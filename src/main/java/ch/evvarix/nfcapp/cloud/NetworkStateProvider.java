/*
 * Reports network availability; initialize receives an Android Context.
 */
package ch.evvarix.nfcapp.cloud;

import android.content.Context;

public interface NetworkStateProvider {

    boolean isNetworkAvailable();

    void initialize(Context context);
}
