package cn.bmob.v3.listener;

/**
 * Stand-in for the Bmob sign-in SDK: result of update / updateCurrentUserPassword.
 */
public abstract class UpdateListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
