/*
 * Holds one shared ImageLoader and display options for round avatars, cached in memory and on
 * disk. The static block initialises the loader with default settings when the class first loads.
 */
package com.veldania.souyue.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.veldania.souyue.PedApplication;

/**
 * The app's image loader, set up once with the application context, and its round-avatar options.
 */
public class MyImageLoader {
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions Circleoptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

	static {
		// This runs on first use of the class, so PedApplication.getContext must already return a
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(PedApplication.getContext()));
	}
}
