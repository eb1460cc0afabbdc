/*
 * Bridges JavaScript calls from a Cordova web view to the static PGAgent SDK. execute turns an
 * action name into one handler call. Each handler that takes arguments reads them from an object
 * in the first element of the JSON array, calls PGAgent, and may answer through the callback.
 * initialize captures the context and Application the handlers later pass to PGAgent, and
 * enableLog, changed only by setInfoLogStatus, gates debug logging in every handler. Sensors are
 * identified by flag values 2 (app) and 4 (facebook), and sensor states are exchanged with
 * JavaScript as 1, 0 and -1.
 */
package com.pg.cordova.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.personagraph.api.PGAgent;
import com.personagraph.api.PGSensorState;
import com.personagraph.api.PGSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PgCorePlugin extends CordovaPlugin {
	
	public static final String TAG = "PGCORE";
	/**
	 * Application context taken in initialize and passed to PGAgent's session, log-status,
	 * version, key and sensor-state calls.
	 */
	Context context;
	Application app;
	/**
	 * Debug-log switch read by all handlers; false after initialize until a setInfoLogStatus call
	 * sets it.
	 */
	boolean enableLog;
	
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		
		// Both values come from the hosting activity, which Cordova provides through initialize
		// before any execute call reaches a handler.
		context = cordova.getActivity().getApplicationContext();
		app = cordova.getActivity().getApplication();
		enableLog = false;
	}
	
	/*
	 * We override this method to integrate provided methods of SDK to JavaScript
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		// Any exception from a handler, such as a JSONException for a missing key, is returned to
		// JavaScript as an error carrying its message, and the action counts as failed.
		try {
			
			// For Initializing PG SDK
			if ("init".equals(action)) {
				init(args, callbackContext);
			} 
			
			// For getting Version of SDK
			else if ("getSDKVersion".equals(action)) {
				getSDKVersion(callbackContext);
			} 
			
			// For getting PG API Key
			else if ("getAPIKey".equals(action)) {
				getAPIKey(callbackContext);
			} 
			
			// For starting a session
			else if ("startSession".equals(action)) {
				startSession(callbackContext);
			} 
			
			// For ending a session
			else if ("endSession".equals(action)) {
				endSession(callbackContext);
			}

			// For enabling/disabling sensor
			else if ("sensor".equals(action)) {
				sensor(callbackContext, args);
			}

			// For getting sensor state whether enabled, disabled or not available
			else if ("sensorState".equals(action)) {
				sensorState(callbackContext, args);
			}

			// For setting info log enable/disable
			else if ("setInfoLogStatus".equals(action)) {
				setInfoLogStatus(args);
			}

			// For sharing facebook token
			else if ("shareFBToken".equals(action)) {
				shareFBToken(args);
			}

			// For logging event
			else if ("logEvent".equals(action)) {
				logEvent(args);
			} 
			
			// Any other action is not handled: Cordova answers it as an invalid action
			else {
				return false;
			}
			
			// Returning true only tells Cordova the action was recognised; the session,
			// log-status, token and event handlers send no result through the callback.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
			return false;
		}

	}
	
	/*
	 * For initializing PGAgent
	 */
	public void init(JSONArray params, CallbackContext callbackContext) throws JSONException {
		
		// args[0] must be an object with android_app_key, app_sensor_state and sensors; a missing
		// key throws here, before any setting is changed.
		JSONObject initParamsObj = params.getJSONObject(0);
		String apiKey = initParamsObj.getString("android_app_key");
		int appSensorState = initParamsObj.getInt("app_sensor_state");
		JSONArray sensors = initParamsObj.getJSONArray("sensors");
		
		if (enableLog) {
			Log.d(TAG, "Init :: params ::" + params.toString());
		}
		
		PGSettings pgSettings = PGSettings.getInstance();
		// Maps the JavaScript number to an SDK state: 1 enabled, 0 disabled, -1 not available; any
		// other value only logs an error and keeps whatever state the shared settings instance
		// already held.
		if (appSensorState == 1) {
			pgSettings.appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
		} else if (appSensorState == 0) {
			pgSettings.appSensorState = PGSensorState.SENSOR_STATE_DISABLED;
		} else if (appSensorState == -1) {
			pgSettings.appSensorState = PGSensorState.SENSOR_STATE_NOT_AVAILABLE;
		} else {
			Log.e(TAG, "Invalid sensor state");
		}
		
		// Sensor flags: 2 = app sensor, 4 = facebook sensor
		for (int i = 0; i < sensors.length(); i++) {
			// Flags are ORed onto the current value of the shared settings, so ["app","facebook"]
			// gives 2|4 = 6. "none" resets the flags to 0 and ends the loop, dropping earlier
			// entries and ignoring later ones; unknown names are skipped.
			if (sensors.getString(i).equals("app")) {
				pgSettings.sensors |= 2;
				continue;
			}
			
			if (sensors.getString(i).equals("facebook")) {
				pgSettings.sensors |= 4;
				continue;
			}
			
			if (sensors.getString(i).equals("none")) {
				pgSettings.sensors = 0;
				break;
			}
		}

		PGAgent.init(app, apiKey, pgSettings);
		callbackContext.success("success");
	}
	

	/*
	 * For starting a session
	 */
	public void startSession(CallbackContext callbackContext) {
		PGAgent.startSession(context);
		if(enableLog) {
			Log.d(TAG, "startSession");
		}
	}
	
	/*
	 * For ending session
	 */
	public void endSession(CallbackContext callbackContext) {
		PGAgent.endSession(context);
		if(enableLog) {
			Log.d(TAG, "endSession");
		}

	}

	/*
	 * For setting enable/disable info logging default is false
	 */
	public void setInfoLogStatus(JSONArray params) throws JSONException {
		JSONObject logParams = params.getJSONObject(0);
		boolean infoLogStatus = logParams.getBoolean("info_log_status");
		// The field is updated before the log check below, so turning logging on logs this call
		// and turning it off suppresses it.
		enableLog = infoLogStatus;
		PGAgent.setInfoLogStatus(context, infoLogStatus);
		if(enableLog) {
			Log.d(TAG, "setInfoLogStatus :: " + params.toString());
		}
	}
	
	/*
	 * For getting sdk version
	 */
	public void getSDKVersion(CallbackContext callbackContext) {
		// The version string is returned to JavaScript as the success result.
		String sdkVersion = PGAgent.getSDKVersion(context);
		if(enableLog) {
			Log.d(TAG, "getSDKVersion :: " + sdkVersion);
		}
		callbackContext.success(sdkVersion);
	}

	/*
	 * For getting API Key 
	 */
	public void getAPIKey(CallbackContext callbackContext) {
		String apiKey = PGAgent.getAPIKey(context);
		if(enableLog) {
			Log.d(TAG, "getAPIKey :: " + apiKey);
		}
		callbackContext.success(apiKey);
	}

	/*
	 * For getting sensor state whether it is disabled, enabled or not available
	 */
	public void sensorState(CallbackContext callbackContext, JSONArray params) throws JSONException {
		// Starts as not available, so a sensor name other than app or facebook is reported as -1
		// without asking the SDK.
		PGSensorState sensorState = PGSensorState.SENSOR_STATE_NOT_AVAILABLE;
		
		JSONObject sensorParams = params.getJSONObject(0);
		String sensorName = sensorParams.getString("sensor_name");
		if(enableLog) {
			Log.d(TAG, "sensorState :: " + params.toString());
		}

		if (sensorName.equals("app"))
			sensorState = PGAgent.sensorState(context, 2);
		if (sensorName.equals("facebook")) {
			sensorState = PGAgent.sensorState(context, 4);
		}
			
		// Converts the SDK state back to the same numbers init accepts; any state other than not
		// available or enabled is reported as 0.
		if(sensorState == PGSensorState.SENSOR_STATE_NOT_AVAILABLE) {
			if(enableLog)
				Log.d(TAG, "sensorState :: sensor state not available");
			callbackContext.success(-1);
		} else if(sensorState == PGSensorState.SENSOR_STATE_ENABLED) {
			if(enableLog)
				Log.d(TAG, "sensorState :: sensor state enabled");
			callbackContext.success(1);
		} else {
			if(enableLog)
				Log.d(TAG, "sensorState :: sensor state disabled");
			callbackContext.success(0);
		}
	}

	/*
	 * For enabling/disabling sensor
	 */
	public void sensor(CallbackContext callbackContext, JSONArray params) throws JSONException {
		JSONObject sensorParams = params.getJSONObject(0);
		String sensorName = sensorParams.getString("sensor_name");
		boolean sensorStatus = sensorParams.getBoolean("enable");
		
		// Only app (flag 2) and facebook (flag 4) reach the SDK; any other name changes nothing.
		if (sensorName.equals("app"))
			PGAgent.sensor(2, sensorStatus);
		if (sensorName.equals("facebook")) {
			PGAgent.sensor(4, sensorStatus);
		}
		
		if(enableLog) {
			Log.d(TAG, "sensor :: " + params.toString());
		}
		
		// The message depends only on the request: name "app" with enable false gives "app sensor
		// disabled successfully", whether or not an SDK call was made.
		String msg;
		if(sensorStatus) {
			msg = sensorName + " sensor enabled successfully";
		} else {
			msg = sensorName + " sensor disabled successfully";
		}
		
		callbackContext.success(msg);
	}
	
	/*
	 * for sharing facebook access token
	 */
	public void shareFBToken(JSONArray params) throws JSONException {
		JSONObject sharedTokenParam = params.getJSONObject(0);
		String fbToken = sharedTokenParam.getString("fbtoken");
		JSONArray permissions = sharedTokenParam.getJSONArray("permissions");
		if(enableLog) {
			// The access token itself is kept out of the log
			Log.d(TAG, "shareFBToken :: permissions :: " + permissions.toString());
		}
		
		ArrayList<String> permissionsList = new ArrayList<String>();
		if (permissions != null) {
	        for (int i=0; i<permissions.length(); i++){
	        	// Each element is converted with toString, so a numeric entry is passed as its
	        	// text form.
	        	String permission = permissions.get(i).toString();
	        	permissionsList.add(permission);
	        }
	    }
		
		PGAgent.shareFBToken(fbToken, permissionsList);
	}
	
	/*
	 * For logging event with all the possible combinations
	 */
	public void logEvent(JSONArray params) throws JSONException {
		if(enableLog) {
			Log.d(TAG, "logEvent :: " + params.toString());
		}
		
		JSONObject logEventObject = params.getJSONObject(0);
		String event = logEventObject.getString("event");
		Map<String, String> parameter = new HashMap<String, String>();
		
		// Both timed and parameter are optional; when absent, the event is logged untimed and
		// without parameters.
		boolean timed = false;
		if (logEventObject.has("timed")) {
			timed = logEventObject.getBoolean("timed");
		}
		if (logEventObject.has("parameter")) {
			JSONObject paramObject = logEventObject.getJSONObject("parameter");
			Iterator<String> iter = paramObject.keys();

			while (iter.hasNext()) {
				String key = iter.next();
				String value = paramObject.getString(key);
				parameter.put(key, value);
			}
		}

		// Chooses one of four PGAgent.logEvent overloads by whether any parameters were collected
		// and whether timed is set; a parameter object with no keys counts as no parameters.
		if(parameter.size() > 0 && timed) {
			if(enableLog) {
				Log.d(TAG, "logEvent :: Timed Log event with parameter " + parameter.toString());
			}
			
			PGAgent.logEvent(event, parameter, timed);
		} else if(parameter.size() > 0) {
			if(enableLog) {
				Log.d(TAG, "logEvent :: Log event with parameter " + parameter.toString());
			}
			
			PGAgent.logEvent(event, parameter);
		} else if(timed) {
			if(enableLog) {
				Log.d(TAG, "logEvent :: Timed Log event without parameter");
			}
			
			PGAgent.logEvent(event, timed);
		} else {
			if(enableLog) {
				Log.d(TAG, "logEvent :: Log event without parameter");
			}
			
			PGAgent.logEvent(event);
		}
	}
}
