package com.wellevex.library.utils;

import cn.bmob.v3.BmobUser;

/**
 * 应用的用户：Bmob用户加上学校
 */
public class MyUser extends BmobUser {

	private String school;

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}
}
