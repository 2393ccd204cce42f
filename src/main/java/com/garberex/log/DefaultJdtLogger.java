package com.garberex.log;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lightweight default logger implementation.
 * 
 */
public class DefaultJdtLogger implements JdtLogger {

	/**
	 * Levels rise with severity. A message at level X is written when the configured level is at
	 * most X, so ALL (0) lets everything through and OFF (7), above FATAL, writes nothing.
	 */
	public static final int ALL   = 0;
	public static final int TRACE = 1;
	public static final int DEBUG = 2;
	public static final int INFO  = 3;
	public static final int WARN  = 4;
	public static final int ERROR = 5;
	public static final int FATAL = 6;
	public static final int OFF   = 7;
	
	/** Logging level. Default is OFF. */
	private static int level = OFF;
	
	/** Default output stream is the System.out stream. */
	private static OutputStream out;
	/**
	 * Until setOutputStream is called, output goes to System.out while out stays null, so
	 * getOutputStream returns null.
	 */
	private static PrintStream pout = System.out;
	
	private static final String DEFLEVEL_SYSPROP = "jdt.defaultjdtlogger.level";
	
	static {
		// This block must stay below the declaration of level: static initializers run in textual
		// order, so the OFF initializer would otherwise overwrite what is set here. Matching is
		// exact and case-sensitive; any other value, or no property, leaves the level at OFF.
		final String level = System.getProperty(DEFLEVEL_SYSPROP, "OFF");
		if (level.equals("DEBUG")) {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.DEBUG);
		}
		else if (level.equals("TRACE")) {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.TRACE);
		}
		else if (level.equals("INFO")) {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.INFO);
		}
		else if (level.equals("WARN")) {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.WARN);
		}
		else if (level.equals("ERROR")) {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.ERROR);
		}
		else if (level.equals("FATAL")) {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.FATAL);
		}
	}
	
	/**
	 * Milliseconds follow a colon rather than a dot.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");
	
	/**
	 * Set the logging level. Valid values are
	 * ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF.<br>
	 * <i>Threading notes: Changing the log level hint in one thread will immediately
	 * take effect in every other thread also, since it's a static member.</i>
	 * 
	 * @param level the new logging level to use for all loggers
	 */
	public static void setLevel(int level) {
		// Bounds are inclusive, so ALL and OFF are accepted as thresholds even though no message
		// is ever logged at either.
		if (level >= ALL && level <= OFF)
			DefaultJdtLogger.level = level;
		else
			throw new IllegalArgumentException("invalid log level: " + level);
	}
	
	/**
	 * Query current log level.
	 * 
	 * @return current log level
	 */
	public static int getLevel() {
		return level;
	}
	
	/**
	 * Set the logfile this logger should write to.
	 * <br>
	 * <i>Threading notes: Changing the output stream in one thread will immediately
	 * take effect in every other thread also, since it's a static member.</i>
	 * 
	 * @param outputStream the stream this logger should use for its log output
	 */
	public static void setOutputStream(OutputStream outputStream) {
		DefaultJdtLogger.out = outputStream;
		// Autoflush makes every println reach the stream at once. The previous PrintStream is
		// replaced, not closed.
		DefaultJdtLogger.pout = new PrintStream(outputStream, true);
	}
	
	/**
	 * Retrieve the configured outputstream to use
	 * 
	 * @return whatever was configured earlier using {@link #setOutputStream(OutputStream)}
	 */
	public OutputStream getOutputStream() {
		return DefaultJdtLogger.out;
	}

	/**
	 * Log given message if logging level is set to FATAL or above
	 * 
	 * @param msg the message to log
	 */
	@Override
	public void fatal(Object msg) {
		// Checking here keeps log from formatting the timestamp and building the line when the
		// message is filtered out.
		if (level <= FATAL) {
			log(FATAL, msg, null);
		}
	}
	
	/**
	 * Log given message and stacktrace if logging level is set to FATAL or above.
	 * 
	 * @param msg the message to log
	 * @param t the exception causing the FATAL issue
	 */
	@Override
	public void fatal(Object msg, Throwable t) {
		if (level <= FATAL) {
			log(FATAL, msg, t);
		}
	}

	/**
	 * Log given message if logging level is set to WARN or above
	 * 
	 * @param msg the message to log
	 */
	@Override
	public void warn(Object msg) {
		if (level <= WARN) {
			log(WARN, msg, null);
		}
	}
	
	/**
	 * Log given message and stacktrace if logging level is set to WARN or above.
	 * 
	 * @param msg the message to log
	 * @param t the exception causing the WARN issue
	 */
	@Override
	public void warn(Object msg, Throwable t) {
		if (level <= WARN) {
			log(WARN, msg, t);
		}
	}

	/**
	 * Log given message if logging level is set to DEBUG or above
	 * 
	 * @param msg the message to log
	 */
	@Override
	public void debug(Object msg) {
		if (level <= DEBUG) {
			log(DEBUG, msg, null);
		}
	}
	
	/**
	 * Log given message and stacktrace if logging level is set to DEBUG or above.
	 * 
	 * @param msg the message to log
	 * @param t the exception causing the issue
	 */
	@Override
	public void debug(Object msg, Throwable t) {
		if (level <= DEBUG) {
			log(DEBUG, msg, t);
		}
	}

	/**
	 * Log given message if logging level is set to INFO or above
	 * 
	 * @param msg the message to log
	 */
	@Override
	public void info(Object msg) {
		if (level <= INFO) {
			log(INFO, msg, null);
		}
	}
	
	/**
	 * Log given message and stacktrace if logging level is set to INFO or above.
	 * 
	 * @param msg the message to log
	 * @param t the exception 
	 */
	@Override
	public void info(Object msg, Throwable t) {
		if (level <= INFO) {
			log(INFO, msg, t);
		}
	}

	/**
	 * Log given message if logging level is set to ERROR or above
	 * 
	 * @param msg the message to log
	 */
	@Override
	public void error(Object msg) {
		if (level <= ERROR) {
			log(ERROR, msg, null);
		}
	}
	
	/**
	 * Log given message and stacktrace if logging level is set to ERROR or above.
	 * 
	 * @param msg the message to log
	 * @param t the exception causing the ERROR issue
	 */
	@Override
	public void error(Object msg, Throwable t) {
		if (level <= ERROR) {
			log(ERROR, msg, t);
		}
	}

	/**
	 * Log given message if logging level is set to TRACE or above
	 * 
	 * @param msg the message to log
	 */
	@Override
	public void trace(Object msg) {
		if (level <= TRACE) {
			log(TRACE, msg, null);
		}
	}
	
	/**
	 * Log given message and stacktrace if logging level is set to TRACE or above.
	 * 
	 * @param msg the message to log
	 * @param t the exception causing the TRACE issue
	 */
	@Override
	public void trace(Object msg, Throwable t) {
		if (level <= TRACE) {
			log(TRACE, msg, t);
		}
	}

	/**
	 * Check if logging verbosity/level is set to DEBUG or above.
	 * 
	 * @return true if the currently configured logging level is at least DEBUG
	 */
	@Override
	public boolean isDebugEnabled() {
		return level <= DEBUG;
	}
	
	/**
	 * Check if logging verbosity/level is set to FATAL or above.
	 * 
	 * @return true if the currently configured logging level is at least FATAL
	 */
	@Override
	public boolean isFatalEnabled() {
		return level <= FATAL;
	}
	
	/**
	 * Check if logging verbosity/level is set to ERROR or above.
	 * 
	 * @return true if the currently configured logging level is at least ERROR
	 */
	@Override
	public boolean isErrorEnabled() {
		return level <= ERROR;
	}
	
	/**
	 * Check if logging verbosity/level is set to TRACE or above.
	 * 
	 * @return true if the currently configured logging level is at least TRACE
	 */
	@Override
	public boolean isTraceEnabled() {
		return level <= TRACE;
	}
	
	/**
	 * True when the configured level is INFO or lower.
	 */
	@Override
	public boolean isInfoEnabled() {
		return level <= INFO;
	}
	
	/**
	 * True when the configured level is WARN or lower.
	 */
	@Override
	public boolean isWarnEnabled() {
		return level <= WARN;
	}
	
    /**
     * Uses whatever pout holds at call time, so traces follow a later setOutputStream.
     */
    private void printStackTrace(Throwable t) {
    	t.printStackTrace(pout);
    }

	/**
	 * Only the six message levels have names. ALL and OFF are thresholds, and passing either
	 * throws.
	 */
	private static String levelName(int level) {
		switch (level) {
			case TRACE: return "TRACE";
			case DEBUG: return "DEBUG";
			case INFO : return "INFO";
			case WARN : return "WARN";
			case ERROR: return "ERROR";
			case FATAL: return "FATAL";
		}
		
		throw new IllegalArgumentException();
	}

    private void log(int level, Object msg, Throwable t) {
		// For thread "main" with id 1 and message "started", the line is the timestamp followed by
		// "INFO [main:1] started". A null msg is appended as "null".
		StringBuilder sb = new StringBuilder(32);
		// SimpleDateFormat is not thread-safe and is shared by all loggers
		synchronized (df) {
			sb.append(df.format(new Date()));
		}
		sb.append(' ');
		sb.append(levelName(level));
		sb.append(" [");
		sb.append(Thread.currentThread().getName());
		sb.append(':');
		sb.append(Thread.currentThread().getId());
		sb.append("] ");
		sb.append(msg);
		pout.println(sb);
		// The trace is written by a separate call after the line, not under a shared lock, so
		// output from other threads can fall between the two.
		if (t != null) {
			printStackTrace(t);
		}
    }
}
