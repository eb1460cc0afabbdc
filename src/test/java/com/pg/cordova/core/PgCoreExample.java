/*
 * Hosts the plugin in Cordova's Android web view on a Robolectric activity and catches its replies
 * instead of passing them to JavaScript. The constructor reads plugin.xml, takes its first plugin
 * entry as the service and starts the view. call then clears answer, runs one exec through the
 * PluginManager and returns what sendPluginResult stored meanwhile.
 */
package com.pg.cordova.core;

import android.app.Activity;
import android.util.Xml;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

/*
 * The start: does the JavaScript side's part of cordova.exec against Cordova's own Android host, on
 * Robolectric. mvn -q test -Dtest=PgCoreExample -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class PgCoreExample {

	private final String service;
	private final CordovaWebViewImpl webView;
	private String answer;
	/**
	 * Pre-incremented in call, so callback ids run service1, service2 and so on; run reads it
	 * after call to print the id just used.
	 */
	private int callbackId;

	/*
	 * Starts the host with the plug-in that plugin.xml registers, as an app gets it
	 */
	public PgCoreExample() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfigXmlParser config = new ConfigXmlParser();
		XmlPullParser xml = Xml.newPullParser();
		// A relative path, resolved against the working directory, so the run must start in the
		// folder that holds plugin.xml.
		xml.setInput(new FileReader("plugin.xml"));
		config.parse(xml);
		service = config.getPluginEntries().get(0).service;
		webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, config.getPreferences())) {
			@Override
			public void sendPluginResult(PluginResult result, String id) {
				// Status OK with the string message success gives OK "success", because getMessage
				// returns the JSON encoding with its quotes; an int message gives OK -1.
				answer = PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage();
			}
		};
		webView.init(new CordovaInterfaceImpl(activity), config.getPluginEntries(), config.getPreferences());
	}

	/*
	 * Sends one call as cordova.exec does; gives its answer ("OK" or "Error", then the message), or
	 * null when none came
	 */
	public String call(String action, String args) {
		answer = null;
		webView.getPluginManager().exec(service, action, service + ++callbackId, args);
		// Null when the plugin sent nothing during exec, as for startSession.
		return answer;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Each inner array is an action and then its arguments, for example ["sensorState",
		// {"sensor_name": "app"}].
		JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls")))));
		for (int i = 0; i < calls.length(); i++) {
			JSONArray call = calls.getJSONArray(i);
			// remove shifts the rest down, so what is left is the args array; a first element that
			// is not a string throws ClassCastException.
			String action = (String) call.remove(0);
			String result = call(action, call.toString());
			System.out.println(service + callbackId + " " + action + ": " + (result == null ? "(no answer)" : result));
		}
	}
}
