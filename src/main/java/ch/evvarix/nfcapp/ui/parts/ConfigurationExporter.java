/*
 * Builds a plain-text export of a device configuration, and a matching subject line. The export
 * starts with a header of installation location, serial number, device type and timestamp. Then
 * every screen except DEVICE_VALUES gets a bracketed title and, for each visible section, a title
 * line and one "label: value unit" line per parameter. Every method reads deviceConfiguration, so
 * setDeviceConfiguration must be called before export or getSubject. Formatters return null for
 * things that should not appear, and the skipNulls joiner drops them.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.content.Context;
import android.content.res.Resources;

import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.model.ui.TranslatedString;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;

import de.trox.flowcheck.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ConfigurationExporter {

    /**
     * This is the platform line separator, which is also what %n produces in the String.format
     * calls, so all line breaks in the output match.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * skipNulls makes null section titles and untitled parameters disappear instead of printing
     * "null".
     */
    private static final Joiner NEWLINE_JOINER = Joiner.on(LINE_SEPARATOR).skipNulls();

    private final DisplayParameterTranslator labelProvider;

    private final Context context;

    /**
     * Set by setDeviceConfiguration and read on every export path; it holds both the UI profile
     * that drives the layout and the values.
     */
    private UiConfiguration deviceConfiguration;

    public ConfigurationExporter(Context context, DisplayParameterTranslator labelProvider) {
        this.context = context;
        this.labelProvider = labelProvider;
    }

    /**
     * Formats the configuration's metadata timestamp as a short date plus a short time, in the
     * locale of the current resources.
     */
    private String formatDateTime() {
        Date date = deviceConfiguration.getOriginalConfiguration().getMetaData().getTimestamp();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, context.getResources().getConfiguration().locale);
        return df.format(date);
    }

    /**
     * Returns null for a parameter with no title or an empty translated title, so the joiner skips
     * it. Translated values are resolved through the resources. For example, label "Flow", value
     * 12 and unit "l/min" give "Flow: 12 l/min".
     */
    private final Function<DisplayParameter, String> parameterFormatter = new Function<DisplayParameter, String>() {
        @Override
        public String apply(DisplayParameter input) {
            Resources resources = context.getResources();

            TranslatedString displayTitle = input.getDisplayTitle();
            if (displayTitle == null) {
                return null;
            }

            String label = displayTitle.getTranslation(resources);
            if (Strings.isNullOrEmpty(label)) {
                return null;
            }
            Object value = deviceConfiguration.getParameterValue(input);
            if (value instanceof TranslatedString) {
                value = ((TranslatedString) value).getTranslation(resources);
            }
            // When the translator has no unit, EMPTY_STRING is used instead, so getTranslation is
            // never called on null.
            TranslatedString displayUnit = MoreObjects.firstNonNull(labelProvider.translate(input), TranslatedString.EMPTY_STRING);
            String unit = displayUnit.getTranslation(resources);

            // A missing value prints as "-" and its unit is left out, leaving a trailing space, as
            // in "Flow: - ".
            return String.format("%s: %s %s", label, MoreObjects.firstNonNull(value, "-"), value == null || unit == null ? "" : unit);
        }
    };

    private Object getDeviceType() {
        return getParameterValue("DeviceType");
    }

    /**
     * Looks the parameter up by name in the UI profile. If the profile has no such parameter, the
     * result is "-"; otherwise the value is returned as stored.
     */
    private Object getParameterValue(String parameterName) {
        DisplayParameter param = deviceConfiguration.getUiProfile().getParameter(parameterName);
        Object param_val;
        if (param != null) {
            param_val = deviceConfiguration.getParameterValue(param);
        } else {
            param_val = "-";
        }
        return param_val;
    }

    /**
     * Four header lines followed by a blank line, which separates the header from the first screen
     * title.
     */
    private String buildHeader() {
        return String.format("%s%n%s%n%s%n%s%n%n",
                getParameterValue("SetDeviceInstallationLocation"),
                getParameterValue("DeviceMpSerialNumber"),
                getDeviceType(),
                formatDateTime());
    }

    /**
     * A section without a title yields null, which the joiner drops. Every section except the one
     * at list index 0 gets a leading line separator, as in "\n--Inputs--". The index counts hidden
     * sections too.
     */
    private String buildSectionTitle(int sectionIndex, Section section) {
        if (section.getTitle() == null) {
            return null;
        }

        String separator = sectionIndex > 0 ? LINE_SEPARATOR : "";
        return String.format("%s--%s--", separator, section.getTitle().getTranslation(context.getResources()));
    }

    /**
     * Each visible section emits its title, its parameter lines and a trailing empty string, which
     * the joiner turns into a final line break. If every parameter is skipped, the lines are "",
     * and this leaves an empty line under the title.
     */
    private String exportScreen(Screen screen) {
        StringBuilder sb = new StringBuilder();

        List<Section> sections = screen.getSections();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            // Hidden sections are skipped, but i still advances, which affects the separator
            // choice in buildSectionTitle.
            if (!deviceConfiguration.getVisibility().isSectionVisible(section)) {
                continue;
            }

            String sectionTitle = buildSectionTitle(i, section);
            String lines = FluentIterable.from(section.getParameters()).transform(parameterFormatter).join(NEWLINE_JOINER);
            sb.append(NEWLINE_JOINER.join(sectionTitle, lines, ""));
        }
        return sb.toString();
    }

    /**
     * The device type fills the subject resource string, and the timestamp follows in brackets.
     */
    public String getSubject() {
        Object deviceType = getDeviceType();
        return String.format("%s [%s]", context.getString(R.string.configuration_export_subject, deviceType), formatDateTime());
    }

    public String export() {
        StringBuilder sb = new StringBuilder(buildHeader());
        for (Screen screen : deviceConfiguration.getUiProfile().getScreens()) {
            // Screens with the DEVICE_VALUES layout are left out of the export.
            if (screen.getLayout() == Screen.ScreenLayout.DEVICE_VALUES) {
                continue;  // skip screen
            }

            // The screen title comes from its layout's string resource, and a line separator is
            // appended after the screen's sections.
            sb.append(String.format("[%s]%n", context.getString(screen.getLayout().getTitleStringId())));
            sb.append(exportScreen(screen));
            sb.append(LINE_SEPARATOR);
        }
        return sb.toString();
    }

    public void setDeviceConfiguration(UiConfiguration deviceConfiguration) {
        this.deviceConfiguration = deviceConfiguration;
    }
}
