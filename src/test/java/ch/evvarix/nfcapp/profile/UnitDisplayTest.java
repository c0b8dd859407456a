/*
 * Builds a configuration from the shipped 04_610000 XML and YAML profiles with every default set,
 * and reads values through a DisplayValueConverter whose unit choice comes from a mutable map of
 * preferred units per category. Changing the map between calls switches the shown unit without
 * rebuilding anything, and an edit made in the chosen unit comes back in the device unit. Two more
 * tests call the JavaScript executor and Unit.convert directly.
 */
package ch.evvarix.nfcapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationValues;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverter;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.JavascriptException;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** Profile values are shown in the unit chosen in the settings and converted back when edited. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class UnitDisplayTest {

    /**
     * Read on each conversion through preferred::get, so entries put after setUp take effect on
     * the next shown or updateDisplayValue call.
     */
    private final Map<Unit.UnitCategory, Unit> preferred = new EnumMap<>(Unit.UnitCategory.class);
    private UiProfile uiProfile;
    private ConfigurationImpl configuration;
    private DisplayValueConverter converter;

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/profiles", name)), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        Pair<DeviceProfile, UiProfile> profiles = ProfileHelpersKt.createProfiles(read("PROFILE_DDV_04_610000.xml"), read("PROFILE_DDV_04_610000.yaml"));
        uiProfile = profiles.getSecond();
        configuration = new ConfigurationImpl(profiles.getFirst());
        // The predicate accepts every property, so each one holds its profile default before any
        // test reads it.
        configuration.resetToDefaults(property -> true);
        preferred.put(Unit.UnitCategory.AIR_FLOW, Unit.M3_PER_HOUR);
        preferred.put(Unit.UnitCategory.TEMPERATURE, Unit.DEGREE_CELSIUS);
        // The collector's lambda returns an empty map for any input.
        converter = new DisplayValueConverter(new JavaScriptExecutor(), new UnitDisplayConverter(preferred::get),
                new PropertyValueCollector(c -> Collections.emptyMap()));
    }

    private Object shown(String parameter) {
        return converter.currentDisplayValue(uiProfile.getParameter(parameter), configuration);
    }

    @Test
    public void defaultsAreShownInTheChosenUnit() {
        assertEquals(new BigDecimal("500"), shown("Setpoint"));
        assertEquals(new BigDecimal("21.5"), shown("SupplyAirTemperature"));
        assertEquals(new BigDecimal("50"), shown("SetpointPercent"));

        preferred.put(Unit.UnitCategory.AIR_FLOW, Unit.LITERS_PER_SECOND);
        preferred.put(Unit.UnitCategory.TEMPERATURE, Unit.DEGREE_FAHRENHEIT);
        // 500 m³/h is 500 / 3.6 = 138.9 L/s, shown as 139; 21.5 °C is 21.5 × 1.8 + 32 = 70.7 °F.
        assertEquals(new BigDecimal("139"), shown("Setpoint"));
        assertEquals(new BigDecimal("70.7"), shown("SupplyAirTemperature"));
    }

    @Test
    public void anEditInTheChosenUnitIsStoredInTheDeviceUnit() {
        preferred.put(Unit.UnitCategory.AIR_FLOW, Unit.LITERS_PER_SECOND);
        // 100 L/s entered while litres per second are preferred is stored as 100 × 3.6 = 360 in
        // the device's m³/h.
        ConfigurationValues changes = converter.updateDisplayValue(uiProfile.getParameter("Setpoint"), new BigDecimal("100"), uiProfile, configuration);

        DeviceProperty setpoint = configuration.getDeviceProfile().getPropertyByName("Setpoint");
        assertEquals(new BigDecimal("360"), changes.getPropertyValues().get(setpoint));
    }

    @Test
    public void scriptsGiveTheDecimalTheyComputeAndAnEndlessOneHoldsUpNoOther() throws Exception {
        JavaScriptExecutor executor = new JavaScriptExecutor();
        // The script computes 145 / 100 and the result comes back as the BigDecimal 1.45.
        assertEquals(new BigDecimal("1.45"), executor.executeAs(Collections.singletonMap("x", 145L), new JavaScriptFunction("return x / 100;"), BigDecimal.class));

        // The endless loop has to end in a JavascriptException, and the same executor must still
        // run the next script afterwards, returning 6 / 2 = 3 as a Long.
        assertThrows(JavascriptException.class, () -> executor.executeAs(Collections.emptyMap(), new JavaScriptFunction("while (true) {}"), Long.class));
        assertEquals(Long.valueOf(3), executor.executeAs(Collections.singletonMap("x", 6L), new JavaScriptFunction("return x / 2;"), Long.class));
    }

    @Test
    public void conversionRoundsToTheInputPrecisionAndWorksBothWays() {
        // 20 × 1.8 + 32 = 68 and (68 − 32) / 1.8 = 20, both with two decimals; 500 / 3.6 =
        // 138.888… keeps one decimal; converting a unit to itself leaves 2.5 unchanged.
        assertEquals(new BigDecimal("68.00"), Unit.convert(new BigDecimal("20"), Unit.DEGREE_CELSIUS, Unit.DEGREE_FAHRENHEIT));
        assertEquals(new BigDecimal("20.00"), Unit.convert(new BigDecimal("68"), Unit.DEGREE_FAHRENHEIT, Unit.DEGREE_CELSIUS));
        assertEquals(new BigDecimal("138.9"), Unit.convert(new BigDecimal("500"), Unit.M3_PER_HOUR, Unit.LITERS_PER_SECOND));
        assertEquals(new BigDecimal("2.5"), Unit.convert(new BigDecimal("2.5"), Unit.BAR, Unit.BAR));
    }
}
