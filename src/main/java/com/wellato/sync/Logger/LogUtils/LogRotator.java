/*
 * Keeps a bounded set of timestamped log files in one directory, plus an open append writer for
 * the current file. The constructor creates the directory and queues existing files that match the
 * prefix and the .log suffix, in name order. It deletes the oldest until fewer than queueSize
 * remain, then opens a new file. rotateLogFile switches to a fresh file once the current one
 * reaches maxFileSize, queuing the old one and deleting the oldest when the bound is hit.
 */
package com.wellato.sync.Logger.LogUtils;

import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class LogRotator {

	/**
	 * Oldest first: files are added at the end and deleted from the front; the current file joins
	 * only when it is rotated.
	 */
	private LinkedList<String> logfilesGeneratedTillNow;
	private String lastLogfile;
	private String logsDumpLocation;
	private String logFileNamePrefix;
	private int queueSize;
	private int maxFileSize;

	private FileWriter lastLogFileWriter = null;

	public LogRotator(String dumpLocation, String logFileNamePrefix,
			int queueSize, int fileSize) throws LoggerException {
		this.logsDumpLocation = dumpLocation;
		this.logFileNamePrefix = logFileNamePrefix;
		this.logfilesGeneratedTillNow = new LinkedList<String>();
		this.queueSize = queueSize;
		this.maxFileSize = fileSize;
		lastLogFileWriter = null;

		/* check if pre existing log files are there */
		File logsDir = new File(getLogDumpLocation());
		List<File> logFiles = new ArrayList<File>();
		// A missing dump location is created, so listFiles has a directory to read.
		logsDir.mkdirs();
		for (File f : logsDir.listFiles()) {
			if (f.getName().toLowerCase().startsWith(logFileNamePrefix.toLowerCase())
					&& f.getName().toLowerCase().endsWith(".log".toLowerCase())) {
				logFiles.add(f);

			}

		}

		/* sort them according to timestamp and add them to deque */
		if (logFiles.size() > 0) {
			File[] newLogFiles = logFiles.toArray(new File[logFiles.size()]);
			// Name order equals creation order while the part before the timestamp is the same.
			Arrays.sort(newLogFiles, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			for (File newFile : newLogFiles)
				logfilesGeneratedTillNow.addLast(newFile.getPath());

			/* delete the exceeded files if any */
			while (logfilesGeneratedTillNow.size() >= this.queueSize) {
				String filePath = logfilesGeneratedTillNow.removeFirst();
				File oldFile = new File(filePath);
				oldFile.delete();
			}
		}

		lastLogfile = getNewLogFile();
		lastLogFileWriter = getFileWriter();
	}

	private String getNewLogFile() {
		// The dump location is joined as is, so it must end with a separator.
		return getLogDumpLocation() + logFileNamePrefix + DateTimeUtils.getCurrentTimeStamp() + ".log";
	}

	public void rotateLogFile() throws LoggerException {
		File file = new File(lastLogfile);
		// length() is 0 for a file not created yet, so a file with nothing written is never
		// rotated.
		if (file.length() >= maxFileSize) {

			logfilesGeneratedTillNow.addLast(lastLogfile);

			if (logfilesGeneratedTillNow.size() >= queueSize) {
				String filePath = logfilesGeneratedTillNow.removeFirst();
				File oldFile = new File(filePath);
				oldFile.delete();

			}
			// The writer is closed and cleared first, since getFileWriter returns any cached
			// writer instead of opening the new path.
			closeFileWriter();
			lastLogfile = getNewLogFile();
			lastLogFileWriter = getFileWriter();
		}
	}

	public String getCurrentLogFile() {
		return lastLogfile;
	}

	public String getLogDumpLocation() {
		return logsDumpLocation;
	}

	public FileWriter getFileWriter() throws LoggerException {
		String currentLogFile = getCurrentLogFile();
		if (null != lastLogFileWriter)
			return lastLogFileWriter;
		try {
			// Append mode keeps any content already at this path.
			lastLogFileWriter = new FileWriter(currentLogFile, true);
		} catch (Exception e) {
			throw new LoggerException(LoggerExceptionCodes.FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION, e.getMessage(), e.getCause());
		}

		return lastLogFileWriter;
	}

	public void closeFileWriter() throws LoggerException {
		try {
			// Throws NullPointerException if no writer is open.
			lastLogFileWriter.close();
			lastLogFileWriter = null;
		} catch (IOException e) {
			throw new LoggerException(LoggerExceptionCodes.FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION, e.getMessage(), e.getCause());
		}
	}
}
