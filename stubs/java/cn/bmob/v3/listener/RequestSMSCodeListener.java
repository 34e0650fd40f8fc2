package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob sign-in SDK: result of BmobSMS.requestSMSCode
 * (ex is null when the code was sent).
 */
public abstract class RequestSMSCodeListener {

	public abstract void done(Integer smsId, BmobException ex);
}
