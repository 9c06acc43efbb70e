/*
 * Shows a ViewPager's page titles as a horizontally scrolling row of tabs, with a drawable
 * indicator that slides between tabs as the pager scrolls. setViewPager must be called first: it
 * registers a page-change listener and builds one inflated tab per adapter page. The listener
 * writes the current position and scroll fraction into shared fields, scrolls the strip so the
 * indicator stays in view, and invalidates. draw then reads those same fields to place the
 * indicator and to repaint the neighbouring titles in the selected colour inside it. Tapping a tab
 * sets the pager's current item, which comes back to the strip through the same listener.
 */
package org.pelritra.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelritra.news.R;
import org.pelritra.news.tools.ScreenUtils;
import org.pelritra.news.tools.TextDrawable;

public class CategoryTabStrip extends HorizontalScrollView
{
	/**
	 * A single listener instance is handed to the pager in setViewPager; as an inner class it
	 * writes straight into this strip's fields.
	 */
	private final PageChangeListener pageListener = new PageChangeListener();
	/**
	 * The page index the pager reports scrolling from, and the fraction from 0 to 1 towards the
	 * next page. Both are set only in onPageScrolled and drive where the indicator is placed.
	 */
	private int currentPosition;
	private float positionOffset;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams tabLayoutParams;
	/**
	 * The gap kept between the indicator and the strip's visible edges when scrolling. It starts
	 * as 10 and is converted from dp to pixels in the constructor.
	 */
	private int tabPadding;

	private LinearLayout tabContainer;
	private ViewPager viewPager;
	private int pageCount;
	/**
	 * One reusable text drawable per slot, for the tabs at currentPosition minus one,
	 * currentPosition and currentPosition plus one, indexed by index - currentPosition + 1.
	 */
	private TextDrawable[] textDrawables;
	private Rect tabBounds;
	private Drawable rollerDrawable;
	/**
	 * The last scroll offset applied by scrollToTab, used to skip repeated scrollTo calls.
	 */
	private int lastScrollX;

	public CategoryTabStrip(Context context)
	{
		this(context, null);
		System.out.println("CTS---->11111111111");
	}

	public CategoryTabStrip(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		System.out.println("CTS---->22222222222");
	}

