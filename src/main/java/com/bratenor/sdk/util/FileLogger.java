/*
 * BasicLogger that writes lines into rotating files through java.util.logging. The constructor
 * builds the file pattern and runs init once. init attaches a FileHandler to the named Logger, and
 * logLine writes only if that succeeded.
 */
package com.bratenor.sdk.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FileLogger extends BasicLogger {

	private final Logger LOGGER;
	private final String m_fileDir;
	private final String m_filePattern;
	private final int m_maxBytes;
	private final int m_maxLogFiles;

	protected boolean m_initSucceeded;

	public FileLogger(String uniqueName, String fileDir, String fileName, int maxBytes, int maxLogFiles) {
		this.LOGGER = Logger.getLogger(uniqueName);
		this.m_fileDir = fileDir;
		// FileHandler replaces %g with the rotation generation, giving wefi.log.0, wefi.log.1 and
		// so on inside m_fileDir.
		this.m_filePattern = m_fileDir + "/wefi.log.%g";
		this.m_maxBytes = maxBytes;
		this.m_maxLogFiles = maxLogFiles;
		this.m_initSucceeded = init();
	}

	protected boolean init() {
		boolean success = false;
		try {
			// create the directory if needed...
			new File(m_fileDir).mkdirs();

			// Each file grows to m_maxBytes before rotating, and at most m_maxLogFiles files are
			// kept. The true argument appends to existing files instead of truncating them.
			FileHandler fileHandler = new FileHandler(m_filePattern, m_maxBytes, m_maxLogFiles, true);
			fileHandler.setFormatter(new SimpleLogFormatter());
			LOGGER.addHandler(fileHandler);
			success = true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return success;
	}

	public void logLine(int level, String txt) {
		if (m_initSucceeded) {
			LOGGER.info(txt);
		}
	}

	public boolean initSucceeded() {
		return m_initSucceeded;
	}

	public class SimpleLogFormatter extends Formatter {

		public String format(final LogRecord record) {
			// Emits only the message text, adding no timestamp, level or line separator.
			return record.getMessage();
		}
	}

}
