/*
 * execute hands the download to a shared pool of three threads. The worker reads the whole body
 * into memory and decodes it with decode. finish posts the listener call to the main thread, and
 * every outcome goes through it. setSizeOption sets a width limit that decode reads on the worker
 * thread when it runs.
 */
package com.galretec.ttskompas.utility.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one image off the main thread and hands a Bitmap of its own to the listener on the
 * main thread; a null or empty url, or a failed download, gives onFinish(null, code).
 */
public class ImageDownloader {

	public interface OnImageFinishDownload {
		void onFinish(Bitmap bitmap, int returnCode);
	}

	/**
	 * Shared by all instances, so at most three downloads run at once and any others wait in the
	 * pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final OnImageFinishDownload listener;
	/**
	 * A value of 0 means no width limit.
	 */
	private int maxWidth = 0;

	public ImageDownloader(String url, Context context, OnImageFinishDownload listener) {
		this.url = url;
		this.listener = listener;
	}

	/**
	 * Decodes the image down to at most width pixels wide, keeping its aspect ratio.
	 */
	public void setSizeOption(int width, boolean scaleDown) {
		// With scaleDown false the limit resets to 0 and the width is ignored. Calls made after
		// the worker has decoded have no effect.
		maxWidth = scaleDown ? width : 0;
	}

	public void execute() {
		if (url == null || url.isEmpty()) {
			finish(null, -1);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				Bitmap bitmap = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 leaves the bitmap null and is passed on as
					// returnCode. -1 remains when an exception is thrown before a status is read.
					code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK)
						bitmap = decode(read(connection.getInputStream()));
					connection.disconnect();
				} catch (Exception e) {
					AppUtility.logD("ImageDownloader", url + " " + e);
				}
				finish(bitmap, code);
			}
		});
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample while halving the width once more still reaches maxWidth. For
		// example, 1000 px with maxWidth 300: 1000/2=500 is at least 300, so the sample becomes 2.
		// 1000/4=250 is below 300, so it stops and the image decodes at about 500 px.
		while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Scales away whatever width sampling left over. In the example, 500 px becomes 300 px
		// wide, and the height is scaled by the same ratio but kept at least 1.
		if (bitmap != null && maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth,
					Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
			// The sampled bitmap is freed because the scaled copy replaces it.
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private void finish(final Bitmap bitmap, final int code) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread whatever thread called finish, including the direct call
				// made for an empty url.
				listener.onFinish(bitmap, code);
			}
		});
	}
}
