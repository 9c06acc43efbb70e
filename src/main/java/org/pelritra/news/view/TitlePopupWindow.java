/*
 * A focusable popup that lists image items below an anchor view and reports which one is tapped.
 * addItem collects items and marks the list dirty. showAt reads the anchor's screen position,
 * rebuilds the adapter only when the list is dirty, and shows the popup below the anchor. The
 * inner adapter reads the outer items list directly and shows each item's drawable as an icon
 * background. A tap dismisses the popup, then passes the item and its index to the listener if one
 * is set.
 */
package org.pelritra.news.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.pelritra.news.R;
import org.pelritra.news.tools.ResourceDrawable;
import org.pelritra.news.tools.ScreenUtils;

public class TitlePopupWindow extends PopupWindow
{
	private Context context;
	private int gravity;
	private ListView listView;
	/**
	 * The gap in pixels from the right edge of the screen, used in showAt.
	 */
	protected final int popupOffset = 10;

	private int screenWidth;
	private int screenHeight;
	private Rect anchorRect = new Rect();
	private ArrayList<ResourceDrawable> items;
	/**
	 * A reused buffer for the anchor's on-screen x and y.
	 */
	private final int[] locationOnScreen = new int[2];

	/**
	 * Set by addItem and cleared by refreshAdapter. Until the first show after an add, the list
	 * keeps its previous adapter, or none at all.
	 */
	private boolean dirty;
	private OnTitleSelectListener listener;

	public TitlePopupWindow(Context context, int width, int height)
	{
		gravity = Gravity.NO_GRAVITY;
		items = new ArrayList<ResourceDrawable>();
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		screenWidth = ScreenUtils.getScreenWidth(this.context);
		screenHeight = ScreenUtils.getScreenHeight(this.context);

		setWidth(width);
		setHeight(height);

		// A background drawable is what lets PopupWindow close on outside touches and the back key
		// on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());

		setContentView(LayoutInflater.from(context).inflate(R.layout.news_title_popup, null));
		setupListView();
	}

	private void setupListView()
	{
		listView = (ListView) getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TitlePopupWindow.this.dismiss();
				if (listener != null)
				{
					listener.onTitleSelected(items.get(position), position);
				}
			}
		});
	}

	private void refreshAdapter()
	{
		dirty = false;
		// A new adapter is made on each refresh, so the list is rebuilt from the current items.
		listView.setAdapter(new TitleAdapter(context));
	}

	public void showAt(View anchor)
	{
		anchor.getLocationOnScreen(locationOnScreen);
		anchorRect.set(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + anchor.getWidth(), locationOnScreen[1] + anchor.getHeight());

		// Items were added since the last show, rebuild the list
		if (dirty)
		{
			refreshAdapter();
		}


			// x is the screen width minus popupOffset minus half the popup width: 1080 - 10 - 200
			// = 870 for a 400 px popup. y is 8 px below the anchor's bottom.
			showAtLocation(anchor, gravity, screenWidth - popupOffset - getWidth() / 2, anchorRect.bottom + 8);
	}

	/**
	 * Replaces the click listener set in setupListView, so once this is called, taps no longer
	 * dismiss the popup or reach OnTitleSelectListener.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		listView.setOnItemClickListener(listener);
	}

	public void addItem(ResourceDrawable item)
	{
		// Null items are ignored and leave the dirty flag unchanged.
		if (item != null)
		{
			items.add(item);
			dirty = true;
		}
	}

	public class TitleAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;

		private TitleAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the row view and its holder when the list passes one back, and inflates a new
			// row only when none is given.
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.menu_listview_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.news_menu_item_layout);
				holder.icon = (ImageView) convertView.findViewById(R.id.news_menu_item_img);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ResourceDrawable item = items.get(position);
			holder.icon.setBackground(item.drawable);
			return convertView;
		}
	}

	/**
	 * Caches a row's views so that getView skips findViewById when a row is reused.
	 */
	static class ViewHolder
	{
		public RelativeLayout layout;
		public ImageView icon;
	}

	public interface OnTitleSelectListener
	{
		void onTitleSelected(ResourceDrawable item, int position);
	}
}
