package ch.evvarix.nfcapp.devcom.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import ch.ergon.android.util.saf.SafTools;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.c.maintenance.HeatingParameterAdjuster;
import ch.evvarix.nfcapp.c.maintenance.MaintenanceRunner;
import ch.evvarix.nfcapp.devcom.impl.cache.NfcCachedDevice;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo;
import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicDevice;
import ch.evvarix.nfcapp.di.ConfigReceiver;
import ch.evvarix.nfcapp.di.ConfigReceiverProvider;
import ch.evvarix.nfcapp.e.FirmwareLicense;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl_MembersInjector;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.profile.DataProfileAccessHelper;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.ProfileLoaderFactory;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.evvarix.nfcapp.profile.ProfileUpdateTracker;
import ch.evvarix.nfcapp.profile.UiProfileReader;
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.math.BigDecimal;

import javax.validation.Validation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;
import standin.nfc.StandInTags;

/**
 * The app's NFC device communication, wired as the device module wires it, against the stand-in
 * NTAG device presented as a tag intent: read into the configuration model, write back, and an
 * unpowered device with a broken CRC.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = DeviceComImplTest.TestApplication.class, shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class DeviceComImplTest {

    /**
     * Gives each new configuration what the app's component injects into it.
     */
    public static class TestApplication extends Application implements ConfigReceiverProvider {
        private DeviceProfileLoader loader;

        @Override
        public ConfigReceiver getReceiver() {
            return configuration -> {
                ConfigurationUiModelImpl_MembersInjector.injectContext(configuration, this);
                ConfigurationUiModelImpl_MembersInjector.injectDataBlockFactory(configuration, new DataBlockFactory());
                ConfigurationUiModelImpl_MembersInjector.injectDeviceProfileRepository(configuration, loader);
                ConfigurationUiModelImpl_MembersInjector.injectPropertyAccessFilter(configuration, new DeviceProfileValidator());
            };
        }
    }

    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
    private DeviceComImpl deviceCom;

    @Before
    public void setUp() {
        TestApplication context = (TestApplication) RuntimeEnvironment.getApplication();
        context.loader = profileLoader(context);
        DeviceCapabilities capabilities = new DeviceCapabilities() {
            @Override
            public boolean canReconnect() {
                return false;
            }

            @Override
            public MpLogin getCommunicationChannel() {
                return null;
            }

            @Override
            public ConverterInfo getProtocolHandler() {
                return null;
            }

            @Override
            public boolean isTagSupported() {
                return false;
            }
        };
        LicenseLookup licenses = new LicenseLookup() {
            @Override
            public boolean hasLicense(Configuration configuration) {
                return false;
            }

            @Override
            public FirmwareLicense findLicense(Configuration configuration) {
                return null;
            }
        };
        SessionProvider sessions = new SessionProvider(new PanasonicDevice(new MpCommandExecutor()), null,
                new NfcCachedDevice(new MpCommandExecutor()), null, null);
        MpCommandGenerator generator = new MpCommandGenerator(new PropertyEncoder(), new MpLoginProvider(licenses, capabilities), capabilities);
        MpBusConnector bus = new MpBusConnector(sessions, generator, capabilities);
        MpDeviceCommunicator communicator = new MpDeviceCommunicator(bus, generator,
                new MaintenanceRunner(new HeatingParameterAdjuster(bus, generator)), capabilities);
        MpTunnelDevice tunnelDevice = new MpTunnelDevice(bus, new ConfigurationFactory(context, context.loader), communicator);
        deviceCom = new DeviceComImpl(new IntentTagResolver(), AssistantEventLogEventHandler.EMPTY_HANDLER, sessions, tunnelDevice, capabilities);
        assertTrue(deviceCom.connectFromIntent(StandInTags.intentOf(device)));
    }

    private static DeviceProfileLoader profileLoader(Context context) {
        ProfileSettings settings = new ProfileSettings() {
            @Override
            public Uri getProfileFolderUri() {
                return null;
            }

            @Override
            public boolean isLegacyMode() {
                return false;
            }

            @Override
            public boolean isCacheEnabled() {
                return false;
            }
        };
        SafTools safTools = new SafTools(context);
        YAMLMapper yamlMapper = (YAMLMapper) new YAMLMapper().registerModule(new GuavaModule()).registerModule(new KotlinModule.Builder().build());
        ProfileValidationService validationService = new ProfileValidationService(new DeviceProfileValidator(),
                Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(), context,
                new BrokeredSlaveDescriptionFactoryImpl());
        return new DeviceProfileLoader(context, new UiProfileReader(yamlMapper), validationService,
                ProfileLoaderFactory.newInstance(new DeviceProfileFactory(new DataProfileAccessHelper())), settings,
                new ProfileUpdateTracker(context.getSharedPreferences("VALIDATED_PROFILES", Context.MODE_PRIVATE), "test", safTools, settings),
                IntegratedProfilesImpl.INSTANCE, safTools);
    }

    private Configuration read() {
        return deviceCom.readDeviceConfig(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.Companion.getDisabled());
    }

    @Test
    public void readsSerialNumberAndValuesIntoTheConfiguration() {
        Configuration configuration = read();

        assertEquals("PROFILE_DDV_04_610000.xml", configuration.getDeviceProfile().getName());
        assertEquals(new SerialNumber(device.getValue(4, 7)), configuration.getSerialNumber());
        assertEquals(0, new BigDecimal(420).compareTo((BigDecimal) configuration.getValueByName("Setpoint")));
        assertEquals(0, new BigDecimal(900).compareTo((BigDecimal) configuration.getValueByName("NominalAirflow")));
    }

    @Test
    public void writtenValueReachesTheDeviceMemoryWithValidCrc() {
        Configuration configuration = read();
        configuration.setValueByName("Setpoint", new BigDecimal(600), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);

        deviceCom.writeConfig(configuration, false, DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.Companion.getDisabled());

        assertArrayEquals(new byte[]{0x02, 0x58}, device.getValue(19, 2));
        assertEquals(1, device.getValue(27, 1)[0]);
        assertTrue(device.isCrcValid());
        assertEquals(0, new BigDecimal(600).compareTo((BigDecimal) read().getValueByName("Setpoint")));
    }

    @Test
    public void lockedTunnelGivesALockedConfigurationReadFromEeprom() {
        device.getMp().setTunnelLocked(true);
        Configuration configuration = read();

        assertEquals(LockState.LOCKED, configuration.getMetaData().getPowerState());
        assertEquals(new SerialNumber(device.getValue(4, 7)), configuration.getSerialNumber());
    }

    @Test
    public void unpoweredDeviceWithBrokenCrcAsksToPowerOn() {
        device.setPowered(false);
        device.corruptCrc();
        try {
            read();
            fail();
        } catch (Exception e) {
            // thrown undeclared by the Kotlin-style operation code
            assertEquals(ConnectionException.ConnectionRemedy.TURN_POWER_ON, ((ConnectionException) e).getRemedy());
        }
    }
}
