/*
 * Makes every test start a fresh app process inside one Robolectric sandbox, and gives tests
 * static helpers that act as the system. beforeTest and afterTest both call endProcess, which
 * loads AppRunner again through the sandbox's class loader and invokes that copy's newProcess, so
 * the reset reaches the sandbox's static fields rather than the runner's own. The static helpers
 * run inside the sandbox and share s_services, s_startId and s_lastTick. startRequestedServices
 * fills the service map; step, until and joined drive the main looper; drain waits on the app's
 * pools. The analytics and mail helpers read what the app sent out.
 */
package com.bratenor.wefi1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsManager;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import location.LocationRunnable;

import logic.Engine;
import logic.EnginePrefs;
import logic.EngineService;
import logic.EngineState;
import logic.LoggerWrapper;
import logic.UpgradeManager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import sdk.stateHandler.EventsMngr;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

/**
 * Runs each test as a new start of the app's process. Robolectric creates the Application from the
 * manifest for every test but keeps one class loader, so the app's process-wide singletons and
 * flags would carry over; after each test (and before, for tests of other runners) the app's
 * services are shut down as at the end of its process, and its singletons and flags are set back
 * to what a new process has. The static helpers play the system's part: starting the services the
 * app asked for and letting the app's threads run.
 */
public class AppRunner extends RobolectricTestRunner {

	/**
	 * Upper bound for until, joined and drain before they fail the test.
	 */
	private static final long WAIT_MS = 60000;
	/**
	 * Longest sleep between two ticks of step.
	 */
	private static final long TICK_MS = 100;
	/**
	 * Keyed by service class name; it belongs to the sandbox's copy of this class, so it holds the
	 * current test's services, and newProcess destroys and empties it.
	 */
	private static final Map<String, ServiceController<? extends Service>> s_services = new HashMap<>();
	/**
	 * Incremented on every start and never reset in this class, so start ids keep rising across
	 * services and tests.
	 */
	private static int s_startId;
	/**
	 * 0 until step's first tick; after that, the System.nanoTime of the last tick.
	 */
	private static long s_lastTick;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Set in beforeTest and read again by afterTest's endProcess, so afterTest relies on
	 * beforeTest having run for the same test.
	 */
	private Sandbox m_sandbox;

