/*
 * One news category. NewsActivity builds one tab per Menu, in list order, and uses the name as the
 * tab title.
 */
package org.pelritra.news.api.model;

import java.io.Serializable;

/**
 * One news category. The string form is the name, which ArticleListFragment compares.
 */
public class Menu implements Serializable {
	private int    id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
