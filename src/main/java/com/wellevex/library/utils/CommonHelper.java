package com.wellevex.library.utils;

/**
 * 公共帮助类（PhoneNumberVerifiedActivity 只声明了它的字段）
 */
public class CommonHelper {
}