	/**
	 * Hessian is loaded once, outside the sandbox: it checks the serializers it lists through the
	 * class loader's parents, where a second copy of it fails the check.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho.").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// Stored before endProcess, which needs the sandbox's class loader.
		m_sandbox = sandbox;
		// The reset comes before super.beforeTest, so an app left by a test of another runner is
		// gone before Robolectric creates this test's Application.
		endProcess();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			endProcess();    // so that tests of other runners after this one find no app running either
		} catch (Exception e) {
			// afterTest cannot declare checked exceptions, so a reset failure is rethrown
			// unchecked and fails the test.
			throw new RuntimeException(e);
		}
		// The reset runs before Robolectric's own teardown for the test.
		super.afterTest(method, bootstrappedMethod);
	}

	private void endProcess() throws Exception {
		// Loading the class by name through the sandbox loader yields the instrumented copy that
		// shares its statics with the app; a direct call would reset the runner's own copies of
		// those classes instead.
		m_sandbox.getRobolectricClassLoader().loadClass(AppRunner.class.getName()).getMethod("newProcess").invoke(null);
	}

	/** Runs in the sandbox, while no test of this runner runs. */
	public static void newProcess() throws Exception {
		// After an earlier reset this is null as well, because s_app is cleared below, so
		// afterTest followed by the next beforeTest resets only once.
		if (WeFi.App() == null)
			return;    // nothing of the app ran yet
		for (ServiceController<? extends Service> service : s_services.values())
			service.destroy();    // the app's own shutdown, as at the end of its process
		// Emptied so that the next startRequestedServices builds and creates each service again.
		s_services.clear();
		// shutDown runs only when the pools exist; the statements after it put the executor map
		// and looper fields back to an empty map and nulls.
		if (get(WeFiThreadPool.class, "s_execs") != null)
			WeFiThreadPool.shutDown();
		set(WeFiThreadPool.class, "s_execs", new EnumMap<>(PoolExecutor.class));
		set(WeFiThreadPool.class, "m_looperHandlerThread", null);
		set(WeFiThreadPool.class, "m_looperHandler", null);
		set(EngineService.class, "LOG", LoggerWrapper.getLogger(LogSection.Engine));
		set(EngineService.class, "m_engine", null);
		set(EngineService.class, "mSdkBinder", null);
		set(EngineService.class, "m_engineState", EngineState.EngineIdle);
		set(EngineService.class, "m_connctAlertShown", false);
		set(EngineService.class, "m_guiRunning", false);
		set(EngineService.class, "m_notifyCp", true);
		set(Engine.class, "m_shuttingDown", false);
		set(Engine.class, "m_wiFiCmdsImpl", null);
		// Public fields, assigned directly; startedApp waits for both to be non-null, so clearing
		// them stops it from accepting the previous engine.
		Engine.m_findWiFiMan = null;
		Engine.m_cpBridge = null;
		set(WeFiActivity.class, "s_firstStartUpWiFiDialog", true);
		set(WeFiActivity.class, "s_appShuttingDown", false);
		set(WeFiActivity.class, "s_SSIDOfManualSpot", null);
		set(WeFiActivity.class, "s_lastKnownState", null);
		set(WeFiActivity.class, "s_srvrState", null);
		set(WeFiActivity.class, "s_captiveBrowserOpened", false);
		set(LocationRunnable.class, "m_pendingRequest", false);
		((Map<?, ?>) get(util.Logger.class, "s_sectionLevels")).clear();
		// Emptied so that tracked sees only events of the current test.
		GoogleAnalyticsTracker.getInstance().events.clear();
		GoogleAnalyticsTracker.getInstance().pageViews.clear();
		// Last: the old process's threads still running find no app, so build no singleton on it.
		set(WeFi.class, "s_app", null);
		EventsMngr.destroy();
		set(EnginePrefs.class, "m_unique", null);
		set(UpgradeManager.class, "INSTANCE", null);
		set(ClientPrefs.class, "m_unique", null);
		set(AnalyticsManager.class, "s_Instance", null);
	}

