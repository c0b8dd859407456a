package ch.evvarix.nfcapp.devcom.impl;

import java.util.Arrays;

public final class FormattedArgumentException extends IllegalArgumentException {

    /**
     * The message is built with String.format, so a bad pattern throws from this constructor.
     */
    public FormattedArgumentException(String format, Object... args) {
        super(formatMessage(format, args));
    }

    private static String formatMessage(String format, Object[] args) {
        Object[] objArr = Arrays.copyOf(args, args.length);
        String format2 = String.format(format, Arrays.copyOf(objArr, objArr.length));
        return format2;
    }
}
