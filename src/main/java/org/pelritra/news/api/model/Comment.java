/*
 * Holds one comment's id, text, nickname and raw datetime string; equality and hash use only cid,
 * and the date string is parsed each time it is read.
 */
package org.pelritra.news.api.model;

import org.pelritra.news.api.ApiClient;

public class Comment {
	private int    cid;
	private String comment;
	private String datetime;
	private String nickname;

	@Override
	public boolean equals(Object o) {
		if (this != o) {
			if (o == null || getClass() != o.getClass())
				return false;
			Comment comment = (Comment) o;
			// Two comments with the same cid are equal even when their text differs, which matches
			// hashCode returning cid.
			return this.cid == comment.cid;
		} else {
			return true;
		}
	}

	public int getCid() {
		return cid;
	}

	public String getComment() {
		return comment;
	}

	public long getDatetime() {
		// The raw string stays stored, and ApiClient.parseDate turns it into a long on every call.
		return ApiClient.parseDate(datetime);
	}

	public String getNickname() {
		return nickname;
	}

	@Override
	public int hashCode() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		return cid + " : " + comment;
	}

}
