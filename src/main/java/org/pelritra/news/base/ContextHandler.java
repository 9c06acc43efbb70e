/*
 * A Handler that only keeps the Context passed to its constructor in a package-visible field.
 */
package org.pelritra.news.base;

import android.content.Context;
import android.os.Handler;

/** 
 * 对handler的服用和封装
 *
 */
public class ContextHandler  extends Handler {

	Context context;
	public  ContextHandler(Context context){
		this.context = context;
	}
}
