package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob sign-in SDK: result of BmobSMS.verifySmsCode
 * (ex is null when the code is right).
 */
public abstract class VerifySMSCodeListener {

	public abstract void done(BmobException ex);
}
