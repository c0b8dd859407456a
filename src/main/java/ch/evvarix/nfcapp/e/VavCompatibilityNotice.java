/*
 * Decides whether to show an NFC compatibility notice on the current device and which text to use.
 * The notice applies when isTagSupported is false, an NFC adapter exists, and the build model and
 * SDK level match one of the RULES. A rule matches either at its exact SDK level or, for
 * PRE_AND_POST_UPDATE rules, below it. Confirmation is stored as a preference flag keyed by the
 * running SDK level.
 */
package ch.evvarix.nfcapp.e;

import android.content.Context;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Build;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.trox.flowcheck.R;

import java.util.List;

public class VavCompatibilityNotice implements CompatibilityNotice {

    private static final List<NoticeRule> RULES = ImmutableList.of(
            NoticeRule.of("", 28, NoticeScope.PRE_AND_POST_UPDATE),
            NoticeRule.of("", 28, NoticeScope.PRE_AND_POST_UPDATE),
            NoticeRule.of("", 28, NoticeScope.POST_UPDATE),
            NoticeRule.of("", 24, NoticeScope.POST_UPDATE),
            NoticeRule.of("", 26, NoticeScope.POST_UPDATE)
    );
    /**
     * The key ends with the running SDK level, so after an OS update the key differs and an
     * earlier confirmation no longer counts.
     */
    public static final String CONFIRMED_KEY = "ch.evvarix.nfcapp.vav_incompatiblity_note_confirmed_sdk_" + Build.VERSION.SDK_INT;

    private final Context context;
    private final Resources resources;
    private final ApplicationPreferences preferences;

    public VavCompatibilityNotice(Context context, Resources resources, ApplicationPreferences preferences) {
        this.context = context;
        this.resources = resources;
        this.preferences = preferences;
    }

    private boolean matchesPostUpdateRule() {
        // Post-update match: model prefix fits and the SDK equals the rule's level exactly; a rule
        // at 28 matches SDK 28 only.
        return Iterables.any(RULES, rule -> Build.MODEL.startsWith(rule.getModelPrefix()) &&
                (Build.VERSION.SDK_INT == rule.getSdkVersion()));
    }

    private boolean matchesPreUpdateRule() {
        // Pre-update match: only PRE_AND_POST_UPDATE rules, with the SDK strictly below the rule's
        // level; a rule at 28 matches SDK 26 but not 28.
        return Iterables.any(RULES, rule -> Build.MODEL.startsWith(rule.getModelPrefix()) &&
                (Build.VERSION.SDK_INT < rule.getSdkVersion() && rule.isPreAndPostUpdate()));
    }

    @Override
    public boolean isNoticeNeeded() {
        // Stays false once markConfirmed has set the flag for the current SDK level.
        return isNoticeApplicable() && !preferences.isFlagEnabled(CONFIRMED_KEY);
    }

    @Override
    public void markConfirmed() {
        preferences.setFlag(CONFIRMED_KEY, true);
    }

    @Override
    public boolean isNoticeApplicable() {
        // The checks short-circuit, so the adapter lookup and rule scans run only when tags are
        // not supported.
        return !preferences.isTagSupported()
                && NfcAdapter.getDefaultAdapter(context) != null
                && (matchesPreUpdateRule() || matchesPostUpdateRule());
    }

    @Override
    public String getText() {
        // Pre-update text wins when both kinds of rule match; an empty string is returned when
        // none matches.
        if (matchesPreUpdateRule()) {
            return resources.getString(R.string.vav_compatibility_pre_update_notice_text);
        } else if (matchesPostUpdateRule()) {
            return resources.getString(R.string.vav_compatibility_post_update_notice_text);
        }
        return "";
    }

    /**
     * One device rule: model prefix, SDK level, and whether it also covers earlier SDK levels.
     */
    static final class NoticeRule {
        private final String modelPrefix;
        private final int sdkVersion;
        private final NoticeScope scope;

        private NoticeRule(String modelPrefix, int sdkVersion, NoticeScope scope) {
            this.modelPrefix = modelPrefix;
            this.sdkVersion = sdkVersion;
            this.scope = scope;
        }

        static NoticeRule of(String modelPrefix, int sdkVersion, NoticeScope scope) {
            return new NoticeRule(modelPrefix, sdkVersion, scope);
        }

        public String getModelPrefix() {
            return modelPrefix;
        }

        public int getSdkVersion() {
            return sdkVersion;
        }

        public boolean isPreAndPostUpdate() {
            return scope == NoticeScope.PRE_AND_POST_UPDATE;
        }
    }

    enum NoticeScope {
        POST_UPDATE, PRE_AND_POST_UPDATE
    }
}
