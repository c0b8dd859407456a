/*
 * Static setters that each write one dependency straight into a field of TrendingActivity:
 * preferences, the analytics handler, the profile loader and the presenter. They assign directly
 * to the activity's fields, so those fields must stay visible within this package.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;


public final class TrendingActivityMembersInjector {

    public static void injectPreferences(TrendingActivity instance, ApplicationPreferences preferences) {
        instance.applicationPrefs = preferences;
    }

    public static void injectAnalytics(TrendingActivity instance, AssistantEventLogEventHandler analytics) {
        instance.assistantEventLogEventHandler = analytics;
    }

    public static void injectProfileRepository(TrendingActivity instance, DeviceProfileLoader profileRepository) {
        instance.deviceProfileFactory = profileRepository;
    }

    public static void injectSettings(TrendingActivity instance, TrendingPresenter mSettings) {
        // The presenter is stored in the activity field named trendingImpl.
        instance.trendingImpl = mSettings;
    }
}
