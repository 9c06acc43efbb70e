/*
 * A news article with its vote, comment and view counts, read from the API or from the cached
 * articles JSON files. The datetime stays as raw text, and every getDatetime call parses it again
 * through ApiClient.parseDate. A list of articles travels to NewsContentActivity as one
 * Serializable intent extra.
 */
package org.pelritra.news.api.model;

import java.io.Serializable;

import org.pelritra.news.api.ApiClient;

/**
 * Equality and hash rely on id alone, so a page that repeats an article merges into one entry.
 */
public class Article implements Serializable {
	private int    id;
	private String title;
	private String summary;
	private String url;
	private String pic;
	private String datetime;
	private int    digg;
	private int    bury;
	private int    comment;
	private int    view;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// getClass is used rather than instanceof, so a subclass instance never equals an Article
		// with the same id. Two objects with id 199 and different titles are equal.
		if (o == null || getClass() != o.getClass())
			return false;
		return this.id == ((Article) o).id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which keeps hashCode consistent with the id-only equals.
		return id;
	}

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

	public long getDatetime() {
		return ApiClient.parseDate(datetime);
	}

	public int getDigg() {
		return digg;
	}

	public int getBury() {
		return bury;
	}

	public int getComment() {
		return comment;
	}

	public int getView() {
		return view;
	}

	/**
	 * The list item's text1 shows this.
	 */
	@Override
	public String toString() {
		return title;
	}
}
