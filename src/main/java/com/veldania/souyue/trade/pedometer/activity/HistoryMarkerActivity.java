/*
 * Shows one finished walk or run. The StepItem passed in the intent under stepItem supplies the
 * summary text and the start and end coordinates, and the trace points stored for its flag are
 * loaded from TradeDBUtil. init fills the text views, then fetches the AMap once, and setUpMap
 * registers the listeners and draws the route with start and end markers. When the map finishes
 * loading, the camera moves to the start point. Each lifecycle call is forwarded to the MapView,
 * as the AMap 2D MapView requires.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.xck.R;

import java.util.LinkedHashSet;

public class HistoryMarkerActivity extends Activity implements
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, View.OnClickListener {

	private LatLng startLatLng;
	private LatLng endLatLng;
	private Marker marker2;
	private TextView markerText;
	private AMap aMap;
	private MapView mapView;
	/**
	 * LinkedHashSet keeps the trace in stored order and holds each coordinate only once.
	 */
	private LinkedHashSet<LatLng> points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_marker_activity);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		StepItem item = (StepItem) getIntent().getSerializableExtra("stepItem");
		// startlat/startlng give the start point and lat/lng give the end point, both converted
		// with Double.valueOf.
		startLatLng = new LatLng(Double.valueOf(item.startlat), Double.valueOf(item.startlng));
		endLatLng = new LatLng(Double.valueOf(item.lat), Double.valueOf(item.lng));
		initTracePoints(item);
		TextView history_detail_date = (TextView) findViewById(R.id.history_detail_date);
		TextView history_detail_time = (TextView) findViewById(R.id.history_detail_time);
		TextView history_detail_item_steps = (TextView) findViewById(R.id.history_detail_item_steps);
		TextView history_detail_item_dists = (TextView) findViewById(R.id.history_detail_item_dists);
		TextView history_detail_item_times = (TextView) findViewById(R.id.history_detail_item_times);
		TextView history_detail_item_calorys = (TextView) findViewById(R.id.history_detail_item_calorys);
		ImageView history_detail_walk_img = (ImageView) findViewById(R.id.history_detail_walk_img);
		TextView history_detail_walk_mode = (TextView) findViewById(R.id.history_detail_walk_mode);
		// convertTime's result is used as a pair: index 0 fills the date view and index 1 the time
		// view.
		history_detail_date.setText(PedUtils.convertTime(item.date)[0]);
		history_detail_time.setText(PedUtils.convertTime(item.date)[1]);
		history_detail_item_steps.setText(item.laststep + "步");
		history_detail_item_dists.setText(PedUtils
				.getFormatDistance(item.lastdistance));
		// lasttime is in milliseconds, and dividing by 3,600,000 gives hours, so 1,800,000 shows
		// 0.5.
		history_detail_item_times.setText(PedUtils.getScaleNum(
				item.lasttime / (3600 * 1000.0f), 1) + "小时");
		history_detail_item_calorys.setText(PedUtils.getScaleNum(
				item.lastcalory, 1) + "卡路里");
		// race type 1 is running, anything else is walking
		if (item.racetype == 1) {
			history_detail_walk_mode.setText("跑步");
			history_detail_walk_img
					.setImageResource(R.drawable.trade_ped_mode_run);
		} else {
			history_detail_walk_mode.setText("步行");
			history_detail_walk_img
					.setImageResource(R.drawable.trade_ped_mode_walk);
		}
		// Because of the null check, the map is fetched and set up only once per activity
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		drawTrace();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (marker.equals(marker2)) {
			if (aMap != null) {

			}
		}
		if (markerText != null) {
			markerText.setText("你点击的是" + marker.getTitle());
		}
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	public void initTracePoints(StepItem item) {
		points = TradeDBUtil.getInstance().getTraceData(item.flag);
	}

	public void drawTrace() {
		// With two or more stored points the line follows all of them; otherwise it is one
		// straight segment from start to end, in the same orange either way.
		if (points != null && points.size() > 1) {
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.geodesic(true);
			Polyline polyline = aMap.addPolyline(polylineOptions.addAll(points)
					.color(Color.rgb(247, 169, 91)));
			polyline.setGeodesic(true);
		} else {
			PolylineOptions op = new PolylineOptions();
			op.add(startLatLng);
			op.add(endLatLng);
			op.color(Color.rgb(247, 169, 91));
			aMap.addPolyline(op);
		}
		// The 0.5 anchor centres each marker icon on its coordinate; the start and end markers are
		// added whichever line branch ran.
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(startLatLng)
				.title("起始点").icon(BitmapDescriptorFactory.fromResource(R.drawable.trade_ped_sport_start))
				.draggable(true));
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(endLatLng)
				.title("结束点").icon(BitmapDescriptorFactory.fromResource(R.drawable.trade_ped_sport_end))
				.draggable(true));
	}

	@Override
	public void onMapLoaded() {
		// The camera centres on the start point at zoom 14, but only after the load callback, not
		// during init.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 14));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Closes the screen; the View parameter matches the click-handler signature.
	 */
	public void onBackPressClick(View view) {
		finish();
	}

}
