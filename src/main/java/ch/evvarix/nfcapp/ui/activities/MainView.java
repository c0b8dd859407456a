/*
 * Contract for the action bar handler used by activities. It covers initialization, the
 * authentication check, logout requested by the user or by the system, a clickable status display,
 * and options menu creation and selection.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public interface MainView {
     void  initialze();
     boolean  isUserAuthenticated();
     void  notifyAboutLogoutBySystem(Activity activity);
     void  handleLogoutRequestedByUser(Activity activity);
     void  setStatusClickListener(View.OnClickListener listener);
     void  setStatus(StatusInfo status);
     void  showStatus(Activity activity);
     boolean  onCreateOptionsMenu(Menu menu, Activity activity);
     boolean  onOptionsItemSelected(MenuItem item, Activity activity);
}
