/*
 * Reads UI profiles from YAML through the supplied mapper. readProfile builds a reader that
 * injects the DeviceProfile, deserialises a UiProfile, and wraps every failure in
 * ProfileException. Mapping errors lead to a second parse as a plain map, to check formatVersion
 * against the compatible versions. load is the string entry point and encodes its input as UTF-8.
 */
package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.io.ByteSource;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A YAML reader for UI profiles.
 */
public class UiProfileReader {

	private static final TaggedLogger LOG = new TaggedLogger(UiProfileReader.class);

	private final YAMLMapper mapper;

	/**
	 * Registering the module changes the passed mapper itself, so any other user of that mapper
	 * also gets the DisplayParameters deserializer wrapper.
	 */
	public UiProfileReader(YAMLMapper mapper) {
		this.mapper = mapper;
		SimpleModule module = new SimpleModule("Module for wrapping the default builder-based deserializer for DisplayParameters");
		module.setDeserializerModifier(DisplayParameterDeserializer.createModifier());
		mapper.registerModule(module);
	}

	/**
	 * Re-reads the source from the start, which the re-openable ByteSource allows. A missing
	 * formatVersion becomes "", and a numeric one is compared as text, e.g. 2 becomes "2". An
	 * unsupported version adds a hint to the message; otherwise, or if this re-read fails, only
	 * the original message is kept.
	 */
	private ProfileException describeFailure(ByteSource source, JsonMappingException e) {
		try {
			InputStream stream = source.openBufferedStream();
			Map<String, ?> model = mapper.readValue(source.openBufferedStream(), Map.class);
			Closeables.closeQuietly(stream);
			String version = MoreObjects.firstNonNull(model.get("formatVersion"), "").toString();
			List<String> compatibleVersions = UiProfile.COMPATIBLE_FORMAT_VERSIONS;
			if (!compatibleVersions.contains(version)) {
				return new ProfileException(e, "%s%nThe error may have occurred due to a version conflict. UI format version %s is not officially supported by this app version. Supported UI format versions are %s", e.getMessage(), version, compatibleVersions);
			}
		} catch (IOException e1) {
			// we can neglect an error here, we return the primary exception anyway
		}
		return new ProfileException(e, e.getMessage());
	}

	private ObjectReader readerFor(DeviceProfile deviceProfile) {
		// Registers the profile under the DeviceProfile type key, so values injected by that type
		// during deserialisation receive this instance.
		InjectableValues.Std profileIv = new InjectableValues.Std().addValue(DeviceProfile.class, deviceProfile);

		ObjectReader objectReader = mapper.reader(profileIv).forType(UiProfile.class);
		return DisplayParameterDeserializer.withParameterMap(objectReader);
	}

	public UiProfile readProfile(ByteSource source, DeviceProfile deviceProfile) throws ProfileException {
		try {
			InputStream stream = source.openBufferedStream();
			UiProfile uiProfile = (UiProfile) readerFor(deviceProfile).readValue(stream);
			Closeables.closeQuietly(stream);
			return uiProfile;
		} catch (JsonMappingException e) {
			throw describeFailure(source, e);
		} catch (Exception e) {
			// Any other failure, I/O or runtime, is wrapped with its own message as the format
			// pattern.
			throw new ProfileException(e, e.getMessage());
		}
	}

	@Keep
	public UiProfile load(String uiParameters, DeviceProfile deviceProfile) throws ProfileException {
		// Wrapping the bytes keeps the source re-readable for describeFailure.
		return readProfile(ByteSource.wrap(uiParameters.getBytes(Charsets.UTF_8)), deviceProfile);
	}
}
