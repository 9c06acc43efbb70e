/*
 * Holds a first-data index and a banner flag, which is false until set, with no logic beyond
 * getters and setters.
 */
package org.pelritra.news.api.model;

public class FirstVisibleItemNum {
	private boolean isBanner = false;
	private int firstData;

	public int getFirstData() {
		return firstData;
	}

	public boolean getIsBanner() {
		return isBanner;
	}

	public void setFirstData(int firstData) {
		this.firstData = firstData;
	}

	public void setIsBanner(boolean isBanner) {
		this.isBanner = isBanner;
	}

}
