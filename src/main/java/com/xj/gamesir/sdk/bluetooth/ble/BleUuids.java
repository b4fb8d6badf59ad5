/*
 * Keeps a static table from Bluetooth UUID strings to readable names and answers lookups through
 * describeUuid, which falls back to a name the caller supplies. The static initializer fills the
 * table once. Several public constants share one string, so they point at the same table entry.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import java.util.HashMap;

public class BleUuids {
	// Known UUIDs mapped to readable names
	private static HashMap<String, String> uuidNames = new HashMap<String, String>();

	public static String heartRateMeasurementUuid = "0000FFF4-0000-1000-8000-00805f9b34fb";
	public static String controlCharUuid = "00008002-0000-1000-8000-00805f9b34fb"; // 00008002
	public static String clientConfigDescriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
	public static String gamesirServicesUuid = "00008650-0000-1000-8000-00805f9b34fb";
	public static String gamesirUnknownUuid = "00008655-0000-1000-8000-00805f9b34fb";
	public static String handleDataUuid = "00008651-0000-1000-8000-00805f9b34fb"; // 00008651
	/**
	 * Same string as handleDataUuid, so the put for controlCmdUuid replaces the earlier name, and
	 * a lookup of that UUID returns "Gamesir_BLE Control CMD".
	 */
	public static String controlCmdUuid = "00008651-0000-1000-8000-00805f9b34fb"; // 00008651
	public static String encodedHandleDataUuid = "00008655-0000-1000-8000-00805f9b34fb";
	/**
	 * gamesirUnknownUuid, encodedHandleDataUuid and encodedControlCmdUuid hold one string, so all
	 * three fill a single table entry.
	 */
	public static String encodedControlCmdUuid = "00008655-0000-1000-8000-00805f9b34fb";
	public static String deviceInfoUuid = "0000865f-0000-1000-8000-00805f9b34fb";

	static {
		// Runs once, when the class loads, and stores the field values as they are at that moment;
		// assigning a public field later does not change the table.
		uuidNames.put("00001800-0000-1000-8000-00805f9b34fb",
				"Generic Access Profile");
		uuidNames.put("00001801-0000-1000-8000-00805f9b34fb",
				"Generic Attribute Profile");
		uuidNames.put("0000180d-0000-1000-8000-00805f9b34fb",
				"Heart Rate Service");
		uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb",
				"Device Information Service");
		uuidNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
		uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb",
				"Manufacturer Name String");

		uuidNames.put(gamesirServicesUuid, "Gamesir_BLE Services");
		uuidNames.put(gamesirUnknownUuid, "Gamesir_BLE Unkown");
		uuidNames.put(handleDataUuid, "Gamesir_BLE Handle Data");
		uuidNames.put(controlCmdUuid, "Gamesir_BLE Control CMD");
		uuidNames.put(encodedHandleDataUuid, "Gamesir_BLE encode Handle Data");
		// This is the last put for the shared 8655 string, so that UUID reads "Gamesir_BLE encode
		// Control CMD".
		uuidNames.put(encodedControlCmdUuid, "Gamesir_BLE encode Control CMD");
		uuidNames.put(deviceInfoUuid, "Gamesir_BLE Device Info");
	}

	/**
	 * Return readable string representation of a UUID.
	 * 
	 * @param uuid
	 *            UUID to look up.
	 * @param defaultName
	 *            name returned when the UUID is not known.
	 * @return readable name of the UUID if known, defaultName otherwise.
	 */
	public static String describeUuid(String uuid, String defaultName) {
		// Exact, case-sensitive string match. The keys are stored as written, with upper-case FFF4
		// in one and lower-case hex elsewhere, so a UUID in different case gets defaultName.
		String name = uuidNames.get(uuid);
		if (name != null) {
			return name;
		} else {
			return defaultName;
		}
	}
}
