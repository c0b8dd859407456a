package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

/**
 * A Factory for creating a {@code BrokeredSlaveDescription} for a given {@code DeviceProfile}
 *
 */
@Keep
interface BrokeredSlaveDescriptionFactory {
    /**
     * Factory Method that creates the corresponding {@code BrokeredSlaveDescription} for the given {@code DeviceProfile}.
     *
     * It may return zero, one ore multiple instances.
     *
     * @param deviceProfile the {@code DeviceProfile} to create a list of {@code BrokeredSlaveDescription} for
     */
    fun getBrokeredSlaveDescriptions(deviceProfile: DeviceProfile): List<BrokeredSlaveDescription>

    /**
     * Throws InvalidProfileException when the profile yields no description of this slave type, or
     * more than one.
     */
    @Throws(InvalidProfileException::class)
    fun getExactlyOneBrokeredSlaveForType(deviceProfile: DeviceProfile, slaveType: BrokeredSlaveDescriptionFactoryImpl.SlaveType): BrokeredSlaveDescription
}
