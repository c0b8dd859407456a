/*
 * Opens the HTML viewer screen with and without the extras that name its page, checking either
 * that the raw resource's HTML is loaded into a WebView or that the screen finishes.
 */
package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.trox.flowcheck.R;

@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class ShowHtmlActivityTest {

    @Test
    public void licencePageShowsTheRawHtml() {
        // the extras SettingsActivity puts for its licence entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHtmlActivity.class)
                .putExtra("rawHtmlResourceId", R.raw.licenses)
                .putExtra("baseUrl", "file:///android_asset/");
        ShowHtmlActivity activity = Robolectric.buildActivity(ShowHtmlActivity.class, intent).setup().get();

        // The WebView is expected as the first child of the content frame; the cast fails if the
        // screen puts another view there.
        WebView shown = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, and data is the
        // HTML string that was passed in.
        String data = shadowOf(shown).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("Licences"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPageTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHtmlActivity.class);
        ShowHtmlActivity activity = Robolectric.buildActivity(ShowHtmlActivity.class, intent).setup().get();

        // With no extras there is no resource id, and the screen finishes itself during setup.
        assertTrue(activity.isFinishing());
    }
}
