/*
 * Accounts and the logged-in user exist only in static fields of this process and are gone when
 * the JVM exits, whereas the real SDK keeps accounts on the Bmob backend and makes each call over
 * the network.
 */
package cn.bmob.v3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.content.Context;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for the Bmob sign-in SDK's user. The "server" is process memory: a static map of
 * accounts by objectId (copies, of the caller's class, so a MyUser keeps its own fields) and the
 * objectId of the current user. Fields are matched and written by name, up the class hierarchy.
 * Listeners are called at once, on the caller's thread.
 * Error codes: 101 wrong name/password or no such user, 202 name taken, 206 nobody logged in,
 * 207 wrong SMS code, 210 wrong old password.
 */
public class BmobUser {

	// 用户表：objectId -> 用户
	static final Map<String, BmobUser> users = new LinkedHashMap<String, BmobUser>();
	// 当前登录用户的objectId
	private static String currentId;

	private String objectId;
	private String username;
	private String password;
	private String mobilePhoneNumber;

	public String getObjectId() {
		return objectId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	/** 注册：存下账号并设为当前用户 */
	public void signUp(Context context, SaveListener listener) {
		for (BmobUser u : users.values()) {
			if (u.username != null && u.username.equals(username)) {
				listener.onFailure(202, "username '" + username + "' already taken.");
				return;
			}
		}
		objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		users.put(objectId, copyOf(this));
		currentId = objectId;
		listener.onSuccess();
	}

	/** 登录：用户名和密码 */
	public void login(Context context, SaveListener listener) {
		for (BmobUser u : users.values()) {
			if (u.username != null && u.username.equals(username)) {
				if (password != null && password.equals(u.password)) {
					currentId = u.objectId;
					listener.onSuccess();
					return;
				}
				break;
			}
		}
		listener.onFailure(101, "username or password incorrect.");
	}

	/** 把本对象中已设置（非空）的字段写到objectId对应的用户上 */
	public void update(Context context, String objectId, UpdateListener listener) {
		BmobUser stored = users.get(objectId);
		if (stored == null) {
			listener.onFailure(101, "object not found for " + objectId + ".");
			return;
		}
		try {
			for (Field f : fieldsOf(getClass())) {
				Object value = f.get(this);
				if (value != null && !f.getName().equals("objectId")
						&& f.getDeclaringClass().isInstance(stored)) {
					f.set(stored, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		listener.onSuccess();
	}

	/** 当前用户（副本），未登录时为null */
	public static BmobUser getCurrentUser(Context context) {
		BmobUser stored = currentId == null ? null : users.get(currentId);
		return stored == null ? null : copyOf(stored);
	}

	public static void logOut(Context context) {
		currentId = null;
	}

	public static void updateCurrentUserPassword(Context context, String oldPwd, String newPwd,
			UpdateListener listener) {
		BmobUser current = currentId == null ? null : users.get(currentId);
		if (current == null) {
			listener.onFailure(206, "no user logged in.");
		} else if (oldPwd == null || !oldPwd.equals(current.password)) {
			listener.onFailure(210, "old password incorrect.");
		} else {
			current.password = newPwd;
			listener.onSuccess();
		}
	}

	/** 用短信验证码重置密码：验证码找到手机号，手机号找到用户 */
	public static void resetPasswordBySMSCode(Context context, String code, String newPassword,
			ResetPasswordByCodeListener listener) {
		String phone = BmobSMS.phoneOf(code);
		if (phone == null) {
			listener.done(new BmobException(207, "code error."));
			return;
		}
		for (BmobUser u : users.values()) {
			if (phone.equals(u.mobilePhoneNumber)) {
				u.password = newPassword;
				listener.done(null);
				return;
			}
		}
		listener.done(new BmobException(101, "no user with mobilePhoneNumber " + phone + "."));
	}

	// 实例字段（含子类的），按类层次由下往上
	static List<Field> fieldsOf(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	// 按名字取字段的值，没有这个字段时为null
	static Object valueOf(Object o, String name) {
		try {
			for (Field f : fieldsOf(o.getClass())) {
				if (f.getName().equals(name)) {
					return f.get(o);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	// 同类的副本
	static BmobUser copyOf(BmobUser u) {
		try {
			BmobUser c = u.getClass().getDeclaredConstructor().newInstance();
			for (Field f : fieldsOf(u.getClass())) {
				f.set(c, f.get(u));
			}
			return c;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
