/*
 * Tests the plugin through PgCoreExample. Each test gets a new host whose info logging start
 * switches on, then checks both the answers from call and the lines logged under PGAgent and
 * PGCORE. Tests that compare the whole PGAgent log show that setInfoLogStatus itself writes
 * nothing there.
 */
package com.pg.cordova.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PgCorePluginTest {

	private PgCoreExample host;

	@Before
	public void start() throws Exception {
		host = new PgCoreExample();
		host.call("setInfoLogStatus", "[{info_log_status: true}]");
	}

	private String init(int appSensorState, String sensors) {
		// The args are lenient JSON, with single quotes and bare keys, which org.json accepts. For
		// example, init(1, "['app']") sends [{android_app_key: 'K', app_sensor_state: 1, sensors:
		// ['app']}].
		return host.call("init", "[{android_app_key: 'K', app_sensor_state: " + appSensorState + ", sensors: " + sensors + "}]");
	}

	private String log(String tag) {
		StringBuilder lines = new StringBuilder();
		// Each message ends with a newline, so assertEquals can check the exact sequence.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	@Test
	public void initStartsTheSdk() {
		assertEquals("OK \"success\"", init(1, "['none']"));
		assertEquals("OK \"success\"", init(1, "['app', 'facebook']"));
		// In PGSettings app is bit 2 and facebook bit 4, so ['app', 'facebook'] gives 2 | 4 = 6.
		assertTrue(log("PGAgent").contains("init :: key K :: sensors 6"));
	}

	@Test
	public void initSensorsNoneAnswersWithNoSensors() {
		init(1, "['app']");
		// The init before enabled app, but none anywhere in the list leaves no sensors, so app
		// reports -1.
		assertEquals("OK \"success\"", init(1, "['none', 'app']"));
		assertEquals("OK -1", host.call("sensorState", "[{sensor_name: 'app'}]"));
	}

	@Test
	public void initSetsTheAppSensorStateThatSensorStateReports() {
		for (int state : new int[] {1, 0, -1}) {
			init(state, "['app']");
			assertEquals("OK " + state, host.call("sensorState", "[{sensor_name: 'app'}]"));
		}
		init(0, "['app']");
		// 7 is no valid state: the answer stays 0 from the init before, and PGCORE logs the
		// rejection.
		init(7, "['app']");
		assertEquals("OK 0", host.call("sensorState", "[{sensor_name: 'app'}]"));
		assertTrue(log("PGCORE").contains("Invalid sensor state"));
	}

	@Test
	public void getSDKVersion() {
		// Compares against whatever getSDKVersion returns rather than a literal.
		assertEquals("OK \"" + com.personagraph.api.PGAgent.getSDKVersion(null) + "\"", host.call("getSDKVersion", "[]"));
	}

	@Test
	public void getAPIKeyAnswersTheKeyInitGave() {
		// An empty sensors list still succeeds, and the key comes back exactly as given, space
		// included.
		host.call("init", "[{android_app_key: 'my key', app_sensor_state: 1, sensors: []}]");
		assertEquals("OK \"my key\"", host.call("getAPIKey", "[]"));
	}

	@Test
	public void startAndEndSession() {
		// No result is sent, so the answer is null.
		assertNull(host.call("startSession", "[]"));
		assertNull(host.call("endSession", "[]"));
		assertEquals("startSession\nendSession\n", log("PGAgent"));
	}

	@Test
	public void sensorTurnsASensorOnOrOff() {
		init(1, "['facebook']");
		assertEquals("OK \"facebook sensor disabled successfully\"", host.call("sensor", "[{sensor_name: 'facebook', enable: false}]"));
		assertEquals("OK 0", host.call("sensorState", "[{sensor_name: 'facebook'}]"));
		assertEquals("OK \"facebook sensor enabled successfully\"", host.call("sensor", "[{sensor_name: 'facebook', enable: true}]"));
		assertEquals("OK 1", host.call("sensorState", "[{sensor_name: 'facebook'}]"));
	}

	@Test
	public void sensorStateOfAnUnknownSensorIsNotAvailable() {
		init(1, "['app', 'facebook']");
		assertEquals("OK -1", host.call("sensorState", "[{sensor_name: 'gps'}]"));
	}

	@Test
	public void setInfoLogStatusTurnsBothLogsOnAndOff() {
		// This line comes from the call in start.
		assertTrue(log("PGCORE").contains("setInfoLogStatus"));
		host.call("startSession", "[]");
		host.call("setInfoLogStatus", "[{info_log_status: false}]");
		host.call("endSession", "[]");
		// Switching the status off silences the plugin's own PGCORE log as well as the agent's.
		assertFalse(log("PGCORE").contains("endSession"));
		assertEquals("startSession\n", log("PGAgent"));
	}

	@Test
	public void shareFBTokenHandsOnPermissionsButLogsNoToken() {
		// The number 5 reaches the agent as the string 5 in the list. The token must appear in
		// neither log.
		assertNull(host.call("shareFBToken", "[{fbtoken: 'SECRET', permissions: ['email', 5]}]"));
		assertTrue(log("PGAgent").contains("permissions [email, 5]"));
		assertFalse(log("PGAgent").contains("SECRET") || log("PGCORE").contains("SECRET"));
	}

	@Test
	public void logEventChoosesTheOverloadByParameterAndTimed() {
		host.call("logEvent", "[{event: 'a'}]");
		host.call("logEvent", "[{event: 'b', timed: true, parameter: {}}]");
		host.call("logEvent", "[{event: 'c', timed: false, parameter: {n: 5}}]");
		// Every form sends no result. The log shows an absent parameter as {} and an absent timed
		// as false.
		assertNull(host.call("logEvent", "[{event: 'd', timed: true, parameter: {n: 'x'}}]"));
		assertEquals("logEvent :: a :: {} :: timed false\nlogEvent :: b :: {} :: timed true\n"
				+ "logEvent :: c :: {n=5} :: timed false\nlogEvent :: d :: {n=x} :: timed true\n", log("PGAgent"));
	}

	@Test
	public void aMissingKeyAnswersTheError() {
		// The missing key turns into an Error result that carries the JSON exception's message.
		assertEquals("Error \"No value for android_app_key\"", host.call("init", "[{app_sensor_state: 1, sensors: []}]"));
	}
}
