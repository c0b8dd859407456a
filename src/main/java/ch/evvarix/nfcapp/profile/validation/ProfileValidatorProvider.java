/*
 * Dagger-style factory that produces a ProfileValidationService by pulling its four dependencies
 * from injected providers. The providers are stored at construction and queried only when get()
 * runs, so each get() call fetches values from them at that moment and builds a new service.
 * newInstance performs the same construction for callers that already hold the dependencies.
 */
package ch.evvarix.nfcapp.profile.validation;

import android.content.Context;

import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileValidator;

import javax.inject.Provider;

public final class ProfileValidatorProvider implements dagger.internal.Factory<ProfileValidationService> {

    private final Provider<DeviceProfileValidator> profileProvider;

    private final Provider<javax.validation.ValidatorFactory> validatorFactoryProvider;

    private final Provider<Context> contextProvider;

    private final Provider<BrokeredSlaveDescriptionFactory> descriptionFactoryProvider;

    public ProfileValidatorProvider(Provider<DeviceProfileValidator> profileProvider,
                                    Provider<javax.validation.ValidatorFactory> validatorFactoryProvider,
                                    Provider<Context> contextProvider,
                                    Provider<BrokeredSlaveDescriptionFactory> descriptionFactoryProvider) {
        this.profileProvider = profileProvider;
        this.validatorFactoryProvider = validatorFactoryProvider;
        this.contextProvider = contextProvider;
        this.descriptionFactoryProvider = descriptionFactoryProvider;
    }

    /**
     * Static creation helper equivalent to the constructor, letting generated wiring build the
     * factory without calling new directly.
     */
    public static ProfileValidatorProvider create(Provider<DeviceProfileValidator> profileProvider,
                                                 Provider<javax.validation.ValidatorFactory> validatorFactoryProvider,
                                                 Provider<Context> contextProvider,
                                                 Provider<BrokeredSlaveDescriptionFactory> descriptionFactoryProvider) {
        return new ProfileValidatorProvider(profileProvider, validatorFactoryProvider, contextProvider, descriptionFactoryProvider);
    }

    public static ProfileValidationService newInstance(DeviceProfileValidator profile, javax.validation.ValidatorFactory validatorFactory, Context context, BrokeredSlaveDescriptionFactory descriptionFactory) {
        return new ProfileValidationService(profile, validatorFactory, context, descriptionFactory);
    }

    @Override
    public ProfileValidationService get() {
        // Dependencies are fetched in constructor parameter order; whether each provider hands
        // back a shared or a new object is decided by that provider, not here.
        return newInstance(profileProvider.get(), validatorFactoryProvider.get(), contextProvider.get(), descriptionFactoryProvider.get());
    }
}
