/*
 * Looks up a drawable by resource id once, at construction, and keeps it in a public field.
 */
package org.pelritra.news.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceDrawable {

    public Drawable drawable;

    public ResourceDrawable(Context context, int resId) {
        drawable = context.getResources().getDrawable(resId);
    }
}
