/*
 * Holds the details a version check returns: changelog, checksum, download url, size, version
 * code, name and a datetime string. Accessors use camelCase while the fields keep underscore
 * names.
 */
package org.pelritra.news.api.model;

public class Version {
	private String changelog;
	private String checksum;
	private String datetime;
	private int    size;
	private String url;
	private int version_code;
	private String version_name;


	public String getChangelog() {
		return changelog;
	}

	public String getChecksum() {
		return checksum;
	}

	public String getDatetime() {
		return datetime;
	}

	public int getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public int getVersionCode() {
		return version_code;
	}

	public String getVersionName() {
		return version_name;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(int version_code) {
		this.version_code = version_code;
	}

	public void setVersionName(String version_name) {
		this.version_name = version_name;
	}

	@Override
	public String toString() {
		// For example, code 12, name 1.2 and datetime d print as "[12] 1.2 @ d"; datetime stays an
		// unparsed string here, unlike Comment.
		return "[" + version_code + "] " + version_name + " @ " + datetime;
	}


}
