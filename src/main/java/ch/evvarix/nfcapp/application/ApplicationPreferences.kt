/*
 * Stores the app's settings in the default SharedPreferences and offers them as typed getters and
 * setters, some of which implement the DeviceCapabilities, UnitConverter and ProfileSettings
 * interfaces. Many debug options read true only while the debug-mode flag is also stored as true,
 * so a saved option has no effect until debug mode is on. Two Otto bus subscribers, registered in
 * the constructor, keep the login-tracking flags in step with cloud events. Release codes are
 * stored as a string set and converted to and from FirmwareLicense on every read and write.
 */
package ch.evvarix.nfcapp.application

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri

import androidx.annotation.Keep
import androidx.preference.PreferenceManager

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities
import ch.evvarix.nfcapp.cloud.CloudModuleStub
import ch.evvarix.nfcapp.devcom.impl.MpLogin
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo
import ch.evvarix.nfcapp.e.FirmwareLicense
import ch.evvarix.nfcapp.e.SyncState
import ch.evvarix.nfcapp.profile.ProfileSettings
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.Unit.UnitCategory
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.StatusInfo
import ch.evvarix.nfcapp.ui.activities.UiMarker

import com.google.common.collect.ImmutableMap
import com.google.common.collect.Lists

import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import de.trox.flowcheck.R

open class ApplicationPreferences(private val context: Context, bluetoothAdapter: BluetoothAdapter?, eventBus: Bus) : DeviceCapabilities, UnitConverter, ProfileSettings {

    /**
     * Worked out once in the constructor and never re-read, so a change to Bluetooth hardware or
     * resources after construction is not seen.
     */
    private val bluetoothSupported: Boolean
    private val prefs: SharedPreferences
    /**
     * Keys that resetFlags clears and isAnyFlagEnabled checks; ENABLE_LOGCAT_DEBUG_LOGGING and
     * ENABLE_READBACK_ALL are not in this list, so a reset leaves them as they are.
     */
    private val flagKeys: List<String>

    // Held here because SharedPreferences only keeps weak references to its listeners.
    private var changeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    init {
        // A CloudModuleStub event marks that the user has logged in at least once and clears the
        // logged-out-by-system flag; from then on requiresCloudLogin stays true.
        eventBus.register(object {
            @Subscribe
            fun onEvent(stub: CloudModuleStub) {
                val prefs = prefs
                prefs.edit().putBoolean(USER_LOGGED_IN_AT_LEAST_ONCE, true).apply()
                setLoggedOutBySystem(false)
            }
        })
        // Only a LOG_OUT status sets the flag, and every other status is ignored; the flag is
        // cleared again by the next CloudModuleStub event.
        eventBus.register(object : UiMarker {
            @Subscribe
            fun onEvent(statusInfo: StatusInfo) {
                if (statusInfo.status == SyncState.LOG_OUT) {
                    setLoggedOutBySystem(true)
                }
            }
        })
        // All three conditions must hold; a null adapter stops the check before the resource flag
        // or the system feature is read.
        this.bluetoothSupported = bluetoothAdapter != null
                && context.resources.getBoolean(R.bool.enable_bluetooth_converter_support)
                && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        this.flagKeys = listOf(ENABLE_FILE_LOGGING, ENABLE_EXTERNAL_PROFILES, ENABLE_SHOW_LOG_ON_ERRORS)
    }

    private fun wasUserLoggedInOnce(): Boolean {
        return prefs.getBoolean(USER_LOGGED_IN_AT_LEAST_ONCE, false)
    }

    fun isExpertMode(): Boolean {
        return prefs.getBoolean(SETTING_EXPERT_MODE, false)
    }

    val isFileLoggingEnabled: Boolean
        get() {
            // Debug mode gates the stored flag: if debug mode is off and file logging is stored as
            // true, the result is false.
            return isDebugModeActive() && prefs.getBoolean(ENABLE_FILE_LOGGING, false)
        }

    val isLogcatDebugLoggingEnabled: Boolean
        get() {
            return isDebugModeActive() && prefs.getBoolean(ENABLE_LOGCAT_DEBUG_LOGGING, false)
        }

