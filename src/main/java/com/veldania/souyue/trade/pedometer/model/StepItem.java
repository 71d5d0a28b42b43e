package com.veldania.souyue.trade.pedometer.model;

import java.io.Serializable;

/**
 * One row of ped_info; the last* and start* fields hold a finished trip's differences and start point.
 */
public class StepItem implements Serializable {
	public String date;
	public int step;
	public long time;
	public float calory;
	public float distance;
	public String lat;
	public String lng;
	public int over;
	public String flag;
	public int racetype;
	public int laststep;
	public float lastdistance;
	public long lasttime;
	public float lastcalory;
	public String startlat;
	public String startlng;
}
