/*
 * Reads a profile XML byte source into a PartialModel with Jackson's XmlMapper. It then passes the
 * model to DeviceProfileFactory, which builds the DeviceProfile, and every failure reaches the
 * caller as a ProfileException naming the profile.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.profile.xml.PartialModel;

import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.common.io.ByteSource;

import java.io.IOException;

public class ProfileLoader {
    private final DeviceProfileFactory parser;
    /**
     * Package-private, so ProfileLoaderFactory in the same package does the construction.
     */
    ProfileLoader(DeviceProfileFactory parser) {
        this.parser = parser;
    }

    public DeviceProfile loadDeviceProfile(String profileName, ByteSource byteSource, DeviceProfile.DeviceProfileSource profileSource) throws ProfileException {
        XmlMapper xmlMapper = new XmlMapper();
        xmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

        ObjectReader reader = xmlMapper.reader().forType(PartialModel.class);

        try {
            PartialModel model = reader.readValue(byteSource.openBufferedStream());
            return parser.buildDeviceProfile(model, profileName, profileSource);
        } catch (IOException ioe) {
            throw new ProfileException(ioe, "DeviceProfile %s could not be read", profileName);
        } catch (Exception e) {
            throw new ProfileException(e, "Failed to load DeviceProfile %s due to: %s", profileName, e.getMessage());
        }
    }
}
