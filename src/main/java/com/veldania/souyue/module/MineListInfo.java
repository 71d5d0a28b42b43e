package com.veldania.souyue.module;

/**
 * One row of the profile list: its title, icon and kind.
 */
public class MineListInfo {
	private String title;
	private int imgId;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
