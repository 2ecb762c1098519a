package gov.va.med.logging;

import org.slf4j.LoggerFactory;

/**
 * Logger that hands each call on to slf4j, so messages go wherever the application's slf4j binding
 * sends them. Messages take slf4j's {} placeholders.
 */
public class Logger
{
	private final org.slf4j.Logger logger;

	private Logger(org.slf4j.Logger logger)
	{
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> clazz)
	{
		return new Logger(LoggerFactory.getLogger(clazz));
	}

	/**
	 * Arguments are passed on as one array, so slf4j sees them as if passed directly.
	 */
	public void warn(String format, Object... arguments)
	{
		logger.warn(format, arguments);
	}

	public void debug(String format, Object... arguments)
	{
		logger.debug(format, arguments);
	}

	/**
	 * Takes a plain message, not a format, so any {} in it is printed as written.
	 */
	public void error(String message, Throwable t)
	{
		logger.error(message, t);
	}
}
