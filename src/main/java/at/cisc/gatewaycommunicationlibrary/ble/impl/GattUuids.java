/*
 * Holds the GATT UUIDs the library uses and groups characteristic UUIDs under their service UUIDs
 * with readable names, built once in the static initializer. Three services map to their
 * characteristics in allServices. The OTA service map is also placed in otaServices, so both
 * tables share one inner map. findServiceUuid searches these groups to find which service owns a
 * characteristic.
 */
package at.cisc.gatewaycommunicationlibrary.ble.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GattUuids {

    /**
     * Maps each service UUID to a map of characteristic UUID to name. getAllServices returns this
     * same mutable map, so a change made by a caller affects every later lookup.
     */
    private static HashMap<UUID, HashMap<UUID, String>> allServices = new HashMap<UUID, HashMap<UUID, String>>();
    private static HashMap<UUID, HashMap<UUID, String>> otaServices = new HashMap<UUID, HashMap<UUID, String>>();

    //CCCD is same for all Bluetooth LE services
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID dataExchangeUuid = UUID.fromString("55859853-7743-401f-bd5c-53b0294862a6");
    public static final UUID notifyMasterUuid = UUID.fromString("fc77b47c-662f-46b4-9169-2298085faa4f");

    public static final UUID batteryLevelUuid = UUID.fromString("ba90741d-a3e9-4a63-b48b-70abaccd2d11");
    public static final UUID macAddressUuid = UUID.fromString("7b2101bb-7440-4761-815d-b04ed62bcce7");

    public static final UUID gwIdentifierUuid = UUID.fromString("034ad374-c4fb-47bb-8188-9c6621ea2289");
    public static final UUID nfcTagTypeUuid = UUID.fromString("a43f9f2c-a26f-4c64-88cf-2b1e90006844");

    public static final UUID generalMetadataUuid = UUID.fromString("27457f33-532e-48e9-9bc8-9aa130883d47");
    public static final UUID versionNumberUuid = UUID.fromString("53a57251-8c50-4ea8-88d8-412ecc75d1e7");
    public static final UUID bleVersionNumberUuid = UUID.fromString("a408d308-b92b-4f90-b634-71b3067cea19");


    public static final UUID otaServiceUuid = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    public static final UUID otaControlUuid = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    public static final UUID otaDataUuid = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");

    /**
     * Reused as a builder: each service group starts with a fresh map assigned here, so the groups
     * share no entries. After the static block the field points at the OTA map.
     */
    private static HashMap<UUID, String> characteristicNames = new HashMap<UUID, String>();


    static {

        characteristicNames.put(dataExchangeUuid, "DATA_EXCHANGE_CHARACTERISTIC_UUID");
        characteristicNames.put(notifyMasterUuid, "NOTIY_MASTER_CHARACTERISTIC_UUID");
        allServices.put(UUID.fromString("6e65df85-2e4f-4d72-adf5-d41d46eedf88"), characteristicNames);

        characteristicNames = new HashMap<UUID, String>();
        characteristicNames.put(batteryLevelUuid, "BATTERY_LEVEL_CHARACTERISTIC_UUID");
        characteristicNames.put(macAddressUuid, "MAC_ADDRESS_CHARACTERISTIC_UUID");
        characteristicNames.put(gwIdentifierUuid, "GW_IDENTIFIER_CHARACTERISTIC_UUID");
        characteristicNames.put(nfcTagTypeUuid, "NFC_TAG_TYPE_CHARACTERISTIC_UUID");
        characteristicNames.put(generalMetadataUuid, "GENERAL_METADATA_CHARACTERISTIC_UUID");
        characteristicNames.put(versionNumberUuid, "VERSION_NUMBER_CHARACTERISTIC_UUID");
        characteristicNames.put(bleVersionNumberUuid, "BLE_VERSION_NUMBER_CHARACTERISTIC_UUID");
        allServices.put(UUID.fromString("39fc3581-cf94-4613-8096-f0c1495727ca"), characteristicNames);

        characteristicNames = new HashMap<UUID, String>();
        characteristicNames.put(otaControlUuid, "OTA_CONTROL_CHARACTERISTIC_UUID");
        characteristicNames.put(otaDataUuid, "OTA_DATA_CHARACTERISTIC_UUID");
        allServices.put(otaServiceUuid,  characteristicNames);
        // The same map object goes into both tables, so an OTA entry changed through one table is
        // also seen through the other.
        otaServices.put(otaServiceUuid,  characteristicNames);
    }

    /** Returns the map of the OTA services to their characteristic names.  */
    public static HashMap<UUID, HashMap<UUID, String>> getOtaServices() {
        return otaServices;
    }

    /**
     * Returns the first service whose characteristic map contains the given UUID, or null if none
     * does. Each characteristic sits in only one group, so HashMap iteration order does not change
     * the result. Service UUIDs and the CCCD UUID are in no inner map, so they yield null.
     */
    public static UUID findServiceUuid(UUID uuid) {
        for (Map.Entry<UUID, HashMap<UUID, String>> entry : allServices.entrySet()) {
            if(entry.getValue().get(uuid) != null) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Returns the full {@link #allServices reference of the available services}.  */
    public static  HashMap<UUID, HashMap<UUID, String>> getAllServices() {
        return allServices;
    }
}
