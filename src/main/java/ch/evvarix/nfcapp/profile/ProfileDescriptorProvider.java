/*
 * Declares a source of profile descriptors along with an enabled-predicate, and adds static
 * helpers that derive lists from them. The helpers call getProfileDescriptors and isEnabled on the
 * given provider and build a new list on each call, keeping the provider's order. They never call
 * getEnabledProfileDescriptors, so in the helpers the predicate alone decides what counts as
 * enabled.
 */
package ch.evvarix.nfcapp.profile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Provides information about available {@link ProfileDescriptor}s.
 */
public interface ProfileDescriptorProvider {

    /**
     * @return A list of all profile descriptors that are available.
     */
    List<ProfileDescriptor> getProfileDescriptors();

    /**
     * @return A list of all enabled profile descriptors that are available.
     */
    List<ProfileDescriptor> getEnabledProfileDescriptors();

    /**
     * @return predicate telling whether a profile descriptor is enabled
     */
    Function1<ProfileDescriptor, Boolean> isEnabled();

    /**
     * Static helpers that work with any provider. Each call returns a fresh ArrayList that the
     * caller may modify.
     */
    final class ProfileDescriptorFilters {

        /**
         * Filters the descriptors with the provider's predicate, then maps the ones that pass to
         * their device profile names. For example, descriptors A, B and C with only B enabled give
         * a one-element list holding B's name. Duplicate names are kept.
         */
        public static List<String> getEnabledProfileNames(ProfileDescriptorProvider profileDescriptorProvider) {
            Iterable<ProfileDescriptor> descriptors = profileDescriptorProvider.getProfileDescriptors();
            Function1<ProfileDescriptor, Boolean> predicate = profileDescriptorProvider.isEnabled();
            ArrayList<ProfileDescriptor> filteredDescriptors = new ArrayList<>();
            for (ProfileDescriptor obj : descriptors) {
                // The predicate returns a boxed Boolean, and unboxing a null result throws.
                boolean sat = predicate.invoke(obj).booleanValue();
                if (sat) {
                    filteredDescriptors.add(obj);
                }
            }

            // Presizes the name list to the filtered count. collectionSizeOrDefault falls back to
            // 10 only for iterables that are not collections.
            ArrayList<String> names = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(filteredDescriptors, 10));
            Iterator itr = filteredDescriptors.iterator();
            while (itr.hasNext()) {
                names.add(((ProfileDescriptor) itr.next()).getDeviceProfileName());
            }
            return names;
        }

        /**
         * Maps every descriptor to its name, whether enabled or not, in the provider's order.
         */
        public static List<String> getProfileNames(ProfileDescriptorProvider profileDescriptorProvider) {
            Iterable<ProfileDescriptor> descriptors = profileDescriptorProvider.getProfileDescriptors();
            ArrayList<String> names = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(descriptors, 10));
            Iterator itr = descriptors.iterator();
            while (itr.hasNext()) {
                names.add(((ProfileDescriptor) itr.next()).getDeviceProfileName());
            }
            return names;
        }

        /**
         * Uses the same filtering as getEnabledProfileNames but returns the descriptors themselves
         * instead of their names.
         */
        public static List<ProfileDescriptor> getEnabledDescriptors(ProfileDescriptorProvider profileDescriptorProvider) {
            Iterable<ProfileDescriptor> descriptors = profileDescriptorProvider.getProfileDescriptors();
            Function1<ProfileDescriptor, Boolean> predicate = profileDescriptorProvider.isEnabled();
            ArrayList<ProfileDescriptor> filteredDescriptors = new ArrayList<>();
            for (ProfileDescriptor obj : descriptors) {
                boolean sat = predicate.invoke(obj).booleanValue();
                if (sat) {
                    filteredDescriptors.add(obj);
                }
            }

            return filteredDescriptors;
        }
    }
}
