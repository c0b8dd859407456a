package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType;

/**
 * Case tables of DisplayValueConverter's switches, indexed by DisplayType.ordinal(); 0 means no case.
 */
final class DisplayParameterSwitchMap {

    /** NUMBER 1, STRING 2, TEXT 3, ENUM 4. */
    static final int[] displayValueCheckSwitchMap = table(DisplayType.NUMBER, DisplayType.STRING, DisplayType.TEXT, DisplayType.ENUM);

    /** NUMBER 1, STRING 2, TEXT 3, ENUM 4. */
    static final int[] displayValueSwitchMap = table(DisplayType.NUMBER, DisplayType.STRING, DisplayType.TEXT, DisplayType.ENUM);

    /** STRING, TEXT, ENUM 1 to 3 (script returns a String), NUMBER 4 (BigDecimal). */
    static final int[] displayTypeSwitchMap = table(DisplayType.STRING, DisplayType.TEXT, DisplayType.ENUM, DisplayType.NUMBER);

    /** NUMBER 1, STRING 2, TEXT 3, ENUM 4. */
    static final int[] deviceValueSwitchMap = table(DisplayType.NUMBER, DisplayType.STRING, DisplayType.TEXT, DisplayType.ENUM);

    private DisplayParameterSwitchMap() {
    }

    private static int[] table(DisplayType... cases) {
        int[] table = new int[DisplayType.values().length];
        for (int i = 0; i < cases.length; i++) {
            table[cases[i].ordinal()] = i + 1;
        }
        return table;
    }
}
