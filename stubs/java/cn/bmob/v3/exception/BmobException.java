package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob sign-in SDK's error: a code and a message.
 */
public class BmobException extends Exception {

	private int errorCode;

	public BmobException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
