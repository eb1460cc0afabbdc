// Stand-in for the SDK's sensor state, which can't be had here: only what PgCorePlugin uses.
package com.personagraph.api;

public enum PGSensorState {
	SENSOR_STATE_ENABLED, SENSOR_STATE_DISABLED, SENSOR_STATE_NOT_AVAILABLE
}
