/*
 * One banner ad as the app receives it. It is Serializable because a tapped ad travels to
 * NewsContentActivity as the intent extra "ADInfo".
 */
package org.pelritra.news.api.model;

import java.io.Serializable;

/**
 * One banner ad: its picture, and the page it opens.
 */
public class ADInfo implements Serializable {
	private int    id;
	private String title;
	private String summary;
	private String url;
	private String pic;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}

	public String getPic() {
		return pic;
	}
}
