/*
 * Opens trade_ped.db at version 1 with the application's Context, and creates its single ped_info
 * table the first time the file is opened.
 */
package com.veldania.souyue.trade.pedometer.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldania.souyue.PedApplication;

/**
 * The pedometer's database file trade_ped.db, the file that data sync uploads and replaces.
 */
public class TradeDBHelper extends SQLiteOpenHelper {

	public TradeDBHelper() {
		// Uses PedApplication's static Context, so this helper must be built after the
		// application's onCreate has run.
		super(PedApplication.getContext(), "trade_ped.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ped_info(_id integer primary key autoincrement, date text, step integer,"
				+ " time integer, calory real, distance real, lat text, lng text, over integer, flag text,"
				+ " racetype integer, username text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
