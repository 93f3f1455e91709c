/*
 * Runs the broadcast-driven updaters under Robolectric against a local web server that serves the
 * stubs directory. Each test sends an action, pumps the main looper until an expected log line
 * appears, then checks the downloaded APK, the commands written to the SU_LOG file, and any
 * broadcasts sent. The server URL is stored in default preferences before each test, and the
 * SU_LOG file is deleted first so every test starts from no command record.
 */
package com.telneria.watchdog.appupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read by the assertions as the record of shell commands the updaters ran.
	 */
	private final File suLog = new File(System.getenv("SU_LOG"));
	private SimpleWebServer server;

	@Before
	public void setUp() throws Exception {
		suLog.delete();
		// Port 0 lets the system pick a free port, which setServer reads back through
		// getListeningPort.
		server = new SimpleWebServer("127.0.0.1", 0, new File("stubs"), true);
		server.start();
		// An empty folder points the updaters at the stubs root; tests may point it at a subfolder
		// instead.
		setServer("");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void setServer(String folder) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server", "http://127.0.0.1:" + server.getListeningPort() + "/" + folder).commit();
	}

	// sends the action to the app and runs the main looper until the tag logs msg
	private void broadcastAndWaitFor(String action, String tag, String msg) throws Exception {
		app.sendBroadcast(new Intent(action));
		// At most 200 rounds of 50 ms, so roughly ten seconds before failing.
		for (int i = 0; i < 200; i++) {
			// Runs the queued main-looper tasks so posted callbacks can log.
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.equals(msg)) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + tag + ": " + msg);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void selfUpdate() throws Exception {
		broadcastAndWaitFor("com.telneria.watchdog.UPDATE", "process", "ok");
		File apk = new File(app.getFilesDir(), "com.telneria.watchdog/apk/com.telneria.watchdog.apk");
		assertEquals(read(new File("stubs/updateapk/com.telneria.watchdog.apk")), read(apk));
		assertTrue(read(suLog).contains("chmod o+r /data/data/com.telneria.watchdog/files/com.telneria.watchdog/apk/com.telneria.watchdog.apk\n"
				+ "pm uninstall -k com.telneria.watchdog ; pm install -r /data/data/com.telneria.watchdog/files/com.telneria.watchdog/apk/com.telneria.watchdog.apk\nexit\n"));
		assertFalse(read(suLog).contains("777"));
	}

	@Test
	public void serviceUpdate() throws Exception {
		broadcastAndWaitFor("com.telneria.watchdog.UPDATE_SERVICE", "process", "ok");
		assertTrue(read(suLog).endsWith("pm install -r /data/data/com.telneria.watchdog/files/com.telneria.watchdog/apk/com.telneria.rosariservice.apk\nexit\n"));
		assertFalse(read(suLog).contains("777"));
	}

	@Test
	public void failedDownloadReportsErrorAndInstallsNothing() throws Exception {
		setServer("missing/");
		app.sendBroadcast(new Intent("com.telneria.watchdog.UPDATE"));
		broadcastAndWaitFor("com.telneria.watchdog.UPDATE_SERVICE", "error", "error dowmaloading apk");
		// Indexes 0 and 1 are the two broadcasts this test sent, so index 2 is the first one the
		// code under test sends.
		assertEquals("com.telneria.watchdog.ERROR_UPDATE_SERVICE", shadowOf(app).getBroadcastIntents().get(2).getAction());
		assertTrue(ShadowLog.getLogsForTag("ApkAsyncInstaller").isEmpty());
		// Deleted in setUp, so its absence shows that no shell command ran.
		assertFalse(suLog.exists());
	}

	@Test
	public void progressReachesHundred() throws Exception {
		broadcastAndWaitFor("com.telneria.watchdog.UPDATE_SERVICE", "progression", "Download Finished");
	}
}
