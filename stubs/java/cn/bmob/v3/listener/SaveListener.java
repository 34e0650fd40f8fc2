package cn.bmob.v3.listener;

/**
 * Stand-in for the Bmob sign-in SDK: result of signUp / login.
 */
public abstract class SaveListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
