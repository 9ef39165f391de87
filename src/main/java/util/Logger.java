/*
 * Each log call joins its args, writes the line to logcat under one tag, and appends a
 * time-stamped copy to a bounded in-memory list; mailCrashLog copies that list under its lock and
 * passes the mailing to the GLOBAL_TASKS executor. log itself checks no level; callers use
 * isLevelAllowed separately. Section levels live in a static map shared by all instances and
 * guarded by the class lock, while each instance keeps its own lines. The constructor restores the
 * Cross level from preferences.
 */
package util;

import android.util.Log;

import com.bratenor.sdk.util.TimeMethods;
import com.bratenor.wefi1.R;
import com.bratenor.wefi1.WeFi;

import java.util.EnumMap;
import java.util.LinkedList;

import logic.EnginePrefs;

/**
 * The app's log. Lines go to logcat and the latest MAX_LINES are kept in memory, so that
 * mailCrashLog can mail them. Levels are android.util.Log ints; a section logs at or above its own
 * level when it has one, else at or above the general level (EnginePrefs.getMinLogLevel).
 */
public class Logger {
	private static final String TAG = WeFi.class.getSimpleName();	// the tag the app logs under elsewhere
	/**
	 * Once more than 1000 lines are held, each add drops the oldest, so the list never holds more
	 * than 1000 after an add.
	 */
	private static final int MAX_LINES = 1000;
	private static final String LOG_RECIPIENTS = "crash-reports@mail.example";

	private static final EnumMap<LogSection, Integer> s_sectionLevels = new EnumMap<LogSection, Integer>(LogSection.class);
	private final LinkedList<String> m_lines = new LinkedList<String>();

	public Logger() {
		// The cross level is saved by EnginePrefs.setCrossLogLevel; it is taken back here on start.
		String crossLvl = Prefs.getInstance(WeFi.App()).getString(WeFi.App().getString(R.string.prefCrossLogLevelKey), null);
		// The level is stored as a string; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException out of the constructor.
		if (crossLvl != null)
			setSectionLevel(LogSection.Cross, Integer.parseInt(crossLvl));
	}

	public void log(LogSection section, int severity, Object... args) {
		StringBuilder sb = new StringBuilder(section.name()).append(": ");
		// Args are joined with no separator, so callers supply their own spaces: ("a=", 1) gives
		// "a=1".
		for (Object arg : args)
			sb.append(arg);
		String line = sb.toString();
		Log.println(severity, TAG, line);
		synchronized (m_lines) {
			m_lines.add(TimeMethods.createTimeStr(true) + " " + line);
			if (m_lines.size() > MAX_LINES)
				m_lines.removeFirst();
		}
	}

	/**
	 * Mails the kept lines, after the stack trace of e when given (e may be null), on the global
	 * pool.
	 */
	public void mailCrashLog(final String subject, Throwable e) {
		// The body is built on the caller's thread, so it holds the lines as they stood at the
		// call; lines logged afterwards are not mailed.
		final StringBuilder body = new StringBuilder();
		if (e != null)
			body.append(Log.getStackTraceString(e)).append("\r\n");
		synchronized (m_lines) {
			for (String line : m_lines)
				body.append(line).append("\r\n");
		}
		WeFiThreadPool.submit(new WeFiRunnable("Logger.mailCrashLog") {
			@Override
			public void onRun() throws Exception {
				// withIds is true, so the mailed body includes the device id; a failed send is
				// only logged, by EmailSender.
				new EmailSender().sendCrashMail(LOG_RECIPIENTS, subject, General.getDeviceData(body.toString(), true));
			}
		}, PoolExecutor.GLOBAL_TASKS);
	}

	public static boolean isLevelAllowed(LogSection section, int level) {
		// A level equal to the section's passes: with the section at Log.INFO (4), WARN (5) and
		// INFO pass and DEBUG (3) does not.
		return level >= getSectionLevel(section);
	}

	public static synchronized boolean isLogLevelConfigured(LogSection section) {
		return s_sectionLevels.containsKey(section);
	}

	public static synchronized int getSectionLevel(LogSection section) {
		Integer lvl = s_sectionLevels.get(section);
		// The general preference is read on every call, so a change to it applies at once to
		// sections without their own level.
		return lvl != null ? lvl : EnginePrefs.getInstance().getMinLogLevel();
	}

	public static synchronized void setSectionLevel(LogSection section, int level) {
		// Nothing removes an entry, so once set, a section never follows the general level again
		// in this process.
		s_sectionLevels.put(section, level);
	}
}
