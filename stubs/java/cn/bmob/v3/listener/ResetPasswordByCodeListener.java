package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob sign-in SDK: result of BmobUser.resetPasswordBySMSCode
 * (ex is null when the password was reset).
 */
public abstract class ResetPasswordByCodeListener {

	public abstract void done(BmobException ex);
}
