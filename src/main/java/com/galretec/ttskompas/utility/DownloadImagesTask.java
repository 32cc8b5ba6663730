/*
 * Downloads the image whose URL is stored as the ImageView's tag. The work runs on a background
 * thread through Apache HttpClient, and the result is shown in that view as an antialiased
 * BitmapDrawable.
 */
package com.galretec.ttskompas.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.radyalabs.irfan.util.AppUtility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImagesTask extends AsyncTask<Void, Void, Bitmap> {
	ImageView imageView = null;
	String urlTag;
	
	public DownloadImagesTask(ImageView imageView) {
		this.imageView = imageView;
		// The tag is read once, at construction, so it must already hold the URL string by then.
		urlTag = (String) imageView.getTag();
		
		AppUtility.logD("Image", urlTag);
	}

	@Override
	protected Bitmap doInBackground(Void... path) {
		return download_Image(urlTag);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Uses the view's resources so the drawable is scaled for the display density.
		BitmapDrawable bd=new BitmapDrawable(imageView.getResources(),result);
	    bd.setAntiAlias(true);
		
		this.imageView.setImageDrawable(bd);
	}

	private Bitmap download_Image(String url) {
		Bitmap img = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);

		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole response body into memory before decoding.
			BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			InputStream input = b_entity.getContent();

			BitmapFactory.Options op = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			op.inSampleSize = 1;

			img = BitmapFactory.decodeStream(input, null, op);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null when the request or the read throws, or when the bytes cannot be decoded as
		// an image.
		return img;
	}
}
