// Stand-in for the messenger's open SDK's result listener: lets the app's code run.
package com.tencent.tauth;

/**
 * Result of a share: done (with the service's answer), failed (with its message) or cancelled.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(String message);

	void onCancel();
}
