/*
 * Keeps the current user as three preference strings: user name, nick and image. getUser builds a
 * new User on each call, falling back to the name guest and the nick 游客 when nothing is stored.
 * isGuest compares the stored name with guest.
 */
package com.veldania.souyue.utils;

import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.util.TradeSharedPreferences;

/**
 * The signed-in user, kept in the preferences; a guest while nobody has signed in.
 */
public class SYUserManager {
	private static final String GUEST = "guest";
	private static final SYUserManager instance = new SYUserManager();

	public static SYUserManager getInstance() {
		return instance;
	}

	public User getUser() {
		TradeSharedPreferences sp = TradeSharedPreferences.getInstance();
		String userName = sp.getString("user_name", GUEST);
		return new User(userName, sp.getString("user_nick", "游客"), sp.getString("user_image", null));
	}

	public void setUser(User user) {
		TradeSharedPreferences sp = TradeSharedPreferences.getInstance();
		sp.putString("user_nick", user.name());
		sp.putString("user_image", user.image());
		sp.putString("user_name", user.userName());
	}

	public boolean isGuest() {
		return GUEST.equals(getUser().userName());
	}

	public String getUserId() {
		// The id is the user name's String hash with the sign bit masked off, so it is never
		// negative. The same name always gives the same id, though two names can share one.
		return String.valueOf(getUser().userName().hashCode() & Integer.MAX_VALUE);
	}
}
