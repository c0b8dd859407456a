/*
 * Builds the version label for the splash screen and posts it through a binding event. It also
 * reports whether debug mode is active, as read from the preferences.
 */
package ch.evvarix.nfcapp.application;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.util.List;

public class AppVersionProvider {
    /**
     * Splits on '-', drops empty pieces and trims each remaining piece.
     */
    private static final Splitter SPLITTER = Splitter.on('-').omitEmptyStrings().trimResults();
    private final ApplicationPreferences preferences;

    public ApplicationPreferences getPreferences() {
        return this.preferences;
    }

    public AppVersionProvider(ApplicationPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Appends a fixed version string to the given prefix and keeps the prefix unchanged.
     */
    public String appendVersion(String str) {
        return str + "5.2.1-0-g4d365e001";
    }

    public boolean isPreferenceEnabled() {
        return this.preferences.isDebugModeActive();
    }

    private <T> ValueChangeEvent<T> createBinding(String str, T t) {
        return ValueChangeEvent.createSticky(this, str, t);
    }

    /**
     * Posts the label once each time a binder is initialised with this provider.
     */
    @InitBinding
    public void initBinding(Binder binder) {
        // For "v 5.2.1-0-g4d365e001" the pieces are "v 5.2.1", "0" and "g4d365e001". The last
        // piece has lowercase letters and digits, so the label stays "v 5.2.1".
        List<String> splitToList = SPLITTER.splitToList(appendVersion("v "));
        StringBuilder sb = new StringBuilder(splitToList.get(0));
        // An all-uppercase last segment is shown as a suffix of the version
        if (CharMatcher.javaUpperCase().matchesAllOf(Iterables.getLast(splitToList))) {
            sb.append('-');
            sb.append(Iterables.getLast(splitToList));
        }
        binder.post(createBinding("splashVersion", sb.toString()));
    }
}
