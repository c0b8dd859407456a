/*
 * Builds device and UI profiles from in-memory text: the device text is wrapped as a Guava
 * ByteSource and loaded by a ProfileLoader as a built-in profile. The resulting DeviceProfile is
 * then passed to a UiProfileReader that uses a YAML mapper. createProfiles chains the two, so the
 * UI profile is always read against the device profile it just built.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

import ch.evvarix.nfcapp.model.ui.UiProfile

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.datatype.guava.GuavaModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.common.io.ByteSource

import java.io.ByteArrayInputStream
import java.io.InputStream

import kotlin.text.Charsets.UTF_8

/**
 * Profile loading helpers.
 */

fun String.toByteSource(): ByteSource {
    val data = toByteArray(UTF_8)
    // Each openStream call returns a fresh stream over the same bytes, so the source can be read
    // more than once.
    return object : ByteSource() {
        override fun openStream(): InputStream {
            return ByteArrayInputStream(data)
        }
    }
}

@Keep
fun createDeviceProfile(xml: String): DeviceProfile {

    // The text has no file behind it, so this fixed name is passed as its file name.
    val fileName = "testProfile"
    val loader = ProfileLoader(DeviceProfileFactory(DataProfileAccessHelper()))

    // load profiles
    return loader.loadDeviceProfile(fileName, xml.toByteSource(), DeviceProfile.DeviceProfileSource.BUILT_IN)
}

@Keep
fun createProfiles(deviceProfileXml: String, uiProfileYaml: String): Pair<DeviceProfile, UiProfile> {

    val deviceProfile = createDeviceProfile(deviceProfileXml)

    val uiProfileText = createUiProfile(uiProfileYaml, deviceProfile)

    return Pair(deviceProfile, uiProfileText)
}

@Keep
fun createUiProfile(yaml: String, deviceProfile: DeviceProfile): UiProfile {

    // registerModule returns the base ObjectMapper type, hence the cast back to YAMLMapper.
    val yamlReader = (YAMLMapper().registerModule(GuavaModule()) as YAMLMapper).also { mapper -> mapper.registerModule(KotlinModule.Builder().build()) }
    // trimMargin strips leading whitespace up to a '|' on each line, so indented multi-line
    // literals can be passed.
    return UiProfileReader(yamlReader).load(yaml.trimMargin(), deviceProfile)
}
