// Stand-in for the SDK's agent, the maker's analytics service, which can't be had here: it keeps what
// it is given in memory and, while its info log is on, logs it under tag "PGAgent". No network, no storage.
package com.personagraph.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PGAgent {
	private static final String TAG = "PGAgent";
	private static final Map<Integer, PGSensorState> sensorStates = new HashMap<Integer, PGSensorState>();
	private static String apiKey;
	private static boolean infoLog;

	private static void info(String msg) {
		if (infoLog) {
			Log.i(TAG, msg);
		}
	}

	public static void init(Application app, String key, PGSettings settings) {
		apiKey = key;
		sensorStates.clear();
		if ((settings.sensors & 2) != 0) {
			sensorStates.put(2, settings.appSensorState);
		}
		if ((settings.sensors & 4) != 0) {
			sensorStates.put(4, PGSensorState.SENSOR_STATE_ENABLED);
		}
		info("init :: key " + key + " :: sensors " + settings.sensors + " :: " + sensorStates);
	}

	public static String getAPIKey(Context context) {
		return apiKey;
	}

	public static String getSDKVersion(Context context) {
		return "stand-in 1.0";
	}

	public static PGSensorState sensorState(Context context, int sensor) {
		PGSensorState state = sensorStates.get(sensor);
		return state == null ? PGSensorState.SENSOR_STATE_NOT_AVAILABLE : state;
	}

	public static void sensor(int sensor, boolean enable) {
		if (sensorState(null, sensor) != PGSensorState.SENSOR_STATE_NOT_AVAILABLE) {
			sensorStates.put(sensor, enable ? PGSensorState.SENSOR_STATE_ENABLED : PGSensorState.SENSOR_STATE_DISABLED);
			info("sensor " + sensor + " :: " + sensorStates.get(sensor));
		}
	}

	public static void startSession(Context context) {
		info("startSession");
	}

	public static void endSession(Context context) {
		info("endSession");
	}

	public static void setInfoLogStatus(Context context, boolean status) {
		infoLog = status;
	}

	public static void shareFBToken(String token, ArrayList<String> permissions) {
		info("shareFBToken :: permissions " + permissions);
	}

	public static void logEvent(String event) {
		logEvent(event, new HashMap<String, String>(), false);
	}

	public static void logEvent(String event, Map<String, String> parameter) {
		logEvent(event, parameter, false);
	}

	public static void logEvent(String event, boolean timed) {
		logEvent(event, new HashMap<String, String>(), timed);
	}

	public static void logEvent(String event, Map<String, String> parameter, boolean timed) {
		info("logEvent :: " + event + " :: " + parameter + " :: timed " + timed);
	}
}
