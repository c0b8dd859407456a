/*
 * Supplies a Severity value as the text for the default case and for each screen, section and
 * display parameter.
 */
package ch.evvarix.nfcapp.model.config;

import ch.evvarix.nfcapp.e.Severity;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.Section;

public interface LabelProvider {

    Severity getDefaultText();

    Severity getScreenText(Screen screen);

    Severity getSectionText(Section section);

    Severity getParameterText(DisplayParameter parameter);
}