    fun hasCustomPassword(): Boolean {
        // Derived from the stored hex code, so clearCustomPassword makes this false.
        return getCommunicationChannel() != null
    }

    fun isPreviewBannerShown(): Boolean {
        // Defaults to true, unlike the other boolean settings here, so the banner shows until it
        // is explicitly stored as false.
        return prefs.getBoolean(SHOW_PREVIEW_BANNER, true)
    }

    fun isReadbackAllEnabled(): Boolean {
        return isDebugModeActive() && prefs.getBoolean(ENABLE_READBACK_ALL, false)
    }

    fun isShowLogOnErrorsEnabled(): Boolean {
        // Goes through isFileLoggingEnabled, so three stored flags must all be true: debug mode,
        // file logging and show-log-on-errors.
        return isFileLoggingEnabled && prefs.getBoolean(ENABLE_SHOW_LOG_ON_ERRORS, false)
    }

    open fun getReleaseCodeTexts(): Set<String>? {
        // The empty default lets loadReleaseCodes apply !! safely when no codes were ever saved.
        return prefs.getStringSet(RELEASE_CODES, LinkedHashSet())
    }

    fun registerChangeListener(listener: () -> kotlin.Unit) {
        // Each call replaces the held listener without unregistering the earlier one from prefs.
        val changeListener = ChangeListener(listener)
        this.changeListener = changeListener
        prefs.registerOnSharedPreferenceChangeListener(changeListener)
    }

    fun removeReleaseCode(releaseCode: FirmwareLicense) {
        // Reads, changes and rewrites the whole set; removing a code that is not stored rewrites
        // the same set.
        val allCodes = loadReleaseCodes()
        allCodes.remove(releaseCode)
        saveReleaseCodes(allCodes)
    }

    fun clearCustomPassword() {
        // Writing null through the editor removes the key, so getCommunicationChannel then returns
        // null.
        prefs.edit().putString(MP_HEX_CODE, null).apply()
    }

    open fun setDirectoryUri(uri: Uri?) {
        prefs.edit().putString(DIRECTORY_URI, uri?.toString()).apply()
    }

    fun setLoggedOutBySystem(value: Boolean) {
        prefs.edit().putBoolean(LOGGED_OUT_BY_SYSTEM, value).apply()
    }

    fun setFlag(prefKey: String, status: Boolean) {
        prefs.edit().putBoolean(prefKey, status).apply()
    }

    open fun setCustomPassword(customPwd: MpLogin?) {
        prefs.edit().putString(MP_HEX_CODE, customPwd?.toHexString()).apply()
    }

    open fun setBluetoothConverter(converter: ConverterInfo?) {
        // Address and name are written in one edit; a null converter clears both, which makes
        // getProtocolHandler return null.
        prefs.edit().putString(BLUETOOTH_CONVERTER_ADDRESS, converter?.address)
                .putString(BLUETOOTH_CONVERTER_NAME, converter?.name)
                .apply()
    }

    open fun setReleaseCodeTexts(codeTexts: Set<String>) {
        prefs.edit().putStringSet(RELEASE_CODES, codeTexts).apply()
    }

    /**
     * Set semantics mean adding a code equal to one already stored leaves the saved set unchanged.
     */
    fun addReleaseCode(releaseCode: FirmwareLicense) {
        val allCodes = loadReleaseCodes()
        allCodes.add(releaseCode)
        saveReleaseCodes(allCodes)
    }

    /**
     * Takes any key, including ones outside flagKeys; a missing key reads as false.
     */
    fun isFlagEnabled(prefKey: String): Boolean {
        return prefs.getBoolean(prefKey, false)
    }

    fun resetFlags() {
        for (flag in flagKeys) {
            setFlag(flag, false)
        }
    }

    fun getUnitsByCategory(): ImmutableMap<UnitCategory, Unit> {
        // One entry for each UnitCategory value, each resolved through convertUnit, so categories
        // with no valid stored unit map to their first unit.
        return ImmutableMap.copyOf(UnitCategory.values()
                .map({ Pair(it, this.convertUnit(it)) })
                .toMap())
    }

