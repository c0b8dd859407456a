package de.trox.flowcheck;

/** The build's constants, as the Android build would generate them for this flavour. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "de.trox.flowcheck";
    public static final String FLAVOR = "evvarixAssistant";
}
