/*
 * Supplies a DeviceProfileValidator by calling the no-argument
 * AppModule.provideDeviceProfileValidator through a static helper. The factory keeps only the
 * module and no result, so each get() reaches the module again.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.DeviceProfileValidator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds DeviceProfileValidator from AppModule alone, with no other dependency.
 */
public final class DeviceProfileValidatorFactory implements Factory<DeviceProfileValidator> {
    private final AppModule module;

    public DeviceProfileValidatorFactory(AppModule module) {
        this.module = module;
    }

    public static DeviceProfileValidatorFactory create(AppModule module) {
        return new DeviceProfileValidatorFactory(module);
    }

    /**
     * Static, so a caller that holds an AppModule can skip the factory; get() reaches the module
     * only through here.
     */
    public static DeviceProfileValidator provideProfile(AppModule module) {
        // Throws NullPointerException if the module hands back null.
        return Preconditions.checkNotNull(module.provideDeviceProfileValidator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeviceProfileValidator get() {
        return provideProfile(module);
    }
}
