// Stand-in for the SDK's settings, which can't be had here: only what PgCorePlugin uses.
package com.personagraph.api;

public class PGSettings {
	private static final PGSettings INSTANCE = new PGSettings();

	public PGSensorState appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
	// Bit flags: 2 the app sensor, 4 the facebook sensor
	public int sensors;

	public static PGSettings getInstance() {
		return INSTANCE;
	}
}
