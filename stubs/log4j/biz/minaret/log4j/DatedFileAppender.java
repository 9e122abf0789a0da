/*
 * Stand-in for biz.minaret.log4j.DatedFileAppender, the log4j appender that BotLog.configure()
 * names; no registry serves it. It writes logs/<Prefix><yyyy-MM-dd>.log and moves to a new file
 * when the date changes.
 */
package biz.minaret.log4j;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class DatedFileAppender extends FileAppender {

	private String prefix = "";

	private String date;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void activateOptions() {
		date = today();
		// The real appender lets the directory and the suffix be set; here both are fixed.
		setFile(new File("logs", prefix + date + ".log").getPath());
		super.activateOptions();
	}

	protected void subAppend(LoggingEvent event) {
		if (!today().equals(date)) {
			activateOptions();
		}
		super.subAppend(event);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
