/*
 * Settings screen. The activity receives its services through dagger injection and hosts a
 * platform PreferenceFragment. The nested fragment reaches those services lazily through its host
 * activity. The fragment inflates the preference XML in onCreate, binds click and change listeners
 * to individual keys, and fills in summaries. On every resume it removes entries that the current
 * flags or cloud connection state rule out, and it resyncs the debug category. A snapshot of the
 * release codes taken in onCreate decides what happens on back: either the scan screen is started
 * or a progress spinner is shown before the activity finishes.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ch.evvarix.nfcapp.application.AppVersionProvider
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.application.DirectoryPermissionManager
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository
import ch.evvarix.nfcapp.devcom.impl.MpLogin
import ch.evvarix.nfcapp.e.FirmwareLicense
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.evvarix.nfcapp.profile.Unit
import ch.ergon.android.util.AppLog
import com.google.common.base.Objects
import com.google.common.base.Preconditions
import dagger.android.AndroidInjection
import de.trox.flowcheck.R

class SettingsActivity : AppCompatActivity() {

    /**
     * These lateinit services are set by AndroidInjection.inject in onCreate. Reading any of them
     * earlier throws UninitializedPropertyAccessException, and the fragment's lazy delegates
     * depend on them being set.
     */
    lateinit var advisor: AppVersionProvider
    lateinit var deviceProfileFactory: DeviceProfileLoader
    lateinit var debugPermissionChecker: DirectoryPermissionManager
    lateinit var settingHandler: SettingsFlags
    lateinit var applicationPreferences: ApplicationPreferences
    lateinit var reportHandler: ReportService
    lateinit var cloudConnectorFactory: CloudConnectorFactory
    lateinit var cloudLogoutHandler: CloudLogoutHelper
    lateinit var persistenceFacade: CloudRequestRepository

    /**
     * Release codes as they stood when the screen opened. onBackPressed compares them with the
     * current codes to see whether the user changed them on the release-code screen.
     */
    private lateinit var initialReleaseCodes: Iterable<FirmwareLicense>
    /**
     * Spinner dialog created in onBackPressed. It is kept here so onStop can cancel it and it does
     * not outlive the activity window.
     */
    private var alertDialog: AlertDialog? = null
    lateinit var settingsFragment: SettingsFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState stops the framework from restoring saved
        // fragments, so a fresh SettingsFragment is built on every create.
        super.onCreate(null)
        // Injection must come before the next line, which reads advisor.
        AndroidInjection.inject(this)

        initialReleaseCodes = advisor.preferences.getReleaseCodes()

        // Display the fragment as the main content.
        settingsFragment = SettingsFragment()
        // This is the platform fragment manager, not the support one, because PreferenceFragment
        // is a platform fragment.
        val fragmentManager = fragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Replacing into android.R.id.content lets the fragment fill the window without any layout
        // file of its own.
        transaction.replace(android.R.id.content, settingsFragment).commit()
    }

    protected override fun onStop() {
        super.onStop()
        if (alertDialog != null) {
            alertDialog!!.cancel()
        }
    }

    override fun onBackPressed() {
        // Objects.equal compares with equals, so the outcome depends on how the Iterable returned
        // by getReleaseCodes implements equality.
        val releaseCodes = advisor.preferences.getReleaseCodes()
        if (!Objects.equal(releaseCodes, initialReleaseCodes)) {
            // A missing "callerActivity" extra gives null. Null never equals the class name, so no
            // scan screen is started.
            val activityName = intent.getStringExtra("callerActivity")

            // Changed codes only restart scanning when the screen was opened from
            // ConfigurationActivity. From any other caller the activity simply finishes.
            if (Objects.equal(ConfigurationActivity::class.java.name, activityName)) {
                startActivity(ScanActivity.createScanIntent())
            }
        } else {
            // The unchanged-codes path shows a non-cancelable transparent spinner. It stays up
            // until onStop cancels it.
            alertDialog = AlertDialog.Builder(this, R.style.TransparentDialogTheme).setCancelable(false).setView(R.layout.indeterminate_circular_progress_bar).create()
            val alertDialogVal = alertDialog
            alertDialogVal?.show()
        }
        // finish runs on every path, after any startActivity or spinner call above.
        finish()
    }

    /**
     * Preference UI. It reads the host activity's injected services, so it only works while
     * attached to a SettingsActivity.
     */
    class SettingsFragment : PreferenceFragment() {

        /**
         * Resolved on first use. Touching it before the fragment is attached fails, and so does
         * hosting it in a different activity type, because of the cast.
         */
        private val settingsActivity by lazy { activity as SettingsActivity}
        private val advisor by lazy { settingsActivity.advisor}
        private val deviceProfileFactory by lazy { settingsActivity.deviceProfileFactory}
        private val debugPermissionChecker by lazy { settingsActivity.debugPermissionChecker}
        private val settingHandler by lazy { settingsActivity.settingHandler}
        private val applicationPreferences by lazy { settingsActivity.applicationPreferences}
        private val reportHandler by lazy { settingsActivity.reportHandler}
        private val cloudConnectorFactory by lazy { settingsActivity.cloudConnectorFactory}
        private val cloudLogoutHandler by lazy { settingsActivity.cloudLogoutHandler}
        private val persistenceFacade by lazy { settingsActivity.persistenceFacade}
        /**
         * Set when file logging is switched on without storage permission. The next
         * updateDebugSettings call, for example from onResume after the permission prompt,
         * consumes and clears it.
         */
        private var pendingReportRequest = false
        /**
         * Holds the debug category while it is detached from the screen. It is null while the
         * category is shown or has not yet been looked up.
         */
        private var debugCategory: PreferenceCategory? = null
        /**
         * Reference to the MP login password entry, captured in bindPreferenceListeners.
         * setMpLoginPreferenceVisible needs it to re-add the entry after removing it.
         */
        private var mpLoginPreference: Preference? = null

        /**
         * Looks the key up only inside the named category. If either the category or the key is
         * absent, nothing happens.
         */
        private fun removePreferenceFromCategory(key: String, categoryKey: String) {
            val category = preferenceScreen.findPreference(categoryKey) as? PreferenceCategory
            if (category != null) {
                val preference = category.findPreference(key)
                if (preference != null) {
                    category.removePreference(preference)
                }
            }
        }

        /**
         * Finds the key anywhere on the screen but removes it only from the named category. If the
         * entry sits in a different category, the removal has no effect.
         */
        private fun removePreferenceFromGroup(key: String, categoryKey: String?) {
            val preferenceScreen = preferenceScreen
            val mapeditor = preferenceScreen.findPreference(key)
            if (mapeditor != null) {
                val category = preferenceScreen.findPreference(categoryKey) as? PreferenceCategory
                if (category != null) {
                    category?.removePreference(mapeditor)
                }
            }
        }

        /**
         * Only asks for storage access when hasDebugPermission reports it is missing.
         */
        private fun requestDebugPermission() {
            if (!hasDebugPermission()) {
                debugPermissionChecker.requestPermissionsIfMissing(settingsActivity)
            }
        }

        private fun setupContactSummary(preferenceScreen: PreferenceScreen) {
            val text = StringBuffer()
            appendTrimmedLine(text, R.string.settings_contact_line1_anytext)
            appendTrimmedLine(text, R.string.settings_contact_line2_anytext)
            appendTrimmedLine(text, R.string.settings_contact_line3_anytext)
            val hasUrl = appendTrimmedLine(text, R.string.settings_contact_line4_url)
            val hasEmail = appendTrimmedLine(text, R.string.settings_contact_line5_email)
            val hasTel = appendTrimmedLine(text, R.string.settings_contact_line6_tel)

            val contact = preferenceScreen.findPreference("ch.evvarix.nfcapp.contact")

            if (text.toString().isEmpty()) {
                // Hard cast: this throws if the about category is missing from the XML.
                val aboutCategory = preferenceScreen.findPreference("ch.evvarix.nfcapp.about") as PreferenceCategory
                aboutCategory.removePreference(contact)
            } else {
                contact.summary = text
                setContactClickAction(contact, hasUrl, hasEmail, hasTel)
            }
        }

        private fun setupPendingRequestsPreference(preferenceScreen: PreferenceScreen) {
            val pendingRequestsPreference = preferenceScreen.findPreference("ch.evvarix.nfcapp.number_pending_report_generation_requests")

            if (pendingRequestsPreference != null) {
                updatePendingRequestsTitle(pendingRequestsPreference)
                // The count is re-read on every tap, and returning true marks the click as
                // handled.
                pendingRequestsPreference.setOnPreferenceClickListener { preference -> updatePendingRequestsTitle(preference); true }
            }
        }

        private fun updatePendingRequestsTitle(preference: Preference) {
            // Exactly 1 uses the singular string. Any other count, such as 0 or 3, is formatted
            // into the plural string.
            val pendingRequestsCount = reportHandler.reportCount()
            preference.title = if (pendingRequestsCount == 1)
                getString(R.string.settings_number_pending_report_generation_request)
            else String.format(getString(R.string.settings_number_pending_report_generation_requests), pendingRequestsCount)
            preference.summary = reportHandler.storageDirectory
        }

        /**
         * The lambda trims every char up to the space character, as Java's trim does. A newline is
         * only added before a second or later entry, so the result never starts or ends with one.
         * The return value reports whether the line was non-blank.
         */
        private fun appendTrimmedLine(sb: StringBuffer, res: Int): Boolean {
            val line = getString(res).trim { it <= ' ' }

            if (line.isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append('\n')
                }
                sb.append(line)
                return true
            }
            return false
        }

        /**
         * Only one action is attached, chosen by priority: URL first, then e-mail, then phone. For
         * example, if both a URL and a phone line exist, a tap always opens the URL.
         */
        private fun setContactClickAction(contact: Preference, hasUrl: Boolean, hasEmail: Boolean, hasTel: Boolean) {
            var intent: Intent? = null
            if (hasUrl) {
                var url = getString(R.string.settings_contact_line4_url)
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://$url"
                }
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            } else if (hasEmail) {
                val emailAddress = getString(R.string.settings_contact_line5_email)
                val appName = getString(R.string.app_name)
                // The subject is the app name followed by appendVersion("Version ") in
                // parentheses.
                val appVersion = advisor.appendVersion("Version ")
                intent = Intent(Intent.ACTION_SEND)
                intent.type = "plain/text"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s (%s)", appName, appVersion))
            } else if (hasTel) {
                var phoneNumber = getString(R.string.settings_contact_line6_tel)
                // The character class keeps digits, '+' and also '|', which is literal inside
                // brackets. For example, "+1 (0)23 45" becomes "+102345".
                phoneNumber = phoneNumber.replace("[^0-9|\\+]".toRegex(), "")
                intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            }

            if (intent != null) {
                // The val copy gives the lambda a non-null capture of the mutable var.
                val finalIntent = intent
                contact.setOnPreferenceClickListener {
                    activity.startActivity(finalIntent)
                    true
                }
            }
        }

        private fun setupVersionPreference(preferenceScreen: PreferenceScreen) {
            val versionInfo = preferenceScreen.findPreference("ch.evvarix.nfcapp.application_version")
            versionInfo.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                // The tap counter lives in this listener instance and is not time-limited. Taps
                // only count while debug mode is off. The fifth tap resets the counter and enables
                // debug mode.
                private var numberClicks: Int = 0

                override fun onPreferenceClick(preference: Preference): Boolean {
                    if (!advisor.isPreferenceEnabled()) {
                        numberClicks++
                        if (numberClicks == 5) {
                            numberClicks = 0
                            enableDebugMode()
                        }
                    }
                    return true
                }
            }
        }

        private fun enableDebugMode() {
            // The flag is persisted first, so updateDebugSettings then re-attaches the category
            // and syncs the checkboxes from stored values.
            advisor.preferences.setDebugEnabled(true)
            updateDebugSettings(true)
            Toast.makeText(activity.applicationContext, R.string.debug_mode_enabled, Toast.LENGTH_SHORT).show()
        }

        private fun updateUnitSummary(unitList: ListPreference, category: Unit.UnitCategory) {
            // Unit here is the profile Unit enum. When no unit is stored for the category, the
            // ListPreference's current value (its XML default) is parsed instead. A missing
            // default trips the precondition, and a name that is not a Unit constant becomes an
            // IllegalStateException.
            val unit = advisor.preferences.convertUnit(category) ?: run {
                    val formerUnit = unitList.value
                    Preconditions.checkNotNull(formerUnit, "missing default value (android:defaultValue) for category " + category.name)
                    try {
                        Unit.valueOf(formerUnit)
                    } catch (e: IllegalArgumentException) {
                        throw IllegalStateException(String.format("illegal default value '%s' for category '%s'", formerUnit, category.name))
                    }
                }
            unitList.summary = unit.displayName.getTranslation(resources)
        }

        private fun updateUnitSummaries(preferenceScreen: PreferenceScreen) {
            getUnitPreferenceMap(preferenceScreen).entries.forEach { updateUnitSummary(it.key, it.value) }
        }

        /**
         * Walks the unit category's children from last to first. Each child must be a
         * ListPreference whose key is a UnitCategory constant name, or a cast or
         * IllegalStateException is thrown. The result is a HashMap, so callers get no particular
         * order.
         */
        fun getUnitPreferenceMap(preferenceScreen: PreferenceScreen): Map<ListPreference, Unit.UnitCategory> {
            val result = HashMap<ListPreference, Unit.UnitCategory>()
            val category = preferenceScreen.findPreference("ch.evvarix.nfcapp.units") as PreferenceCategory
            Preconditions.checkNotNull(category, "missing unit section in preferences")
            for (i in category.preferenceCount - 1 downTo 0) {
                val unitList = category.getPreference(i) as ListPreference
                val key = unitList.key
                Preconditions.checkNotNull(key, "missing key in unit preference " + i)

                val unitCategory = try {
                    Unit.UnitCategory.valueOf(key)
                } catch (e: IllegalArgumentException) {
                    throw IllegalStateException(String.format("illegal key '%s' in unit preference", key))
                }

                result[unitList] = unitCategory
            }
            return result
        }

        private fun bindPreferenceListeners(preferenceScreen: PreferenceScreen) {
            getUnitPreferenceMap(preferenceScreen).entries.forEach {
                // Updates the summary from the chosen value. Returning true lets the new value be
                // stored.
                it.key.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                    val unit = Unit.valueOf(newValue as String)
                    preference.summary = unit.displayName.getTranslation(resources)
                    true
                }
            }

            preferenceScreen.findPreference("ch.evvarix.nfcapp.license").onPreferenceClickListener =
                    Preference.OnPreferenceClickListener { preference ->
                        val context = preference.context
                        val intent = Intent(context, ShowHtmlActivity::class.java)
                        // The raw HTML resource and the asset base URL let relative links in the
                        // license page resolve against the app's assets.
                        intent.putExtra("rawHtmlResourceId", R.raw.licenses)
                        intent.putExtra("baseUrl", "file:///android_asset/")
                        activity.startActivity(intent)
                        true
                    }

            preferenceScreen.findPreference("ch.evvarix.nfcapp.release_codes").onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                val context = preference.context
                val intent = Intent(context, ReleaseCodeSettingsActivity::class.java)
                activity.startActivity(intent)
                true
            }

            // Returning false leaves the logout preference's stored value unchanged. After logout,
            // the callback removes the logout and pending-requests entries.
            preferenceScreen.findPreference("ch.evvarix.nfcapp.logout").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                cloudLogoutHandler.logout(settingsActivity) { removeUnwantedPreferences() }
                false
            }

            preferenceScreen.findPreference("ch.evvarix.nfcapp.isDebugModeActivated").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, isDebugModeActivated ->
                updateDebugSettings(isDebugModeActivated as Boolean)
                true
            }

            // Turning file logging on either logs pending cloud requests now or, without storage
            // permission, defers that and asks for permission. In both directions the
            // show-log-on-errors checkbox follows this value.
            preferenceScreen.findPreference("ch.evvarix.nfcapp.enable_file_logging").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, isFileLoggingEnabled ->
                if (isFileLoggingEnabled == true) {
                    if (hasDebugPermission()) {
                        logPendingCloudRequests()
                    } else {
                        pendingReportRequest = true;
                        requestDebugPermission()
                    }
                }
                setCheckBoxEnabled(isFileLoggingEnabled as Boolean, "ch.evvarix.nfcapp.enable_show_log_on_errors")
                true
            }

            // Logcat debug logging gates both dependent checkboxes. Switching it off also unchecks
            // them through setCheckBoxEnabled.
            preferenceScreen.findPreference("ch.evvarix.nfcapp.enable_logcat_debug_logging").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, isLogcatDebugLoggingEnabled ->
                val enableChange = isLogcatDebugLoggingEnabled as Boolean
                setCheckBoxEnabled(enableChange, "ch.evvarix.nfcapp.enable_show_log_on_errors")
                setCheckBoxEnabled(enableChange, "ch.evvarix.nfcapp.enable_file_logging")
                true
            }
            // Initial enabled state comes from the stored logcat flag. onResume later re-sets
            // show-log-on-errors from the file logging flag.
            setCheckBoxEnabled(advisor.preferences.isLogcatDebugLoggingEnabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")
            setCheckBoxEnabled(advisor.preferences.isLogcatDebugLoggingEnabled, "ch.evvarix.nfcapp.enable_file_logging")

            preferenceScreen.findPreference("ch.evvarix.nfcapp.enable_external_profiles").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, isExternalProfilesEnabled ->
                if (isExternalProfilesEnabled == true) {
                    // External profiles need storage access, so turning them on triggers the
                    // permission request. Turning them off asks nothing.
                    requestDebugPermission()
                }
                true
            }

            preferenceScreen.findPreference("ch.evvarix.nfcapp.show_device_values_in_configuration").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                deviceProfileFactory.clear()
                true
            }

            preferenceScreen.findPreference("ch.evvarix.nfcapp.debug_enable_cloud_login").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                updateLogoutTitle()
                true
            }

            // Checking the box while connected is rejected (returns false), logs the user out, and
            // only then checks the box and drops the cloud entries. Unchecking, or checking while
            // disconnected, is accepted directly.
            preferenceScreen.findPreference("ch.evvarix.nfcapp.suppress_cloud_connection").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, isCloudConnectionSuppressed ->
                val connectedAndSuppress = (isCloudConnectionSuppressed as Boolean) && cloudConnectorFactory.isConnected()
                if (connectedAndSuppress) {
                    cloudLogoutHandler.logout(settingsActivity) {
                        (pref as CheckBoxPreference).setChecked(true)
                        removeUnwantedPreferences()
                    }
                }
                !connectedAndSuppress
            }

            val mpLoginSetPasswordPreference = preferenceScreen.findPreference("ch.evvarix.nfcapp.mp_login_custom_pwd")

            // The summary only reflects whether a custom password exists, never the password
            // itself.
            val hasMpLoginCustomPassword = applicationPreferences.hasCustomPassword()
            mpLoginSetPasswordPreference.summary = when {
                hasMpLoginCustomPassword -> getString(R.string.settings_mp_login_pwd_pwd_set_summary)
                else -> activity.getString(R.string.settings_mp_login_pwd_no_pwd_summary)
            }
            mpLoginSetPasswordPreference.setOnPreferenceClickListener {
                showMpPasswordDialog(it)
                true
            }

            preferenceScreen.findPreference("ch.evvarix.nfcapp.expert_mode").onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, isExpertModeEnabled ->
                setMpLoginPreferenceVisible(isExpertModeEnabled as Boolean)
                true
            }
            // Captured after all bindings, while the entry is still on screen, so it can be
            // removed and re-added later.
            mpLoginPreference = this.preferenceScreen?.findPreference("ch.evvarix.nfcapp.mp_login_custom_pwd")
        }

        /**
         * Set is enabled only at exactly 8 characters (PasswordLengthWatcher). Delete is enabled
         * only when a custom password exists. Input that MpLogin rejects is logged and not
         * stored.
         */
        private fun showMpPasswordDialog(passwordPreference: Preference) {
            val applicationContext = activity.applicationContext
            var dialog : AlertDialog? = null;
            // The layout is expected to contain an EditText with id hexString. The !! below throws
            // if it does not.
            val updateDialogView = View.inflate(applicationContext, R.layout.dialog_set_mp_login_pwd, null)
            val editText = updateDialogView.findViewById<EditText>(R.id.hexString)!!

            // The dialog is only built while the fragment has an activity. Otherwise dialog stays
            // null and the cast below fails.
            activity?.let { it ->
                val builder = AlertDialog.Builder(it)

                with(builder) {
                    setView(updateDialogView)
                    setPositiveButton(R.string.settings_mp_password_dialog_set_button) { _, _ ->
                            val password = try {
                                MpLogin(editText.text.toString())
                            } catch (e: IllegalArgumentException) {
                                logger.warn("Failed to convert user input to MP login password")
                                null
                            }
                        if (password != null) {
                            applicationPreferences.setCustomPassword(password)
                            // Rebuilds the options menu after a password is stored.
                            activity.invalidateOptionsMenu()
                            passwordPreference.summary = activity.getString(R.string.settings_mp_login_pwd_pwd_set_summary)
                        }
                    }
                    setNegativeButton(R.string.settings_mp_password_dialog_delete_button) { _, _ ->
                        applicationPreferences.clearCustomPassword()
                        passwordPreference.summary = activity.getString(R.string.settings_mp_login_pwd_no_pwd_summary)
                    }
                    // The close button only cancels the dialog, leaving any stored password
                    // untouched.
                    setNeutralButton(R.string.settings_mp_password_dialog_close_button, CancelOnClickListener)
                }
                // Create the AlertDialog
                dialog = builder.create()
            }

            // Buttons are adjusted after show because AlertDialog.getButton only returns them once
            // the dialog has been shown.
            dialog?.show()
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false      // password length is invalid
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = applicationPreferences.hasCustomPassword()      // delete password is only allowed if there is a custom password

            // Added after show, so the watcher's getButton call finds the positive button on every
            // keystroke.
            editText.addTextChangedListener(PasswordLengthWatcher(dialog))
        }

        /**
         * Disabling also unchecks the box, which stores false. Enabling leaves the checked state
         * alone. If the key is missing or not a checkbox, nothing happens.
         */
        private fun setCheckBoxEnabled(enable: Boolean, key: CharSequence) {
            (preferenceScreen.findPreference(key) as? CheckBoxPreference)?.let {
                if (!enable) it.isChecked = enable
                it.isEnabled = enable
            }
        }

        /**
         * Removes or re-adds the same captured Preference object in the settings category. If the
         * entry was never found, mpLoginPreference is null and nothing happens.
         */
        private fun setMpLoginPreferenceVisible(visible: Boolean) {
            val category = preferenceScreen.findPreference("ch.evvarix.nfcapp.settings") as? PreferenceCategory
            if(!visible && mpLoginPreference != null) {
                category?.let { category.removePreference(mpLoginPreference) }
            } else if(visible && mpLoginPreference != null) {
                category?.let { category.addPreference(mpLoginPreference) }
            }
        }

        /**
         * Without a valid connection the logout entry is removed. Otherwise its title gets the
         * user's names, and a missing name becomes empty: first name "A" with no last name gives
         * "… (A )".
         */
        private fun updateLogoutTitle() {
            val cloudUser = cloudConnectorFactory.getValidConnectionStatus()
            if ((cloudUser) == null) {
                removePreferenceFromGroup("ch.evvarix.nfcapp.logout", "ch.evvarix.nfcapp.settings")
            } else {
                val logoutItem = preferenceScreen.findPreference("ch.evvarix.nfcapp.logout")
                logoutItem.title = "${getString(R.string.logout)} (${cloudUser.firstName ?: ""} ${cloudUser.lastName ?: ""})"
            }
        }

        /**
         * The first hide looks up the debug category, detaches it and keeps the reference. A show
         * re-adds it and clears the reference. Repeated hides or shows are no-ops. Afterwards four
         * checkboxes are reset from stored values, and a deferred request is logged only if file
         * logging is now on. The deferred flag is cleared either way.
         */
        private fun updateDebugSettings(isDebugActivated: Boolean) {
            if (!isDebugActivated && debugCategory == null) {
                debugCategory = preferenceScreen.findPreference("ch.evvarix.nfcapp.debugsettings") as? PreferenceCategory
                if (debugCategory != null) {
                    preferenceScreen.removePreference(debugCategory)
                }
            } else if (isDebugActivated && debugCategory != null) {
                preferenceScreen.addPreference(debugCategory)
                debugCategory = null
            }
            (preferenceScreen.findPreference("ch.evvarix.nfcapp.isDebugModeActivated") as? CheckBoxPreference)?.setChecked(advisor.isPreferenceEnabled())
            (preferenceScreen.findPreference("ch.evvarix.nfcapp.enable_file_logging") as? CheckBoxPreference)?.setChecked(advisor.preferences.isFileLoggingEnabled)
            (preferenceScreen.findPreference("ch.evvarix.nfcapp.enable_external_profiles") as? CheckBoxPreference)?.setChecked(advisor.preferences.isLegacyMode())
            (preferenceScreen.findPreference("ch.evvarix.nfcapp.enable_show_log_on_errors") as? CheckBoxPreference)?.setChecked(advisor.preferences.isShowLogOnErrorsEnabled())
            if (pendingReportRequest && advisor.preferences.isFileLoggingEnabled) {
                logPendingCloudRequests()
            }
            pendingReportRequest = false
        }

        private fun logPendingCloudRequests() {
            val cloudUser = cloudConnectorFactory.getValidConnectionStatus()
            if (cloudUser != null) {
                // Only GEN_REPORT requests of the connected user are logged, joined by commas.
                // Nothing is logged without a valid connection.
                val pendingRequests = persistenceFacade.findByUserAndType(cloudUser, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
                logger.debugChunked("Pending cloud requests: [${pendingRequests.joinToString(",")}]")
            }
        }

        /**
         * Runs as the logout callback and drops the entries that only make sense while logged in.
         */
        private fun removeUnwantedPreferences() {
                removePreferenceFromCategory("ch.evvarix.nfcapp.logout", "ch.evvarix.nfcapp.settings")
                removePreferenceFromCategory("ch.evvarix.nfcapp.number_pending_report_generation_requests", "ch.evvarix.nfcapp.settings")
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Keeps this fragment instance across configuration changes instead of destroying it
            // with the activity.
            retainInstance = true
            addPreferencesFromResource(R.xml.settings)
            val preferenceScreen = preferenceScreen

            // Listeners are bound before summaries are filled. bindPreferenceListeners also
            // captures mpLoginPreference, which onResume relies on.
            bindPreferenceListeners(preferenceScreen)
            updateUnitSummaries(preferenceScreen)

            val versionInfo = preferenceScreen.findPreference("ch.evvarix.nfcapp.application_version")
            versionInfo.summary = advisor.appendVersion("")
            setupVersionPreference(preferenceScreen)

            setupContactSummary(preferenceScreen)

            setupPendingRequestsPreference(preferenceScreen)
        }

        override fun onResume() {
            super.onResume()
            // These removals repeat on every resume. Once an entry is gone, findPreference returns
            // null and the call does nothing.
            if (!settingHandler.isLoggingEnabled()) {
                removePreferenceFromGroup("ch.evvarix.nfcapp.debug_enable_cloud_communication_debug_features", "ch.evvarix.nfcapp.debugsettings")
            }

            if (!settingHandler.isDebugEnabled()) {
                removePreferenceFromGroup("ch.evvarix.nfcapp.debug_enable_cloud_login", "ch.evvarix.nfcapp.debugsettings")
            }

            if (!settingHandler.isCloudEnabled()) {
                removePreferenceFromGroup("ch.evvarix.nfcapp.suppress_cloud_connection", "ch.evvarix.nfcapp.settings")
            }

            if (!cloudConnectorFactory.isConnected()) {
                removePreferenceFromGroup("ch.evvarix.nfcapp.number_pending_report_generation_requests", "ch.evvarix.nfcapp.settings")
            }

            updateLogoutTitle()
            // Syncs the debug category with the stored flag. This also runs any report logging
            // deferred while the permission prompt was open.
            updateDebugSettings(advisor.isPreferenceEnabled())
            setMpLoginPreferenceVisible(advisor.preferences.isExpertMode())
            // Runs after the logcat-based setting made in bindPreferenceListeners, so the file
            // logging flag decides this checkbox's enabled state on each resume.
            setCheckBoxEnabled(advisor.preferences.isFileLoggingEnabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")
        }

        private fun hasDebugPermission() : Boolean {
            return debugPermissionChecker.hasReadWritePermission(settingsActivity)
        }
    }

    companion object {

        /**
         * The fragment logs through this companion logger, since a nested class can use the outer
         * companion's private members.
         */
        private val logger = AppLog.TaggedLogger(SettingsActivity::class.java)
    }
}
