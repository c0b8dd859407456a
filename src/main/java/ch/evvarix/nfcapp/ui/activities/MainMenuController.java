/*
 * Shows either a login or a logout entry in an options menu, depending on the current cloud user.
 * updateMenuItems asks the cloud connector factory for a valid user and shows a logout entry
 * titled with that user's names, or otherwise a login entry. handleMenuItem reacts to those two
 * entries by logging out through the activity or by starting CloudLoginActivity.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;

import de.trox.flowcheck.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Controller to Control the Main Menu Behavior.
 */
public final class MainMenuController {

    private final CloudConnectorFactory cloudConnector;

    /**
     * Captured at the first update that has a user. Later updates then format from the plain title
     * instead of appending names to an already formatted one.
     */
    private CharSequence logoutBaseTitle;

    public MainMenuController(CloudConnectorFactory cloudConnector) {
        Intrinsics.checkNotNullParameter(cloudConnector, "cloudConnector");
        this.cloudConnector = cloudConnector;
    }

    /**
     * Handle the selection of a menu item
     */
    public final boolean handleMenuItem(MenuItem item, final BaseActionBarActivity activity, boolean parentHandler) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(activity, "activity");
        boolean handled = true;
        // When the parent already handled the item, nothing happens here and true is still
        // returned.
        if( !parentHandler){
            switch( item.getItemId() ) {
                case R.id.action_logout:
                    activity.logoutUser();
                    break;
                case R.id.action_login:
                    Intent intent = new Intent(activity, CloudLoginActivity.class);
                    activity.startActivity( intent );
                    break;
                default:
                    // Any other item id returns false, which leaves it to other handlers.
                    handled = false;
                    break;
            }
        }

        return handled;
    }

    /**
     * Update the menu items depending on the current state
     */
    public final void updateMenuItems(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        MenuItem loginItem = menu.findItem(R.id.action_login);

        // Null means there is no valid connection: logout is hidden and login is shown.
        CloudUser cloudUser = cloudConnector.getValidConnectionStatus();
        Intrinsics.checkNotNullExpressionValue(logoutItem, "logoutItem");
        if (cloudUser != null) {
            // A base title "X" with names "A" and "B" gives "X (A B)".
            if (logoutBaseTitle == null) {
                logoutBaseTitle = logoutItem.getTitle();
            }
            String format = "%s (%s %s)";
            String formatted = String.format(format, logoutBaseTitle, cloudUser.getFirstName(), cloudUser.getLastName());
            logoutItem.setTitle((CharSequence)formatted);
            logoutItem.setVisible(true);
            Intrinsics.checkNotNullExpressionValue(loginItem, "loginItem");
            loginItem.setVisible(false);
        } else {
            logoutItem.setVisible(false);
            Intrinsics.checkNotNullExpressionValue(loginItem, "loginItem");
            loginItem.setVisible(true);
        }
    }
}
