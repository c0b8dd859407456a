/*
 * Indexes device profiles (XML files) from the built-in assets and, in legacy mode, from a folder
 * picked through the Storage Access Framework, then loads each device profile together with its
 * YAML UI profile of the same base name. reloadProfiles fills deviceProfiles with descriptors,
 * while the lookup methods call ensureLoaded and then load pairs lazily into the uiProfiles cache
 * through loadProfilePair. External files found in the folder are parsed during the reload itself
 * and registered straight away. Their timestamps are kept in lastModifiedTimes. Load failures are
 * logged and reported through a toast posted to the main thread.
 */
package ch.evvarix.nfcapp.profile

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import ch.evvarix.nfcapp.model.config.HexTriplet
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService
import ch.ergon.android.util.NamedInputStream
import ch.ergon.android.util.Stopwatch
import ch.ergon.android.util.AppLog.TaggedLogger
import ch.ergon.android.util.saf.SafTools
import com.google.common.io.ByteSource
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.regex.Pattern

typealias DeviceProfileName = String
typealias UiProfileName = String

class DeviceProfileLoader(
    val context: Context,
    private val uiProfileReader: UiProfileReader,
    private val profileValidator: ProfileValidationService,
    private val deviceProfileReader: ProfileLoader,
    private val settings: ProfileSettings,
    private val validatedProfilesRegistry: ProfileUpdateTracker,
    private val integratedProfiles: ProfileDescriptorProvider,
    private val safTools: SafTools
) {

    /**
     * Index of known profiles keyed by device profile file name. Insertion order decides which
     * entry wins in findDeviceProfileByVersion, and an empty map makes ensureLoaded trigger a full
     * reload.
     */
    private val deviceProfiles: MutableMap<DeviceProfileName, ProfileDescriptor> = LinkedHashMap()
    /**
     * Cache of parsed device/UI profile pairs keyed by device profile name. A built-in profile has
     * no entry until getDeviceProfile first loads it.
     */
    private val uiProfiles: MutableMap<DeviceProfileName, ProfilePair> = LinkedHashMap()
    /**
     * Keyed by both XML and YAML file names. The value is 0L when the folder is unset or the
     * timestamp lookup fails.
     */
    private val lastModifiedTimes = HashMap<String, Long>()
    /**
     * The folder timestamp seen at the last reload, or 0L outside legacy mode. Outside legacy mode
     * this makes every reload with a filled index return early.
     */
    private var lastScanTime = 0L

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns 0L when no folder is configured, when the lookup returns null or when it throws.
     */
    fun getExternalLastModified(): Long {
        val externalDirectory = getExternalDirectory() ?: return 0L

        return try {
            safTools.getLastModified(externalDirectory, null, true) ?: 0L
        } catch (exc: Exception) {
            log.errorWithException(exc, "failure determining lastModified of directory")
            0L
        }
    }

    private fun getYamlName(profile: DeviceProfile) = getYamlName(profile.name)

    /**
     * Always cuts the last four characters, so the name must end in ".xml". For example,
     * "PROFILE_DDV_0A_00010F.xml" becomes "PROFILE_DDV_0A_00010F.yaml".
     */
    private fun getYamlName(profileName: DeviceProfileName): UiProfileName {
        // replace the ".xml" extension with ".yaml"
        val name =
            profileName.substring(0, profileName.length - 4)
        return name + ".yaml"
    }

    /**
     * Null when no folder URI is stored in the settings.
     */
    private fun getExternalDirectory(): DocumentFile? {
        val profileFolderUri = settings.profileFolderUri
        return profileFolderUri?.let { safTools.fromTreeUri(it) }
    }

    /**
     * Reads only the cache and does not call ensureLoaded. It returns the empty UI profile until
     * the pair has been loaded by getDeviceProfile or register.
     */
    @Synchronized
    fun getUiProfile(deviceProfile: DeviceProfile): UiProfile =
        uiProfiles[deviceProfile.name]?.uiProfile ?: UiProfile.EMPTY_UI_PROFILE

    @Synchronized
    fun findDeviceProfileByVersion(deviceVersion: HexTriplet): DeviceProfile {
        ensureLoaded()
        val matchedDeviceProfileMetadata =
            deviceProfiles.values.find {
                (it.headerVersion == deviceVersion.second
                        && it.dataVersion == deviceVersion.third)
            }
                ?: throw ProfileArgumentException(
                    "No device profile registered with " +
                            "device header version 0x%06X and device data version 0x%02X",
                    deviceVersion.second,
                    deviceVersion.third
                )

        return getDeviceProfile(matchedDeviceProfileMetadata)
    }

    @Synchronized
    fun getDeviceProfile(profileDescriptor: ProfileDescriptor): DeviceProfile {
        ensureLoaded()
        // Membership uses equals, so a descriptor that is not equal to any descriptor in the
        // current index is rejected.
        if (!deviceProfiles.values.contains(profileDescriptor)) {
            throw ProfileArgumentException("No profile registerd with %s", profileDescriptor)
        }

        try {
            // A failed load leaves no cache entry, because loadProfilePair removed it first, so
            // the next call parses the files again.
            val pair = uiProfiles.getOrPut(profileDescriptor.deviceProfileName) {
                loadProfilePair(profileDescriptor.deviceProfileName, profileDescriptor.source)
            }
            return pair.deviceProfile
        } catch (e: ProfileException) {
            throw ProfileArgumentException("Failed to load profiles for %s", profileDescriptor)
        }
    }

    @Synchronized
    fun getDeviceProfileByName(name: String): DeviceProfile {
        ensureLoaded()
        val descriptor = deviceProfiles[name]
            ?: throw ProfileArgumentException(
                "No device profile registered with name %s in %s " +
                        "registered profiles", name,
                deviceProfiles.size
            )
        return getDeviceProfile(descriptor)
    }

    @Synchronized
    fun getSortedDescriptors(): List<ProfileDescriptor> {
        return deviceProfiles.values.sortedWith(ProfileNameComparator())
    }

    /**
     * Reloads only when the index is empty. Otherwise the index stays as it is until
     * reloadProfiles is called explicitly.
     */
    private fun ensureLoaded() {
        if (deviceProfiles.isEmpty()) {
            reloadProfiles()
        }
    }

    /**
     * Posted to the main looper because loading may run on other threads, and a Toast needs a
     * looper thread.
     */
    private fun showToast(message: String) {
        mainHandler.post { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
    }

    @Synchronized
    fun reloadProfiles() {
        val scanTime = if (settings.isLegacyMode) {
            getExternalLastModified()
        } else {
            // avoids re-scanning of profiles if not in legacy mode
            0L
        }
        // For example, if the last scan saw folder time 1000, the folder still reports 1000 and
        // the index is filled, nothing is rescanned.
        if (lastScanTime == scanTime && deviceProfiles.isNotEmpty()) {
            log.debug("Profiles are up to date. Skipping reloading.")
            return
        }
        lastScanTime = scanTime

        log.debug("Indexing profiles and loading external profiles")

        val profileLoadTimes = Stopwatch.start()

        // list of integrated profiles (these can be overwritten by external profiles)
        val integratedProfiles =
            integratedProfiles.getEnabledProfileDescriptors().toMutableList()

        // Only names that match PROFILE_NAME_PATTERN count. A failed directory listing is logged
        // and then treated as an empty set.
        val externalProfiles = if (settings.isLegacyMode) {
            getExternalDirectory()?.let { externalDirectory ->
                try {
                    val filenames = safTools.listFilenamesArray(externalDirectory, "")
                    filenames.filter(profileFileFilter).toSet()
                } catch (exc: Exception) {
                    log.errorWithException(exc, "failure scanning directory for external profiles")
                    null
                }
            } ?: emptySet()
        } else {
            emptySet()
        }


        // remove overwritten profiles from internal profiles
        integratedProfiles.removeAll { it.deviceProfileName in externalProfiles }

        if (externalProfiles.isNotEmpty()) {
            log.info("External device profiles: %s", externalProfiles)
        }
        log.info("Integrated device profiles: %s", integratedProfiles.map { it.deviceProfileName })


        // keep track of profiles loaded from external source
        val currentExternalProfileNames = deviceProfiles
            .filterValues { it.source == DeviceProfile.DeviceProfileSource.EXTERNAL_STORAGE }
            .keys

        // combine external and external-which-were-already-loaded profiles into a single set
        val combinedExternalProfiles = currentExternalProfileNames + externalProfiles

        // remove external profiles from registered profiles
        deviceProfiles.keys.removeAll(combinedExternalProfiles)
        // Cached pairs of external profiles are dropped as well, so each profile is rebuilt from
        // the files below.
        uiProfiles.keys.removeAll(combinedExternalProfiles)
        lastModifiedTimes.keys.removeAll(combinedExternalProfiles)
        // Dropping both the XML and YAML timestamps means isModified finds no previous value for
        // these names in the loop below.
        lastModifiedTimes.keys.removeAll(combinedExternalProfiles.map { getYamlName(it) })

        // try to load external profiles
        for (externalProfile in externalProfiles) {
            val yamlFile = getYamlName(externalProfile)

            val isXmlModified = isModified(externalProfile)
            val isYamlModified = isModified(yamlFile)
            if (!isXmlModified && !isYamlModified) {
                log.debug(
                    "Skipping reload of unmodified external profile files %s and %s",
                    externalProfile, yamlFile
                )
                continue
            }

            log.debug(
                "Attempting (re-)load of modified external profile files %s and %s",
                externalProfile, yamlFile
            )
            try {
                val pair = loadProfilePair(
                    externalProfile,
                    DeviceProfile.DeviceProfileSource.EXTERNAL_STORAGE
                )
                register(pair.deviceProfile, pair.uiProfile)
            } catch (e: ProfileException) {
                deviceProfiles.remove(externalProfile)
            }
        }

        // add internal profiles loaded from assets (only if they aren't already loaded)
        for (profileDescriptor in integratedProfiles) {
            val profileName = profileDescriptor.deviceProfileName
            // put returns the previous descriptor, so updated is true when the name was new or
            // mapped to a descriptor that is not equal. This happens, for example, on the first
            // reload or after an external override disappears.
            val updated = deviceProfiles.put(profileName, profileDescriptor) != profileDescriptor

            val yamlName = getYamlName(profileName)

            if (updated) {
                // Dropping the cached pair and timestamps makes the next getDeviceProfile parse
                // the built-in files again.
                lastModifiedTimes.remove(profileName);
                lastModifiedTimes.remove(yamlName);
                uiProfiles.remove(profileName)
                log.debug("Re-indexed built-in profile files %s and %s ", profileName, yamlName)
            } else {
                log.debug(
                    "Skipping re-indexing of already indexed built-in profile files %s and %s",
                    profileName, yamlName
                )
            }
        }

        log.info("Indexed profiles in %s", profileLoadTimes.toString())
    }

    /**
     * Stores the current timestamp and reports a change when none was stored or it differs. A
     * missing file or unset folder is stored as 0L, so two misses in a row count as unmodified.
     */
    private fun isModified(filename: String): Boolean {
        val externalDirectory = getExternalDirectory()
        val lastModifiedValue = externalDirectory?.let { dir ->
            try {
                safTools.getLastModified(dir, filename)
            } catch (exc: Exception) {
                log.errorWithException(exc, "failure determining lastModified of file $filename")
                null
            }
        } ?: 0L

        val oldLastModified = lastModifiedTimes.put(filename, lastModifiedValue)

        return oldLastModified == null || oldLastModified != lastModifiedValue
    }

    /**
     * A device profile failure is rethrown after the toast and log. A UI profile failure is also
     * rethrown, so the device profile is discarded with it. The only exception is an external YAML
     * file that is missing, which falls back to a generated UI profile.
     */
    private fun loadProfilePair(
        profileName: DeviceProfileName,
        source: DeviceProfile.DeviceProfileSource
    ): ProfilePair {
        // clear UI profile cached for profile in case we re-load the profile
        // so if we run into a problem, the cached UiProfile is deleted as well
        uiProfiles.remove(profileName)

        val sourceName = if (source == DeviceProfile.DeviceProfileSource.EXTERNAL_STORAGE) {
            "external"
        } else {
            "internal"
        }

        val deviceProfile: DeviceProfile
        try {
            deviceProfile = readDeviceProfile(profileName, source)
        } catch (exc: ProfileException) {
            showToast(
                ("Ignoring %s device profile %s due to format errors. " +
                        "See system log for details.").format(
                    sourceName,
                    profileName
                )
            )
            log.profileError(
                "Ignoring %s device profile %s due to format errors:%n%s".format(
                    sourceName,
                    profileName,
                    exc.message
                )
            )
            throw exc
        }

        val uiProfile =
            try {
                readUiProfile(deviceProfile, source)
            } catch (exc: ProfileException) {
                // The fallback applies only when the cause is FileNotFoundException, as thrown by
                // the stream from openProfileSource for an unresolved file. A built-in profile
                // without YAML fails.
                if (source == DeviceProfile.DeviceProfileSource.EXTERNAL_STORAGE && exc.cause is FileNotFoundException) {

                    showToast(
                        ("%s UI profile %s not found, using default UI Profile. " +
                                "See system log for details.").format(
                            sourceName,
                            profileName
                        )
                    )
                    log.profileWarn(
                        "%s UI profile %s not found, using default UI Profile.".format(
                            sourceName,
                            getYamlName(deviceProfile),
                            exc.message
                        )
                    )
                    // UI profile is missing for external storage but device profile is valid: use dummy UI profile
                    val uiProfileMapper = UiProfileMapper(
                        deviceProfile = deviceProfile,
                        includeExpertParameters = false
                    )
                    // The generated UI profile leaves out expert parameters.
                    uiProfileMapper.toUiProfile()
                } else {
                    showToast(
                        ("Ignoring %s UI profile %s due to format errors. " +
                                "See system log for details.").format(
                            sourceName,
                            profileName
                        )
                    )
                    log.profileError(
                        "Ignoring %s UI profile %s due to format errors:%n%s".format(
                            sourceName,
                            getYamlName(deviceProfile),
                            exc.message
                        )
                    )
                    throw exc
                }
            }

        return ProfilePair(deviceProfile, uiProfile)
    }

    /**
     * Only names ending in ".xml" are parsed. Profiles that are not built in are validated only
     * when the tracker does not report the name as up to date. markUpToDate is reached only if
     * validation returns normally.
     */
    fun readDeviceProfile(
        deviceProfileName: DeviceProfileName,
        source: DeviceProfile.DeviceProfileSource
    ): DeviceProfile {
        val byteSource = openProfileSource(deviceProfileName, source)

        val profileLoadTimes = Stopwatch.start()
        val profile = if (deviceProfileName.endsWith(".xml")) {
            parseDeviceProfile(deviceProfileName, byteSource, source)
        } else {
            throw ProfileException("Unsupported profile file format %s", deviceProfileName)
        }

        // validate external device profiles that have not been validated yet
        if (
            source != DeviceProfile.DeviceProfileSource.BUILT_IN &&
            !validatedProfilesRegistry.isUpToDate(deviceProfileName)
        ) {
            log.debug("Validating external device profile %s", deviceProfileName)
            // Marking the YAML name stale forces its UI profile to be validated again against the
            // newly validated device profile.
            validatedProfilesRegistry.markStale(getYamlName(deviceProfileName))
            profileValidator.validateDeviceProfile(profile)
            validatedProfilesRegistry.markUpToDate(deviceProfileName)
        } else if (source != DeviceProfile.DeviceProfileSource.BUILT_IN) {
            log.debug(
                "Skipping validation of already validated external device profile %s",
                deviceProfileName
            )
        }

        log.info(
            "Successfully loaded device profile %s (%s)",
            deviceProfileName,
            profileLoadTimes.toString()
        )

        return profile
    }


    fun readUiProfile(
        deviceProfile: DeviceProfile,
        source: DeviceProfile.DeviceProfileSource
    ): UiProfile {
        val profileLoadTimes = Stopwatch.start()
        val uiProfileName = getYamlName(deviceProfile)
        val byteSource = openProfileSource(uiProfileName, source)
        // The first split covers only opening the source, which is lazy, so most of the reading
        // time falls into the parsing duration.
        profileLoadTimes.split().stop()
        val profile = uiProfileReader.readProfile(byteSource, deviceProfile)
        // The name is set to the YAML file name, for example "PROFILE_DDV_0A_00010F.yaml".
        profile.name = uiProfileName
        val parsingDuration = profileLoadTimes.toString()
        profileLoadTimes.split().stop()

        if (
            source != DeviceProfile.DeviceProfileSource.BUILT_IN &&
            !validatedProfilesRegistry.isUpToDate(uiProfileName)
        ) {
            log.debug("Validating external UI profile %s", uiProfileName)
            profileValidator.validateUiProfile(uiProfileName, profile, deviceProfile)
            validatedProfilesRegistry.markUpToDate(uiProfileName)
        } else if (source != DeviceProfile.DeviceProfileSource.BUILT_IN) {
            log.debug(
                "Skipping validation of already validated external UI profile %s",
                uiProfileName
            )
        }

        val validationDuration = profileLoadTimes.toString()

        log.info(
            "Successfully loaded UI profile %s (loading %s, validation %s)",
            uiProfileName, parsingDuration, validationDuration
        )

        // Runs after validation. It replaces the parameter list with the mapper's display
        // parameters, including expert ones, and appends one generated screen.
        if (settings.isCacheEnabled) {
            // include expert parameters
            val uiProfileMapper = UiProfileMapper(
                deviceProfile = deviceProfile,
                includeExpertParameters = true
            )
            profile.parameters = uiProfileMapper.displayParameters
            profile.screens.add(uiProfileMapper.createScreen())
        }

        return profile
    }

    @Synchronized
    fun clear() {
        deviceProfiles.clear()
        uiProfiles.clear()
        lastScanTime = 0L
        lastModifiedTimes.clear()
    }

    private fun parseDeviceProfile(
        profileName: DeviceProfileName,
        byteSource: ByteSource,
        source: DeviceProfile.DeviceProfileSource
    ): DeviceProfile {

        // The whole file name must match. Group 1 is the header version (2 hex digits) and group 2
        // the data version (6 hex digits). For example, "PROFILE_DDV_0A_00010F.xml" gives header
        // version 0x0A = 10 and data version 0x00010F = 271. Both must equal the values read
        // from the file, otherwise the profile is rejected.
        val matcher = PROFILE_NAME_PATTERN.matcher(profileName)
        if (matcher.matches()) {
            // Both groups always take part in a successful match, so the values are not null here.
            val headerVersion = matcher.group(1)?.toInt(16)
            val dataVersion = matcher.group(2)?.toInt(16)
            val deviceProfile =
                deviceProfileReader.loadDeviceProfile(profileName, byteSource, source)

            // If either version differs, or the name does not match the pattern, execution falls
            // through to the exception below.
            if (dataVersion == deviceProfile.dataVersion &&
                headerVersion == deviceProfile.headerVersion
            ) {
                return deviceProfile
            }
        }
        throw ProfileException("Ignoring profile %s. Unable to extract version information from file name or version information does not match partialModel content.", profileName)
    }


    private fun openProfileSource(
        profileName: DeviceProfileName,
        source: DeviceProfile.DeviceProfileSource
    ): ByteSource {
        // An unset folder or an unresolved file yields a source that fails with
        // FileNotFoundException when opened. Each openStream call opens a new stream from the
        // content resolver.
        if (source == DeviceProfile.DeviceProfileSource.EXTERNAL_STORAGE) {
            // A resolution failure is logged and then handled like a missing file.
            val profile = getExternalDirectory()?.let { externalDirectory -> try {
                safTools.resolvePath(externalDirectory, profileName)
            } catch (exc: Exception) {
                log.errorWithException(exc, "failure finding profile $profileName")
                null
            } }
            if (profile != null) {
                val uri = profile.uri
                log.debug("Reading profile from %s", uri)
                return object : ByteSource() {
                    override fun openStream(): InputStream {
                        // The folder is looked up again each time a stream is opened, only to
                        // build the stream's descriptive name.
                        val s = "external profile %s/%s".format(
                            getExternalDirectory()?.uri, profile.name
                        )
                        return NamedInputStream(
                            context.contentResolver.openInputStream(uri),
                            s
                        )
                    }
                }
            }

            return object : ByteSource() {
                override fun openStream(): InputStream = throw FileNotFoundException("external profile $profileName not found")
            }
        } else {
            // Built-in files are read from the assets folder "profiles", for example
            // "profiles/PROFILE_DDV_0A_00010F.xml".
            val path = "profiles" + File.separator + profileName
            log.debug("Reading profile from assets path %s", path)
            return object : ByteSource() {
                override fun openStream(): InputStream {
                    return NamedInputStream(
                        context.assets.open(path),
                        "integrated profile %s".format(profileName)
                    )
                }
            }
        }
    }

    companion object {
        private val log = TaggedLogger(DeviceProfileLoader::class.java)

        /**
         * Accepts only uppercase hex digits, so a file with lowercase digits is never listed and
         * never parsed.
         */
        val PROFILE_NAME_PATTERN: Pattern =
            Pattern.compile("PROFILE_DDV_([0-9A-F]{2})_([0-9A-F]{6}).xml")

        /**
         * Used to pick profile files out of the external folder listing.
         */
        private val profileFileFilter: (String) -> Boolean =
            { filename -> PROFILE_NAME_PATTERN.matcher(filename).matches() }
    }

    /**
     * Overwrites both the index entry and the cached pair for the name. A null UI profile is
     * stored as the empty UI profile.
     */
    fun register(deviceProfile: DeviceProfile, uiProfile: UiProfile?) {
        val safeUiProfile = uiProfile ?: UiProfile.EMPTY_UI_PROFILE
        val metadata = ProfileDescriptor(deviceProfile, safeUiProfile)
        deviceProfiles[deviceProfile.name] = metadata
        uiProfiles[deviceProfile.name] = ProfilePair(deviceProfile, safeUiProfile)
    }

    /**
     * The cached result of loadProfilePair, held in uiProfiles.
     */
    private data class ProfilePair(
        val deviceProfile: DeviceProfile,
        val uiProfile: UiProfile
    )
}
