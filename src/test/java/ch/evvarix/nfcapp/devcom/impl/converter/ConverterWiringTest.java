package ch.evvarix.nfcapp.devcom.impl.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverter;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverterRadio;

import ch.ergon.android.util.saf.SafTools;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.ConnectionListener;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.c.maintenance.HeatingParameterAdjuster;
import ch.evvarix.nfcapp.c.maintenance.MaintenanceRunner;
import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;
import ch.evvarix.nfcapp.devcom.impl.IntentTagResolver;
import ch.evvarix.nfcapp.devcom.impl.MpBusConnector;
import ch.evvarix.nfcapp.devcom.impl.MpCommandGenerator;
import ch.evvarix.nfcapp.devcom.impl.MpDeviceCommunicator;
import ch.evvarix.nfcapp.devcom.impl.MpLogin;
import ch.evvarix.nfcapp.devcom.impl.MpLoginProvider;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelDevice;
import ch.evvarix.nfcapp.devcom.impl.PropertyEncoder;
import ch.evvarix.nfcapp.devcom.impl.SessionProvider;
import ch.evvarix.nfcapp.di.ConfigReceiver;
import ch.evvarix.nfcapp.di.ConfigReceiverProvider;
import ch.evvarix.nfcapp.e.FirmwareLicense;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl_MembersInjector;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.raw.DataBlockFactory;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.validation.Validation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.device.NtagFieldDevice;

/**
 * The app's converter connection against the stand-in converter: the settings screen's jobs
 * (discover, connect, rename, low battery), the scan screen's read and write of a device placed on
 * the converter, and the converter update from the app's images.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = ConverterWiringTest.TestApplication.class)
public class ConverterWiringTest {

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

    private final List<String> states = new ArrayList<>();

    private final StateVisitor visitor = new StateVisitor() {
        @Override
        public void start2() {
            states.add("started");
        }

        @Override
        public void pause() {
            states.add("stopped");
        }

        @Override
        public void resume() {
            states.add("disconnected");
        }

        @Override
        public void stop() {
            states.add("low battery");
        }
    };

    private BluetoothConverterConnection connect(StandInConverter converter, DeviceComImpl deviceCom) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothConverterConnection connection = new BluetoothConverterConnection(deviceCom, BLECentralControllerImpl.getInstance(),
                BluetoothAdapter.getDefaultAdapter(), new ConverterFirmwareUpdater(app.getResources()), new Handler(Looper.getMainLooper()));
        connection.setConnectionListener(visitor, false);
        connection.attachToActivity(Robolectric.buildActivity(Activity.class).setup().get());
        connection.connectToConverter(new ConverterInfo(converter.getDevice().getAddress(), converter.getName()));
        return connection;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void converterIsListedConnectedRenamedAndWarnsOfLowBattery() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:50", "ZIPBN 0050", 70, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(RuntimeEnvironment.getApplication(), converter);
        List<ConverterInfo> found = new ArrayList<>();
        BluetoothConverterConnection connection = connect(converter, null);
        connection.startDiscovery(found::addAll);
        radio.advertise();
        idle();

        ConverterInfo listed = found.get(found.size() - 1);
        assertEquals("ZIPBN 0050", listed.getName());
        assertEquals(70, listed.getBatteryLevel2());
        assertTrue(connection.isConnectedTo(listed));
        assertEquals("started", states.get(0));

        radio.call(() -> {
            listed.setName("Office");
            return null;
        });
        assertEquals("ZIPBN Office", converter.getName());

        converter.setBattery(15, false);
        idle();
        assertEquals("low battery", states.get(states.size() - 1));
    }

    @Test
    public void deviceOnConverterIsReadAndWrittenBack() throws Exception {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
        StandInConverter converter = new StandInConverter("00:11:22:33:44:51", "ZIPBN 0051", 70, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(app, converter);
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        DeviceComImpl deviceCom = deviceCom(app);
        AtomicBoolean tagConnected = new AtomicBoolean();
        deviceCom.addConnectionListener(new ConnectionListener() {
            @Override
            public void onDidReconnect(DeviceConnectionHolder holder) {
            }

            @Override
            public void onNewConnection(DeviceConnectionHolder holder) {
            }

            @Override
            public void onTryingToReconnect(DeviceConnectionHolder holder) {
                tagConnected.set(true);
            }
        });
        BluetoothConverterConnection connection = connect(converter, deviceCom);
        radio.advertise();
        idle();
        converter.placeTag(new StandInConverter.FieldDevice() {
            @Override
            public char getTagType() {
                return 'N';
            }

            @Override
            public byte[] getUid() {
                return device.getUid();
            }

            @Override
            public byte[] transceive(byte[] command) {
                return device.transceive(command);
            }
        });
        connection.enableNfc();
        radio.await(tagConnected::get);

        Configuration configuration = radio.call(() -> deviceCom.readDeviceConfig(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.Companion.getDisabled()));
        assertEquals(0, new BigDecimal(420).compareTo((BigDecimal) configuration.getValueByName("Setpoint")));

        configuration.setValueByName("Setpoint", new BigDecimal(600), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        radio.call(() -> {
            deviceCom.writeConfig(configuration, false, DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.Companion.getDisabled());
            return null;
        });
        assertEquals(0x0258, (device.getValue(19, 2)[0] & 0xFF) << 8 | device.getValue(19, 2)[1] & 0xFF);
        assertTrue(device.isCrcValid());
    }

    @Test
    public void outdatedConverterIsUpdatedFromTheAppImages() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:52", "ZIPBN 0052", 70, "1.1.5", "2.1.1.0,0.9.0");
        StandInConverterRadio radio = new StandInConverterRadio(RuntimeEnvironment.getApplication(), converter);
        BluetoothConverterConnection connection = connect(converter, null);
        radio.advertise();
        idle();

        assertTrue(connection.supportsNfc());
        assertTrue(radio.call(connection::disableNfcIfPossible));
        assertEquals(StandInConverter.CURRENT_BLE, converter.getBleVersion());
        assertEquals(StandInConverter.CURRENT_FIRMWARE, converter.getFirmwareVersion());
    }

    /**
     * The device communication as the device module wires it, with the BLE session for converter
     * tags.
     */
    private static DeviceComImpl deviceCom(TestApplication app) {
        app.loader = profileLoader(app);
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
        SessionProvider sessions = new SessionProvider(null, null, null, new BleNfcDevice(new TlvResponseParser()), null);
        MpCommandGenerator generator = new MpCommandGenerator(new PropertyEncoder(), new MpLoginProvider(licenses, capabilities), capabilities);
        MpBusConnector bus = new MpBusConnector(sessions, generator, capabilities);
        MpDeviceCommunicator communicator = new MpDeviceCommunicator(bus, generator,
                new MaintenanceRunner(new HeatingParameterAdjuster(bus, generator)), capabilities);
        MpTunnelDevice tunnelDevice = new MpTunnelDevice(bus, new ConfigurationFactory(app, app.loader), communicator);
        return new DeviceComImpl(new IntentTagResolver(), AssistantEventLogEventHandler.EMPTY_HANDLER, sessions, tunnelDevice, capabilities);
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
}
