/*
 * Converts a power state to the power-on or power-off drawable id and back. When parsing, only the
 * power-on id gives true; every other id gives false.
 */
package ch.evvarix.nfcapp.ui.parts;

import ch.ergon.android.util.binding.editor.Converter;

import de.trox.flowcheck.R;

public final class PowerIconMapping {

    private static class PowerStateMapper implements Converter<Boolean, Integer> {

        @Override
        public Boolean parse(Integer value) {
            return (value == R.drawable.ic_power_on);
        }

        @Override
        public Integer format(Boolean value) {
            return value ? R.drawable.ic_power_on : R.drawable.ic_power_off;
        }

    }

    public static final Converter<Boolean, Integer> POWER_ICON_MAPPING = new PowerStateMapper();

}
