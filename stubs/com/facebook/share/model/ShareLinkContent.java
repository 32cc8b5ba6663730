// Plain stand-in for Facebook's ShareLinkContent (a share service, not rebuilt here): the link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
	/**
	 * Public fields take the place of the getters the Facebook SDK class offers, such as
	 * getContentUrl().
	 */
	public final String title, description;
	public final Uri imageUrl, contentUrl;

	private ShareLinkContent(Builder builder) {
		title = builder.title;
		description = builder.description;
		imageUrl = builder.imageUrl;
		contentUrl = builder.contentUrl;
	}

	public static final class Builder {
		private String title, description;
		private Uri imageUrl, contentUrl;

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
