/*
 * Answers whether a given UI section or display parameter is visible.
 */
package ch.evvarix.nfcapp.model.config;

import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.Section;

public interface ParameterVisibility {

    boolean isSectionVisible(Section section);

    boolean isParameterVisible(DisplayParameter parameter);
}
