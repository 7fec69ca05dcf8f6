// Part of a small working replacement for an HTTP download helper library: its error type.
package com.lidroid.xutils.exception;

/**
 * Failure of an HTTP transfer: an error status or an I/O error.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
