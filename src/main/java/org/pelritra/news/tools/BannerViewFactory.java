/*
 * Inflates the banner layout as an ImageView and has the shared ImageLoader fill it from the URL;
 * the view is returned at once, before the image arrives.
 */
package org.pelritra.news.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.pelritra.news.R;

public class BannerViewFactory {

	public static ImageView createBannerView(Context context, String url)
	{
		ImageView bannerView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, bannerView);

		return bannerView;
	}
}
