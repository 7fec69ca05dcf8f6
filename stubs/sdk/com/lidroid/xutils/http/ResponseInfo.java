// Part of a small working replacement for an HTTP download helper library: the result of a
// finished transfer.
package com.lidroid.xutils.http;

/**
 * Result of a finished transfer; for a download it is the target file.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
