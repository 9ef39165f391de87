package statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bratenor.behave.BehaveParams;
import com.bratenor.behave.Traffic;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.wefi1.AppRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import logic.EnginePrefs;
import logic.EngineService;
import logic.EngineState;
import logic.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.LoopbackServer;
import stubs.WifiDevice;

import util.PoolExecutor;

/**
 * Cell traffic as the app counts it. A phone whose Wi-Fi interface the app learnt on an earlier run
 * (wlan0) starts on a spot; with Wi-Fi off, the data connection makes the app name this machine's
 * interface the cell one (CellFound), and the cell traffic then found is the baseline: what the
 * shutdown keeps for the next report is only the traffic since, not all the interface ever counted.
 */
@RunWith(AppRunner.class)
@Config(shadows = WifiDevice.class)
public class CellTrafficTest {

	@Test
	public void dataConnectionFindsTheCellInterfaceWhoseTrafficCountsFromThen() throws Exception {
		LoopbackServer server = LoopbackServer.start(80);
		WifiDevice.onAssociation(server::setConnectedSsid);
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Stored before the app starts, so the engine finds the Wi-Fi interface name already
			// there.
			EnginePrefs.getInstance().wifiInterfaceName("wlan0");
			UpgradeManager.getInstance().acceptEula();
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			wifi.startScan();
			WifiConfiguration spot = new WifiConfiguration();
			// The double quotes are the WifiConfiguration form of a plain-text network name.
			spot.SSID = "\"CafeRoma Free\"";
			wifi.enableNetwork(wifi.addNetwork(spot), true);
			AppRunner.joined(wifi);
			AppRunner.startedApp();
			AppRunner.until("connected", () -> EngineService.engineState() == EngineState.EngineConnected);
			wifi.setWifiEnabled(false);
			AppRunner.until("Wi-Fi off", () -> EngineService.engineState() == EngineState.EngineWiFiOff);

			// Read before the data connection, so the later difference bounds what the cell
			// interface counted from then on.
			Map<String, Long> rxBefore = counters("rx_bytes");
			Map<String, Long> txBefore = counters("tx_bytes");
			TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			// Calls the listener the app registered with TelephonyManager directly, as the system
			// would on a change of data connection state.
			shadowOf(phone).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
			AppRunner.until("cell interface", () -> !EnginePrefs.getInstance().cellInterfaceName().isEmpty());
			AppRunner.drain(PoolExecutor.GLOBAL_TASKS);    // the data connection's react, which hands on CellFound
			AppRunner.drain(PoolExecutor.GLOBAL_TASKS);    // CellFound
			AppRunner.service(EngineService.class).destroy();
			FileGlobals.SetFactory(new FileFactory());    // released at the shutdown: the files are read as the next start reads them
			AppRunner.until("shutdown stored", () -> params().getLastWeFiShutdownMs() > 0);

			String cell = EnginePrefs.getInstance().cellInterfaceName();
			Traffic kept = params().getPrevCellTraffic();
			// E.g. if the cell interface received 5,000 bytes between the two reads, kept.mRx must
			// lie in 0..5,000; on failure the message shows the value and the interface.
			assertTrue(kept.mRx + " of " + cell, 0 <= kept.mRx && kept.mRx <= counters("rx_bytes").get(cell) - rxBefore.get(cell));
			assertTrue(kept.mTx + " of " + cell, 0 <= kept.mTx && kept.mTx <= counters("tx_bytes").get(cell) - txBefore.get(cell));
		} finally {
			server.stop();
		}
	}

	/** The behaviour parameters the app keeps in its files. */
	private static BehaveParams params() {
		// Takes the first file under the app's CrossPlatform directory whose last path element is
		// behave_params.bin; get() throws NoSuchElementException when no such file exists yet.
		try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getDir("CrossPlatform", Context.MODE_PRIVATE).toPath())) {
			return BehaveParams.Create(files.filter(f -> f.endsWith("behave_params.bin")).findFirst().get().toString());
		} catch (IOException e) {
			// Unchecked, so params can be called inside the until conditions.
			throw new UncheckedIOException(e);
		}
	}

	/** The byte counts of each network interface of this machine, as the system keeps them. */
	private static Map<String, Long> counters(String which) throws IOException {
		Map<String, Long> counts = new HashMap<>();
		// Linux sysfs keeps one counter file per interface and direction, e.g.
		// /sys/class/net/eth0/statistics/rx_bytes.
		for (File iface : new File("/sys/class/net").listFiles())
			if (new File(iface, "statistics").isDirectory())    // not bonding_masters, a file there
				counts.put(iface.getName(), Long.parseLong(Files.readAllLines(Paths.get(iface.getPath(), "statistics", which)).get(0).trim()));
		return counts;
	}
}