	public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		lastScrollX = 0;
		tabPadding = 10;
		currentPosition = 0;
		positionOffset = 0;
		System.out.println("CTS---->33333333333");
		inflater = LayoutInflater.from(context);
		textDrawables = new TextDrawable[3];
		for (int i = 0; i < textDrawables.length; i++)
		{
			textDrawables[i] = new TextDrawable(getContext());
		}
		tabBounds = new Rect();
		// Fill viewport stretches the tab container to the strip's width when the tabs together
		// are narrower than the strip.
		setFillViewport(true);
		setWillNotDraw(false);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(tabContainer);
		// The padding is in dp, so it scales with density: 10 dp at density 2 gives 20 px.
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, getResources().getDisplayMetrics());
		// Every tab shares this one params object and is a sixth of the screen width, so six tabs
		// fit across; on a 1080 px screen each tab is 180 px wide.
		tabLayoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) / 6, LinearLayout.LayoutParams.MATCH_PARENT);
		rollerDrawable = getResources().getDrawable(R.drawable.roller);
	}

	/**
	 * Scrolls just far enough to bring the indicator's current bounds inside the visible area with
	 * tabPadding to spare, checking the left edge first. Example with tabPadding 20, width 1080
	 * and scroll 0: an indicator ending at 1200 gives 1200 - 1080 + 20 = 140. The target is
	 * compared with lastScrollX, the last value set here, not with the live scroll position.
	 */
	private void scrollToTab(int tabPosition, int positionOffsetPixels)
	{
		// With no tabs, calculateIndicatorRect would find no child at currentPosition.
		if (pageCount == 0)
		{
			return;
		}
		calculateIndicatorRect(tabBounds);
		int newScrollX = lastScrollX;
		if (tabBounds.left < getScrollX() + tabPadding)
		{
			newScrollX = tabBounds.left - tabPadding;
		}
		else
		{
			if (tabBounds.right > getScrollX() + getWidth() - tabPadding)
			{
				newScrollX = tabBounds.right - getWidth() + tabPadding;
			}
		}
		if (newScrollX != lastScrollX)
		{
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}
	/**
	 * Inflates one tab, using the strip as parent only for inflation, then inserts it at its page
	 * index. A click moves the pager to that page, and the strip follows through the page
	 * listener.
	 */
	private void addTab(final int position, String title)
	{
		ViewGroup convertView = (ViewGroup) this.inflater.inflate(R.layout.category_tab, this, false);
		TextView categoryTextView = (TextView) convertView.findViewById(R.id.category_text);
		categoryTextView.setText(title);
		categoryTextView.setGravity(Gravity.CENTER);
		categoryTextView.setSingleLine();
		categoryTextView.setFocusable(true);
		categoryTextView.setTextColor(getResources().getColor(R.color.text_normal));
		convertView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewPager.setCurrentItem(position);
			}
		});
		tabContainer.addView(convertView, position, tabLayoutParams);
	}
	// Indicator bounds, interpolated between the current and the next tab while the pager scrolls
	private void calculateIndicatorRect(Rect outRect)
	{
		// Edges come from the title TextView offset by its tab's left, so the indicator spans the
		// text rather than the whole tab.
		ViewGroup currentTab = (ViewGroup) tabContainer.getChildAt(currentPosition);
		TextView categoryTextView = (TextView) currentTab.findViewById(R.id.category_text);
		float lineLeft = currentTab.getLeft() + categoryTextView.getLeft();
		float lineRight = lineLeft + categoryTextView.getWidth();
		// Blending is skipped at offset 0 and on the last tab, which has no next child. Example:
		// current text left 200, next text left 380, offset 0.25 gives 0.75 * 200 + 0.25 * 380 =
		// 245.
		if ((positionOffset > 0) && (currentPosition < pageCount - 1))
		{
			ViewGroup nextTab = (ViewGroup) tabContainer.getChildAt(currentPosition + 1);
			TextView nextCategoryTextView = (TextView) nextTab.findViewById(R.id.category_text);
			float nextTabLeft = nextTab.getLeft() + nextCategoryTextView.getLeft();
			float nextTabRight = nextTabLeft + nextCategoryTextView.getWidth();
			lineLeft = (1 - positionOffset) * lineLeft + positionOffset * nextTabLeft;
			lineRight = (1 - positionOffset) * lineRight + positionOffset * nextTabRight;
		}
		int left = (int) lineLeft + getPaddingLeft();
		int top = currentTab.getTop();
		int right = (int) lineRight + getPaddingLeft();
		// The bottom adds the text's top within the tab to the tab's full height, so the rect can
		// reach below the tab.
		int bottom = currentTab.getTop() + categoryTextView.getTop() + currentTab.getHeight();
		outRect.set(left, top, right, bottom);
	}
	private int getScrollRange()
	{
		System.out.println("getChildAt(0).getWidth(): " + getChildAt(0).getWidth() + "getWidth(): " + getWidth());
		System.out.println("getPaddingLeft(): " + getPaddingLeft() + "getPaddingRight(): " + getPaddingRight());
		// Maximum horizontal scroll: content width minus viewport width plus horizontal padding,
		// floored at 0. Example: a 1440 px container in a 1080 px view with no padding gives 360.
		return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
	}
	/**
	 * Requires viewPager and its adapter to be set. Every tab is rebuilt from scratch, and a null
	 * page title fails at toString.
	 */
	public void populateTabs()
	{
		this.tabContainer.removeAllViews();
		this.pageCount = this.viewPager.getAdapter().getCount();
		for (int i = 0; i < this.pageCount; i++)
		{
			addTab(i, this.viewPager.getAdapter().getPageTitle(i).toString());
		}
	}
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// With no tabs yet there is no indicator to draw.
		if (tabContainer.getChildCount() == 0)
		{
			return;
		}
		// The indicator is drawn after super.draw, so it sits over the tabs drawn in the normal
		// colour.
		calculateIndicatorRect(tabBounds);

		if (rollerDrawable != null)
		{
			rollerDrawable.setBounds(tabBounds);
			rollerDrawable.draw(canvas);
		}
		// Redraw the titles next to the current tab in the selected colour, clipped to the indicator
		for (int index = 0; index < tabContainer.getChildCount(); index++)
		{
			// Only the current tab and its two neighbours can overlap the indicator, so only they
			// are repainted; this range also keeps the textDrawables index between 0 and 2.
			if ((index >= currentPosition - 1) && (index <= currentPosition + 1))
			{
				ViewGroup tab = (ViewGroup) tabContainer.getChildAt(index);
				TextView categoryTextView = (TextView) tab.findViewById(R.id.category_text);
				if (categoryTextView == null)
				{
					continue;
				}
				TextDrawable textDrawable = textDrawables[(index - currentPosition + 1)];

				// Saving and restoring for each tab keeps one clip from narrowing the next.
				int saveCount = canvas.save();
				calculateIndicatorRect(tabBounds);
				canvas.clipRect(tabBounds);

				textDrawable.setText(categoryTextView.getText());
				textDrawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextView.getTextSize());
				textDrawable.setTextColor(getResources().getColor(R.color.text_selected));
				// Centres the text on its TextView: a 120 px wide view holding 80 px of text
				// starts the text 20 px in.
				int left = tab.getLeft() + categoryTextView.getLeft() + (categoryTextView.getWidth() - textDrawable.getIntrinsicWidth()) / 2 + getPaddingLeft();
				int top = tab.getTop() + categoryTextView.getTop() + (categoryTextView.getHeight() - textDrawable.getIntrinsicHeight()) / 2 + getPaddingTop();
				textDrawable.setBounds(left, top, left + textDrawable.getIntrinsicWidth(), top + textDrawable.getIntrinsicHeight());
				textDrawable.draw(canvas);

				canvas.restoreToCount(saveCount);
			}
		}
	}
	/**
	 * The pager is stored before the adapter check, and the check throws if the pager has no
	 * adapter. setOnPageChangeListener replaces any listener already set on the pager.
	 */
	public void setViewPager(ViewPager pager)
	{
		this.viewPager = pager;
		if (pager.getAdapter() == null)
		{
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(this.pageListener);
		populateTabs();
	}
	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		private PageChangeListener()
		{
		}

		@Override
		public void onPageSelected(int position)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			CategoryTabStrip.this.currentPosition = position;
			CategoryTabStrip.this.positionOffset = positionOffset;
			View currentTab = CategoryTabStrip.this.tabContainer.getChildAt(position);
			// The part of the current tab's width already covered: 0.5 of a 180 px tab gives 90.
			int pageScrollX = (int) (positionOffset * currentTab.getWidth());
			CategoryTabStrip.this.scrollToTab(position, pageScrollX);
			// Redraws so that draw picks up the new position and offset.
			CategoryTabStrip.this.invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Once the pager settles, the first and last pages pin the strip
			// to its ends.
			if (state == ViewPager.SCROLL_STATE_IDLE)
			{
				if (CategoryTabStrip.this.viewPager.getCurrentItem() == 0)
				{
					CategoryTabStrip.this.scrollTo(0, 0);
				}
				else if (CategoryTabStrip.this.viewPager.getCurrentItem() == CategoryTabStrip.this.pageCount - 1)
				{
					CategoryTabStrip.this.scrollTo(CategoryTabStrip.this.getScrollRange(), 0);
				}
				else
				{
					// Middle pages rely on scrollToTab, which uses the currentPosition and
					// positionOffset stored by the last onPageScrolled.
					CategoryTabStrip.this.scrollToTab(CategoryTabStrip.this.viewPager.getCurrentItem(), 0);
				}
			}
		}
	}
}
