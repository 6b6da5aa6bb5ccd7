package com.solrinex.api;

/**
 * An exception used as a wrapper to any exception occurred on any part
 * of the API call.
 * 
 */
public class ApiException extends Exception {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 7535695566817593128L;
	private final String message;
	private final Exception exception;

	/**
	 * Constructs a new exception with given message and exception that caused.
	 * 
	 * @param message
	 *            Message describing the exception
	 * @param exception
	 *            Exception that caused this exception to be thrown.
	 */
	public ApiException(String message, Exception exception) {
		// super() receives neither the message nor the cause, so getMessage, getCause and toString
		// below read them from these fields; the cause may be null.
		super();
		this.message = message;
		this.exception = exception;
	}

	public Throwable getCause() {
		return exception;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return Exception.class.getSimpleName() + "["
				+ message + ", " + exception + "]";
	}
}