	/**
	 * Reads a static field (null receiver) even when it is private; a misspelled or renamed field
	 * throws NoSuchFieldException and fails the reset rather than being skipped.
	 */
	private static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Writes a static field the same way; the same NoSuchFieldException rule applies.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** What the system does with startService: creates each service once, then hands it each start. */
	public static void startRequestedServices() throws Exception {
		// Drains Robolectric's queue of intents the app passed to startService, oldest first.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = s_services.get(name);
			// The first intent for a class builds the service and runs onCreate; later intents
			// reuse that controller, so two starts of one service give one create and two
			// startCommand calls with consecutive ids.
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				s_services.put(name, service);
			}
			// Flags are 0, and the start id is the next value of the shared counter.
			service.withIntent(intent).startCommand(0, ++s_startId);
		}
	}

	/**
	 * The system while the app's threads run for ms: every tick the main looper's clock moves on
	 * by the real time since the last tick, as a device's clock runs, what is due by then runs,
	 * and the services asked for meanwhile start.
	 */
	public static void step(long ms) throws Exception {
		// Deadline in nanoseconds: ms × 1 000 000.
		long end = System.nanoTime() + ms * 1000000;
		do {
			long now = System.nanoTime();
			// The first tick ever moves the clock by 0; after that the clock moves by the real
			// time since the previous tick, so ticks about 100 ms apart advance it by about 100
			// ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(s_lastTick == 0 ? 0 : now - s_lastTick));
			s_lastTick = now;
			startRequestedServices();
			// Sleeps the shorter of TICK_MS and the time left, never less than 0: step(250) sleeps
			// about 100, 100 and 50 ms. As a do-while, step(0) still runs one tick.
			Thread.sleep(Math.min(TICK_MS, Math.max(0, (end - now) / 1000000)));
		} while (System.nanoTime() < end);
	}

	/** The running service of that class, as the system holds it. */
	public static ServiceController<? extends Service> service(Class<? extends Service> c) {
		// Null when no service of that class was started since the last reset.
		return s_services.get(c.getName());
	}

	/** Lets the main looper, the started services and the app's threads run until cond holds. */
	public static void until(String what, BooleanSupplier cond) throws Exception {
		// Wall-clock deadline of WAIT_MS from now.
		long end = System.currentTimeMillis() + WAIT_MS;
		while (true) {
			// Runs what is already due on the main looper without moving its clock, unlike step.
			shadowOf(Looper.getMainLooper()).idle();
			startRequestedServices();
			// The condition is checked after the looper and the services have had their turn, so
			// one already true returns after a single pass.
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			// A short real sleep lets the app's own threads make progress between passes.
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run, starting no service, until the Wi-Fi device has joined the spot it was given. */
	public static void joined(WifiManager wifi) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		// Polls until the connection info reports a BSSID; unlike until, it never starts requested
		// services.
		while (wifi.getConnectionInfo().getBSSID() == null) {
			assertTrue("timed out waiting for the join", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the app's pool (null: the engine's looper thread) has run what it was given so far. */
	public static void drain(PoolExecutor pool) throws Exception {
		// The marker task counts the latch down when it runs, so, for a pool that runs tasks in
		// submission order, its run means earlier tasks have run.
		CountDownLatch done = new CountDownLatch(1);
		WeFiRunnable mark = new WeFiRunnable("drain") {
			@Override
			public void onRun() {
				done.countDown();
			}
		};
		// Null selects the engine's looper thread instead of a pool.
		if (pool == null)
			WeFiThreadPool.submitOnLooper(mark);
		else
			WeFiThreadPool.submit(mark, pool);
		// Fails with the pool's name when the marker has not run within WAIT_MS.
		assertTrue("busy: " + pool, done.await(WAIT_MS, TimeUnit.MILLISECONDS));
	}

	/** Whether the analytics library has been handed that event ("category/action"). */
	public static boolean tracked(String event) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// Reads the event list while holding the tracker's monitor; an event matches when its
		// first two entries joined by "/" equal the argument, so category "a" with action "b"
		// matches "a/b".
		synchronized (tracker) {
			for (String[] e : tracker.events)
				if (event.equals(e[0] + "/" + e[1]))
					return true;
		}
		return false;
	}

	/** Starts the mail host of the report domain (the hosts file points its name to this machine). */
	public static GreenMail mailHost() {
		// SMTP on port 25 of the loopback address; the server is already started on return, and
		// the caller stops it.
		GreenMail host = new GreenMail(new ServerSetup(25, InetAddress.getLoopbackAddress().getHostAddress(), ServerSetup.PROTOCOL_SMTP));
		host.start();
		return host;
	}

	/** The mails the host has received, each whole (headers and body). */
	public static List<String> mails(GreenMail host) {
		// A snapshot of the messages received so far, each rendered with headers and body.
		List<String> mails = new ArrayList<>();
		for (MimeMessage m : host.getReceivedMessages())
			mails.add(GreenMailUtil.getWholeMessage(m));
		return mails;
	}

	/** The app after its start: the engine service has built the engine (the EULA gate is later). */
	public static WeFi startedApp() throws Exception {
		// Waits on the two engine fields that newProcess clears, so it cannot return on the
		// previous test's engine.
		until("engine built", () -> Engine.m_cpBridge != null && Engine.m_findWiFiMan != null);
		return WeFi.App();
	}

	/** What the home screen does: opens the activity the manifest names as the launcher. */
	public static Activity openLauncher() throws Exception {
		Application app = startedApp();
		// The package manager resolves the launcher activity from the manifest; open then builds
		// it from the intent's component.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	/** Opens the activity an intent names, as the system does for startActivity. */
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume.
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		// Runs what the activity posted to the main looper while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}
}
