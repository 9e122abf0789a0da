/*
 * Wraps one log4j logger with static per-level switches and a configure method that sets the root
 * logger to INFO with a dated file appender. Only error output is switched on, so the other four
 * levels are dropped before log4j sees them, whatever the configuration says.
 */
package unnamed;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * BotLog is a helper class of logging.
 */
public class BotLog {
	private static Logger LOG = Logger.getLogger(BotLog.class);

	/**
	 * These private flags are never reassigned in the class, so only error calls reach the logger.
	 */
	private static boolean isTraceable = false;
	private static boolean isDebugable = false;
	private static boolean isInfoable = false;
	private static boolean isWarnable = false;
	private static boolean isErrorable = true;

	/**
	 * Builds the log4j settings in memory instead of reading a file; log files get the msnbot.
	 * prefix and each line carries date, thread, level, category and message.
	 */
	public static void configure() {
		Properties p = new Properties();
		p.setProperty("log4j.rootLogger", "INFO, T");
		p.setProperty("log4j.appender.T",
				"biz.minaret.log4j.DatedFileAppender");
		p.setProperty("log4j.appender.T.layout",
				"org.apache.log4j.PatternLayout");
		p.setProperty("log4j.appender.T.layout.ConversionPattern",
				"%d [%t] %-5p %c - %m%n");
		p.setProperty("log4j.appender.T.Prefix", "msnbot.");
		PropertyConfigurator.configure(p);
	}

	public static void trace(Object obj) {
		if (isTraceable)
			LOG.trace(obj);
	}

	public static void debug(Object obj) {
		if (isDebugable)
			LOG.debug(obj);
	}

	public static void info(Object obj) {
		if (isInfoable)
			LOG.info(obj);
	}

	public static void warn(Object obj) {
		if (isWarnable)
			LOG.warn(obj);
	}

	public static void error(Object obj) {
		if (isErrorable)
			LOG.error(obj);
	}
}
