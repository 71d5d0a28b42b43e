package com.veldania.souyue.module;

/**
 * An account: its name keys every row and preference of the pedometer.
 */
public class User {
	private final String userName;
	private final String name;
	private final String image;

	public User(String userName, String name, String image) {
		this.userName = userName;
		this.name = name;
		this.image = image;
	}

	public String userName() {
		return userName;
	}

	public String name() {
		return name;
	}

	public String image() {
		return image;
	}
}
