/*
 * A report comes from one of two paths: the public constructor hashes an exception chain into a
 * CRC32 id and picks the file from that id, and load rebuilds a report from a file that save
 * wrote. save formats the thread, time and stack text, then writes the id and the text together.
 * Only the unreported counter is accessed under the object's lock; the text is written without it.
 */
package util;

import android.util.Log;

import com.bratenor.sdk.util.TimeMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * One kind of crash. Its unique id is taken from the exception classes and stack frames (not the
 * messages), so repeats of the same fault share it. The report is saved to "<id>.txt" in the
 * version folder: the id on the first line, then the text. A report loaded back counts as
 * reported (unreported count 0); a new one counts its first occurrence.
 */
public class CrashReport {
	private static final String FILE_EXT = ".txt";

	private final Long m_uniqueId;
	private final File m_file;
	private String m_text = "";
	private int m_unreportedCount;

	public CrashReport(Throwable e, File versionDir) {
		StringBuilder sig = new StringBuilder();
		// Walks the whole cause chain, so the same top exception with a different cause produces a
		// different id.
		for (Throwable t = e; t != null; t = t.getCause()) {
			sig.append(t.getClass().getName()).append('\n');
			for (StackTraceElement el : t.getStackTrace())
				sig.append(el.getClassName()).append('.').append(el.getMethodName()).append(':').append(el.getLineNumber()).append('\n');
		}
		CRC32 crc = new CRC32();
		crc.update(sig.toString().getBytes(StandardCharsets.UTF_8));
		// CRC32 values range from 0 to 4294967295, so the id and the file name are never negative;
		// distinct signatures can still produce the same value.
		m_uniqueId = crc.getValue();
		// For example, id 305419896 maps to versionDir/305419896.txt.
		m_file = new File(versionDir, m_uniqueId + FILE_EXT);
		m_unreportedCount = 1;
	}

	private CrashReport(Long uniqueId, File file, String text) {
		m_uniqueId = uniqueId;
		m_file = file;
		m_text = text;
		m_unreportedCount = 0;
	}

	public Long getUniqueId() {
		return m_uniqueId;
	}

	public synchronized void increaseUnreportedCount() {
		++m_unreportedCount;
	}

	public synchronized int getUnReportedCount() {
		return m_unreportedCount;
	}

	public synchronized void resetUnreportedCount() {
		m_unreportedCount = 0;
	}

	/**
	 * Writes the report; a failure to write leaves the report in memory only.
	 */
	public void save(String threadName, Throwable e) {
		// Replaces any earlier text; e supplies only the stack text, and the id is not recomputed
		// from it.
		m_text = "Thread: " + threadName + ", time: " + TimeMethods.createTimeStr(true) + "\r\n" + Log.getStackTraceString(e);
		try {
			// FileOutputStream truncates an existing file, so a repeat of the same crash
			// overwrites the earlier report.
			FileOutputStream out = new FileOutputStream(m_file);
			try {
				out.write((m_uniqueId + "\n" + m_text).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static CrashReport load(File file) throws IOException {
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The first newline separates the id from the text; with no newline, indexOf returns -1
		// and substring throws StringIndexOutOfBoundsException, and a non-numeric first line makes
		// Long.valueOf throw NumberFormatException.
		int eol = content.indexOf('\n');
		return new CrashReport(Long.valueOf(content.substring(0, eol)), file, content.substring(eol + 1));
	}

	@Override
	public String toString() {
		return "Crash " + m_uniqueId + " (unreported " + getUnReportedCount() + "): " + m_text;
	}
}
