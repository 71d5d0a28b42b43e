/*
 * Answers whether someone other than a guest is signed in.
 */
package com.veldania.souyue.enterprise.api;

import com.veldania.souyue.utils.SYUserManager;

public class SouyueAPIManager {

	public static boolean isLogin() {
		return !SYUserManager.getInstance().isGuest();
	}
}
