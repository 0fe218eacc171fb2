// Stand-in for the Easemob chat SDK (not served by any registry): the SDK's checked exception.
package com.easemob.exceptions;

/**
 * 环信操作失败时抛出，带错误码
 */
public class EaseMobException extends Exception {

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