    private fun loadReleaseCodes(): MutableSet<FirmwareLicense> {
        // Every stored text is parsed; if FROM_STRING returns null for a text, the !! throws and
        // no codes are returned.
        return getReleaseCodeTexts()!!
                .map({ text -> FirmwareLicense.FROM_STRING.apply(text)!! })
                .toMutableSet()
    }

    fun isNfcCheckDisabled(): Boolean {
        return prefs.getBoolean(DISABLE_NFC_CHECK, false)
    }

    override fun getProfileFolderUri(): Uri? {
        val dirPath = prefs.getString(DIRECTORY_URI, null)
        // Holds the string written by setDirectoryUri; it is null when never set or set with a
        // null Uri.
        return if (dirPath != null) Uri.parse(dirPath) else null
    }

    fun getReleaseCodes(): List<FirmwareLicense> {
        // Returns a new list on each call, ordered as the parsed set iterates.
        return Lists.newArrayList(loadReleaseCodes())
    }

    @Keep
    fun setDebugEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(DEBUG_MODE_ACTIVATED, enabled).apply()
    }

    @Keep
    fun setDebugOptions(settings: Map<String, Boolean>) {
        // Writes every entry as given, with no check that its key belongs to flagKeys.
        settings.forEach({ entry: Map.Entry<String, Boolean> ->
            setFlag(entry.key, entry.value)
        })
    }

    @Keep
    fun setDisableNfcCheck(value: Boolean) {
        prefs.edit().putBoolean(DISABLE_NFC_CHECK, value).apply()
    }

    @Keep
    fun setExpertModeEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(SETTING_EXPERT_MODE, enabled).apply()
    }

    fun isBluetoothAvailable(): Boolean {
        return bluetoothSupported
    }

    fun isCloudAvailable(): Boolean {
        // Always true, so requiresCloudLogin depends only on its second clause.
        return true
    }

    fun isLoggedOutBySystem(): Boolean {
        return prefs.getBoolean(LOGGED_OUT_BY_SYSTEM, false)
    }

    fun requiresCloudLogin(): Boolean {
        // && binds tighter than ||: a user who never logged in gets true only with debug mode and
        // the cloud-login debug flag both on, while one earlier login gives true whatever the
        // debug settings are.
        return isCloudAvailable()
                && (wasUserLoggedInOnce() || isDebugModeActive() && prefs.getBoolean(DEBUG_ENABLE_CLOUD_LOGIN, false))
    }

    fun isDebugModeActive(): Boolean {
        return prefs.getBoolean(DEBUG_MODE_ACTIVATED, false)
    }

    fun isAnyFlagEnabled(): Boolean {
        return flagKeys
                .map({ it -> prefs.getBoolean(it, false) })
                .any({ isEnabled -> isEnabled })
    }

    fun isSimulationEnabled(): Boolean {
        // The simulation flag defaults to true, so turning on debug mode alone enables simulation
        // until that flag is stored as false.
        return isDebugModeActive()
                && prefs.getBoolean(DEBUG_ENABLE_SIMULATION, true)
    }

    // Falls back to the category's first unit when no valid unit is stored.
    override fun convertUnit(unitCategory: UnitCategory): Unit {
        val unitKey = unitCategory.name
        return try {
            // A missing key yields an empty string, which valueOf rejects with
            // IllegalArgumentException, so the fallback below is used; an unknown stored name
            // takes the same path.
            Unit.valueOf(prefs.getString(unitKey, "")!!)
        } catch (e: IllegalArgumentException) {
            unitCategory.units.first()
        }
    }

    override fun getProtocolHandler(): ConverterInfo? {
        val address = prefs.getString(BLUETOOTH_CONVERTER_ADDRESS, null)
        val name = prefs.getString(BLUETOOTH_CONVERTER_NAME, null)
        // The address alone decides whether a converter exists; the name may still be null.
        return if (address != null) ConverterInfo(address, name) else null
    }

    override fun getCommunicationChannel(): MpLogin? {
        val customPassword = prefs.getString(MP_HEX_CODE, null)
        // Wraps the stored hex text unchanged; null when no custom password is stored.
        return customPassword?.let { MpLogin(it) }
    }

    override fun canReconnect(): Boolean {
        // Like the other debug options, this reads true only while debug mode is active.
        return isDebugModeActive() && prefs.getBoolean(NFC_CONTINUE_AFTER_ERRORS, false)
    }

    override fun isLegacyMode(): Boolean {
        return isDebugModeActive() && prefs.getBoolean(ENABLE_EXTERNAL_PROFILES, false)
    }

    override fun isCacheEnabled(): Boolean {
        return isDebugModeActive() && prefs.getBoolean(SHOW_DEVICE_VALUES_IN_CONFIGURATION, false)
    }

    override fun isTagSupported(): Boolean {
        // Needs both Bluetooth support, as worked out at construction, and a saved converter
        // address.
        return bluetoothSupported && getProtocolHandler() != null
    }

    private fun saveReleaseCodes(allCodes: Set<FirmwareLicense>) {
        // The new set replaces the stored one; a code for which TO_SOURCE returns null makes the
        // !! throw before anything is written.
        setReleaseCodeTexts(allCodes
                .map({ code -> FirmwareLicense.TO_SOURCE.apply(code)!! })
                .toSet())
    }

    /**
     * Ignores which key changed, so a write to any preference, including flags written by this
     * class, invokes the callback.
     */
    private class ChangeListener(private val listener: () -> kotlin.Unit) : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            listener()
        }
    }

    /**
     * Preference key strings; renaming any of them leaves its earlier stored value unread.
     */
    companion object {
        private const val USER_LOGGED_IN_AT_LEAST_ONCE = "ch.evvarix.nfcapp.user_logged_in_at_least_once"
        private const val SETTING_EXPERT_MODE = "ch.evvarix.nfcapp.expert_mode"
        private const val ENABLE_FILE_LOGGING = "ch.evvarix.nfcapp.enable_file_logging"
        private const val ENABLE_LOGCAT_DEBUG_LOGGING = "ch.evvarix.nfcapp.enable_logcat_debug_logging"
        private const val SHOW_PREVIEW_BANNER = "ch.evvarix.nfcapp.show_preview_banner"
        private const val ENABLE_READBACK_ALL = "ch.evvarix.nfcapp.enable_readback_all"
        private const val ENABLE_SHOW_LOG_ON_ERRORS = "ch.evvarix.nfcapp.enable_show_log_on_errors"
        private const val RELEASE_CODES = "ch.evvarix.nfcapp.release_codes"
        private const val MP_HEX_CODE = "ch.evvarix.nfcapp.mp_login_custom_pwd"
        private const val DIRECTORY_URI = "ch.evvarix.nfcapp.evvarixDirectoryUri"
        private const val LOGGED_OUT_BY_SYSTEM = "ch.evvarix.nfcapp.logged_out_by_system"
        private const val BLUETOOTH_CONVERTER_ADDRESS = "ch.evvarix.nfcapp.bluetooth_converter.address"
        private const val BLUETOOTH_CONVERTER_NAME = "ch.evvarix.nfcapp.bluetooth_converter.name"
        private const val ENABLE_EXTERNAL_PROFILES = "ch.evvarix.nfcapp.enable_external_profiles"
        private const val SHOW_DEVICE_VALUES_IN_CONFIGURATION = "ch.evvarix.nfcapp.show_device_values_in_configuration"
        private const val NFC_CONTINUE_AFTER_ERRORS = "ch.evvarix.nfcapp.nfc_continue_after_errors"
        private const val DISABLE_NFC_CHECK = "ch.evvarix.nfcapp.disable_nfc_check"
        private const val DEBUG_MODE_ACTIVATED = "ch.evvarix.nfcapp.isDebugModeActivated"
        private const val DEBUG_ENABLE_CLOUD_LOGIN = "ch.evvarix.nfcapp.debug_enable_cloud_login"
        private const val DEBUG_ENABLE_SIMULATION = "ch.evvarix.nfcapp.debug_enable_simulation"
    }

}
