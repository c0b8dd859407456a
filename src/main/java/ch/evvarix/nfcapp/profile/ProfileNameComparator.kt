/*
 * Orders profile descriptors by device profile name in natural string order.
 */
package ch.evvarix.nfcapp.profile

class ProfileNameComparator : Comparator<ProfileDescriptor> {
    override fun compare(m1: ProfileDescriptor, m2: ProfileDescriptor): Int =
        compareValues(m1.deviceProfileName, m2.deviceProfileName)
}
