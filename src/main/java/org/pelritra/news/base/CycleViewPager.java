/*
 * Runs a headline image carousel as a fragment. onCreateView builds the pager, indicator row,
 * content frame and handler, so it must run before setData or setAutoScroll. setData fills the
 * pager with the caller's image views and one dot per real image. In looping mode the list must
 * carry an extra page at each end standing for the last and first image; page changes map those
 * end pages to real ones, and the pager jumps there once scrolling stops. Auto-scroll is a task
 * that reposts itself on the handler.
 */
package org.pelritra.news.base;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.pelritra.news.R;
import org.pelritra.news.api.model.ADInfo;

/**
 * 头条新闻图片轮播控件
 *
 * */
@SuppressLint ("NewApi")
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	// Auto-scroll period in milliseconds; the task also compares this value, less 500, with the
	// time since the last scroll.
	private int intervalMillis = 5000;
	private int currentPosition = 0;

	private boolean isDragging = false;
	private boolean isLooping = false;
	private boolean isAutoScrolling = false;

	// Set when scrolling goes idle and after each auto-advance, so a recent manual swipe delays
	// the next auto-advance.
	private long lastScrollTime = 0L;

	// Message codes the handler tells apart: one advances a page, the other only reschedules the
	// task.
	private int    scrollMessage = 100;
	private int resumeMessage = 101;

	private LinearLayout indicatorLayout;
	private FrameLayout contentLayout;
	private BaseViewPager viewPager;

	private ImageView[] indicators;
    private ContextHandler handler;
	private CycleAdapter adapter;

	final Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			// Returning without posting ends the cycle, and only a new setAutoScroll(true) starts
			// it again.
			if (getActivity() == null || getActivity().isFinishing() || !isAutoScrolling) {
				return;
			}

			// With the 5000 ms default, a scroll 3000 ms ago is under 4500, so the task only
			// reschedules instead of moving.
			if (System.currentTimeMillis() - lastScrollTime > intervalMillis - 500) {
				handler.sendEmptyMessage(scrollMessage);
			} else {
				handler.sendEmptyMessage(resumeMessage);
			}
		}
	};

	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private List<ADInfo>   adInfos;

	private ItemClickListener itemClickListener;
	private BaseViewPager     outerViewPager;

	public static interface ItemClickListener {
		void onItemClick(ADInfo info, int position, View imageView);
	}

	private void highlightIndicator(int position) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(R.drawable.icon_point);
		}
		// A position at or past the dot count leaves every dot plain.
		if (indicators.length > position) {
			indicators[position].setBackgroundResource(R.drawable.icon_point_pre);
		}
	}

	public void layoutIndicator() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		// count is the last page index. With real images A B C looping there are five pages and
		// count is 4: page 0 maps to 3, page 4 maps to 1, and the dot is currentPosition minus 1.
		int count = imageViews.size() - 1;
		currentPosition = position;
		if (isLooping) {
			if (position == 0) {
				currentPosition = count - 1;
			} else {
				if (position == count) {
					currentPosition = 1;
				}
			}
			position = currentPosition - 1;
		}
		highlightIndicator(position);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void setData(List<ImageView> imageViews, List<ADInfo> adInfos, ItemClickListener itemClickListener) {
		setDataWithPosition(imageViews, adInfos, itemClickListener, 0);
	}

	public void setDataWithPosition(List<ImageView> imageViews, List<ADInfo> adInfos, ItemClickListener itemClickListener,int position) {
		this.itemClickListener = itemClickListener;
		this.adInfos = adInfos;
		this.imageViews.clear();
		// An empty list hides the whole control and leaves the old indicators and adapter in
		// place. A later non-empty list shows it again.
		if (imageViews.size() == 0) {
			contentLayout.setVisibility(View.GONE);
			return;
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			for (ImageView view : imageViews) {
				this.imageViews.add(view);
			}
		}

		int count = imageViews.size();

		//循环模式下首尾各多一张图片，不显示指示点
		if (isLooping) {
			count = count - 2;
		}
		// isLooping is read here, so setLooping or setAutoScroll must come before setData for the
		// dot count to leave out the two end pages.
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();

		for (int i = 0; i < indicators.length; i++) {

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
			indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
			indicatorLayout.addView(view);
		}
		adapter = new CycleAdapter();
		highlightIndicator(0);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// The range check uses the full page count, end pages included; when looping, the index is
		// then shifted past the front page, so 2 becomes 3.
		if(position < 0  || position >= imageViews.size()){
			position = 0;
		}

		if (isLooping) {
			position = position + 1;
		}
		viewPager.setCurrentItem(position);
	}

	public void setLooping(boolean looping) {
		this.isLooping = looping;
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as changed makes the pager rebuild all pages whenever the
			// adapter is notified.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		public View createItemView(ViewGroup container, int position) {
			// The same ImageView objects are added and removed, so destroyItem must detach a view
			// before it can be added again.
			ImageView imageView = imageViews.get(position);
			if (itemClickListener != null) {
				imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// The ad is looked up from currentPosition at click time, not from this
						// page's position. When looping, the extra first page shifts it by one.
						itemClickListener.onItemClick(adInfos.get(isLooping ? currentPosition - 1 : currentPosition), currentPosition, v);
                    }
                });
			}
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	public void onPageScrollStateChanged(int status) {
		// A drag holds off auto-advance, which checks isDragging; every other state clears it.
		if (status == ViewPager.SCROLL_STATE_DRAGGING) {
			isDragging = true;
		} else {
			if (status == ViewPager.SCROLL_STATE_IDLE) {
				if(outerViewPager != null){
					outerViewPager.setScrollable(true);
				}
				lastScrollTime = System.currentTimeMillis();
				// Jumping without animation to currentPosition moves off an end page onto the real
				// page it stands for.
				viewPager.setCurrentItem(currentPosition, false);
			}
			isDragging = false;
		}
	}

	public void setAutoScroll(boolean couldAutoScroll) {
		this.isAutoScrolling = couldAutoScroll;
		// Auto-scroll turns looping on even when passed false, and posting the task needs the
		// handler that onCreateView creates.
		isLooping = true;
		if (couldAutoScroll) {
			handler.postDelayed(autoScrollTask, intervalMillis);
		}
	}

	public boolean isLooping() {
		return this.isLooping;
	}

	public void setInterval(int millis) {
		this.intervalMillis = millis;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These views must exist before setData, setAutoScroll or layoutIndicator touch them.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (BaseViewPager) contentView.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) contentView.findViewById(R.id.layout_viewpager_indicator);
		contentLayout = (FrameLayout) contentView.findViewById(R.id.layout_viewager_content);

		handler = new ContextHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == scrollMessage && imageViews.size() != 0) {
					if (!isDragging) {
						int count = imageViews.size() + 1;
						// The next page wraps to 0 after the last one; with five looping pages and
						// currentPosition 3 it animates to 4, which onPageSelected maps back to 1.
						int currentItem = (currentPosition + 1) % imageViews.size();
						viewPager.setCurrentItem(currentItem, true);
						if (currentItem == count) {
							viewPager.setCurrentItem(1, false);
						}
					}
					lastScrollTime = System.currentTimeMillis();
					// Removing before posting keeps a single pending task.
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, intervalMillis);
				} else if(msg.what == resumeMessage && imageViews.size() != 0){
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, intervalMillis);
				}
			}
		};

		return contentView;
	}

}
