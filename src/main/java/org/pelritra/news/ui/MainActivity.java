/*
 * Hosts four child activities (news, cases, store and water) as pages of a ViewPager through a
 * LocalActivityManager, and a radio group selects the page. onCreate must set context and call
 * dispatchCreate before initPager starts the children. Each later lifecycle callback is forwarded
 * to the manager so the children follow the host. Back needs two presses within two seconds to
 * exit.
 */
package org.pelritra.news.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.pelritra.news.R;

public class MainActivity extends Activity {
	RadioButton newsTab;
	RadioButton casesTab;
	RadioButton storeTab;
	RadioButton waterTab;
	Context context = null;
	LocalActivityManager localActivityManager = null;

	private RadioGroup tabGroup;
	ViewPager viewPager = null;
	private int currentIndex = 0;

	/**
	 * Starts the child activity under id and returns its window's decor view, which becomes one
	 * page of the pager.
	 */
	private View startTabActivity(String id, Intent intent) {
		return localActivityManager.startActivity(id, intent).getDecorView();
	}

	private void initTabs() {
		tabGroup = (RadioGroup) findViewById(R.id.rg);
		newsTab = (RadioButton) findViewById(R.id.btn_1);
		casesTab = (RadioButton) findViewById(R.id.btn_2);
		storeTab = (RadioButton) findViewById(R.id.btn_3);
		waterTab = (RadioButton) findViewById(R.id.btn_4);
	}

	/**
	 * The page order here (news, cases, store, water) must match the indexes 0 to 3 that
	 * TabCheckListener selects.
	 */
	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		ArrayList<View> tabs = new ArrayList<>();
		Intent newsIntent = new Intent(context, NewsActivity.class);
		tabs.add(startTabActivity("news", newsIntent));
		Intent caseIntent = new Intent(context, CasesActivity.class);
		tabs.add(startTabActivity("cases", caseIntent));
		Intent storeIntent = new Intent(context, StoreActivity.class);
		tabs.add(startTabActivity("store", storeIntent));
		Intent waterIntent = new Intent(context, WaterActivity.class);
		tabs.add(startTabActivity("water", waterIntent));

		viewPager.setAdapter(new TabPagerAdapter(tabs));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = MainActivity.this;
		// dispatchCreate must come before initPager, because the manager refuses to start child
		// activities until the host has been created.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		initTabs();
		// Set after initTabs, since initTabs is what assigns tabGroup.
		tabGroup.setOnCheckedChangeListener(new TabCheckListener());
		// 初始化pager
		initPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the host is finishing, so the children can be
		// finished along with it.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(isFinishing());
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a toast at 10000 ms and a next press at 11500 ms gives a 1500 ms gap,
			// within 2000, so the app exits. A press at 12500 ms instead shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process, not just this activity, so the hosted children end with
				// it.
				System.exit(0);
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.btn_1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.btn_2:
				viewPager.setCurrentItem(1);
				break;
			case R.id.btn_3:
				viewPager.setCurrentItem(2);
				break;
			case R.id.btn_4:
				viewPager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
	}

	// 适配器
	public class TabPagerAdapter extends PagerAdapter {
		/**
		 * Holds the decor views from initPager. Pages are these fixed views, not views created per
		 * position.
		 */
		List<View> views = new ArrayList<View>();

		public TabPagerAdapter(ArrayList<View> tabs) {
			views = tabs;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check works because instantiateItem returns the page view itself as the
			// key object.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		/**
		 * Removes only the view; the child activity stays alive in the manager, and
		 * instantiateItem can add the same view back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
