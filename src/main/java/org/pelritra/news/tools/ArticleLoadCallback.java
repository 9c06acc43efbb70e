/*
 * Receives the result of loading articles: either the menu, its article list and the chosen index,
 * or an error message.
 */
package org.pelritra.news.tools;

import java.util.ArrayList;

import org.pelritra.news.api.model.Article;
import org.pelritra.news.api.model.Menu;

public interface ArticleLoadCallback
{

	public void onArticleSelected(Menu menu, ArrayList<Article> articles, int index);
	public void onLoadFailed(String errorMessage);
}
