/*
 * Groups stateless helpers for toasts, parts of today's date, date text in yyyy-MM-dd, and image
 * display through the Universal Image Loader singleton. initImageLoader must run before
 * loadRoundCornerIcon. loadRoundCornerIcon starts from optionAlbum, so every image shares its
 * placeholder and caching. Each date call makes its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.talvitec.system.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.elrotia.system.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Toasts, dates as the service writes them (yyyy-MM-dd) and image loading.
 */
public class Utils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 相册图片的显示选项 */
	public static DisplayImageOptions optionAlbum = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_pic_unload)
			.showImageForEmptyUri(R.drawable.ic_pic_unload)
			.showImageOnFail(R.drawable.ic_pic_unload)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// The check keeps a second call from initialising the global loader again.
			// createDefault gives the library's default caches and threads.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * "yyyy-MM-dd" to milliseconds since 1970; 0 when the text is no such date.
	 */
	public static long String2Utc(String date) {
		try {
			// Parsing is lenient by default, so a month of 13 rolls into the next year instead of
			// giving 0, and text after the date is ignored. Only text that does not start with the
			// pattern gives 0. The device's time zone sets which instant midnight is.
			return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getCurrentYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/** 1 to 12 */
	public static String getCurrentMonth() {
		// Calendar.MONTH counts from 0, hence the + 1: January is 0 + 1 = 1. No leading zero is
		// added, so the text can be a single digit.
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public static String getCurrentDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public static String getCurrentDate() {
		// A shift of 0 days reuses the formatting of getNextDay to give today as yyyy-MM-dd.
		return getNextDay(new Date(), 0);
	}

	/**
	 * The day that lies days after date (before it when negative), as "yyyy-MM-dd".
	 */
	public static String getNextDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// add carries across month and year ends, so one day after the last day of a month is the
		// first of the next.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
	}

	/**
	 * Loads url into img with corners rounded by roundPx; a targetWidth above 0 decodes the image
	 * at about that size.
	 */
	public static void loadRoundCornerIcon(ImageView img, String url, int targetWidth, int roundPx) {
		// cloneFrom keeps the placeholder and caching of optionAlbum and changes only the
		// displayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(optionAlbum)
				.displayer(new RoundedBitmapDisplayer(roundPx)).build();
		// A square target lets the loader decode a smaller bitmap. Null leaves sizing to the image
		// view.
		ImageSize size = targetWidth > 0 ? new ImageSize(targetWidth, targetWidth) : null;
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(img), options, size, null, null);
	}
}
