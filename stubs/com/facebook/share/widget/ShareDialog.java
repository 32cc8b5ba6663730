// Plain stand-in for Facebook's ShareDialog (a share service, not rebuilt here): it shows what would be
// shared in a toast.
package com.facebook.share.widget;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	/**
	 * Shows a toast, not Facebook's share dialog.
	 */
	public void show(ShareLinkContent content) {
		Toast.makeText(activity, "Facebook: " + content.title + " - " + content.description, Toast.LENGTH_LONG).show();
	}
}
