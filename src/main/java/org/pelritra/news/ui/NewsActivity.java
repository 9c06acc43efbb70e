/*
 * Builds its screen from data that SplashActivity has already placed in its static menus and
 * adInfos. The top is an auto-scrolling looping banner of ads, and below it is a pager with one
 * ArticleListFragment per menu, labelled by a CategoryTabStrip. Both onArticleSelected (the
 * ArticleLoadCallback method) and a banner click start NewsContentActivity, with a
 * "news_content_activity" extra of "Menus" or "ADINFO" telling the two launches apart. onCreate
 * also configures the shared ImageLoader, hides the action bar and shows a progress dialog while
 * an update check runs. Lifecycle callbacks report to Analytics.
 */
package org.pelritra.news.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.pelritra.news.R;
import org.pelritra.news.api.model.ADInfo;
import org.pelritra.news.api.model.Article;
import org.pelritra.news.api.model.FirstVisibleItemNum;
import org.pelritra.news.api.model.Menu;
import org.pelritra.news.base.CycleViewPager;
import org.pelritra.news.fragment.ArticleListFragment;
import org.pelritra.news.tools.Analytics;
import org.pelritra.news.tools.ArticleLoadCallback;
import org.pelritra.news.tools.BannerViewFactory;
import org.pelritra.news.tools.ScreenUtils;
import org.pelritra.news.view.CategoryTabStrip;

/**
 * Article list activity: a banner above tab pages of article categories.
 */

public class NewsActivity extends AppCompatActivity implements ArticleLoadCallback {

	public static FirstVisibleItemNum firstVisibleItem = new FirstVisibleItemNum();
	private MenuPagerAdapter pagerAdapter;
	private ViewPager pager;
	private CategoryTabStrip categoryStrip;

	private CycleViewPager cycleViewPager;
	private FrameLayout bannerLayout;
	private Button closeButton;
	private ProgressDialog progressDialog;

	/**
	 * Banner views padded with a copy of the last ad at the front and a copy of the first ad at
	 * the end.
	 */
	private List<ImageView> bannerImages = new ArrayList<>();
	private List<ADInfo> adInfos = new ArrayList<>();
	/**
	 * Last position whose page title the adapter requested; saved in onSaveInstanceState.
	 */
	private int selectedPosition = 0;
	private ArrayList<Menu> menus = new ArrayList<>();

	/**
	 * Acts only while the banner loops. The click position counts the leading padded copy, so it
	 * is reduced by one; for example, view 1 is ad 0. With no ad infos, a toast shows the adjusted
	 * position instead.
	 */
	private CycleViewPager.ItemClickListener bannerClickListener = new CycleViewPager.ItemClickListener() {
		@Override
		public void onItemClick(ADInfo info, int position, View view) {
			if (cycleViewPager.isLooping()) {
				position = position - 1;
				if ((adInfos != null) && (adInfos.size() > 0)) {
					Intent intent = new Intent(NewsActivity.this,
							NewsContentActivity.class);
					intent.putExtra("news_content_activity", "ADINFO");
					intent.putExtra("ADInfo", info);
					intent.putExtra("ADInfo_current", position);
					startActivity(intent);
				} else {
					Toast.makeText(NewsActivity.this, "position-->" + position,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Sets the banner height to half the screen width (1080 px wide gives 540). This needs at
	 * least one entry in SplashActivity.adInfos, since get(size - 1) on an empty list throws
	 * IndexOutOfBoundsException. It also needs a LinearLayout parent for the params cast to
	 * succeed.
	 */
	@SuppressLint("NewApi")
	private void initBanner() {

		bannerLayout = (FrameLayout) findViewById(R.id.banner_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayout
				.getLayoutParams();
		layoutParams.height = ScreenUtils.getScreenWidth(NewsActivity.this) / 2;
		bannerLayout.setLayoutParams(layoutParams);
		closeButton = (Button) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the banner only for this activity instance; the choice is not stored
				// anywhere.
				bannerLayout.setVisibility(View.GONE);
			}
		});

		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		adInfos = SplashActivity.adInfos;
		// For ads a, b and c, the list becomes c, a, b, c, a: five views for three ads.
		bannerImages.add(BannerViewFactory.createBannerView(this, adInfos.get(
				adInfos.size() - 1).getPic()));// 将最后一个ImageView添加进来
		for (int i = 0; i < adInfos.size(); i++) {
			bannerImages.add(BannerViewFactory
					.createBannerView(this, adInfos.get(i).getPic()));
		}
		bannerImages.add(BannerViewFactory.createBannerView(this, adInfos.get(0)
				.getPic()));// 将第一个ImageView添加进来

		cycleViewPager.setLooping(true);
		// 在加载数据前设置是否循环
		cycleViewPager.setData(bannerImages, adInfos, bannerClickListener);
		// 设置轮播
		cycleViewPager.setAutoScroll(true);
		// 设置轮播时间
		cycleViewPager.setInterval(2000);
		cycleViewPager.layoutIndicator();
	}

	/**
	 * Configures the process-wide ImageLoader with stub, empty and error drawables, memory and
	 * disk caching, and MD5 file names. It keeps one cached size per image in memory and uses LIFO
	 * order, so the most recently requested images load first.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_stub).showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Creates the indeterminate dialog that onCreate shows and that onDestroy and UpdateListener
	 * dismiss. This must run before initTabs, which uses pager.
	 */
	private void initViews() {
		pager = (ViewPager) findViewById(R.id.view_pager);
		categoryStrip = (CategoryTabStrip) findViewById(R.id.category_strip);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
	}

	private void initTabs() {

		// The adapter's count and pages come from this field, so it must be assigned before
		// setAdapter.
		menus = SplashActivity.menus;
		pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Attached after setAdapter so the strip sees a pager that already has its adapter.
		categoryStrip.setViewPager(pager);

	}

	@Override
	public void onLoadFailed(String message) {

	}

	/**
	 * Opens the chosen article with its menu, the whole article list and the chosen index, marked
	 * "Menus".
	 */
	@Override
	public void onArticleSelected(Menu menu, ArrayList<Article> articles,
			int index) {
		Intent intent = new Intent(NewsActivity.this, NewsContentActivity.class);
		intent.putExtra("news_content_activity", "Menus");
		intent.putExtra("article_activity_menu", menu);
		intent.putExtra("article_activity_article_list",
				articles);
		intent.putExtra("article_activity_current", index);
		startActivity(intent);

	}

	/**
	 * Clears every display option, turns the title back on, then hides the bar.
	 * getSupportActionBar returns null when the theme has no action bar, so this needs a theme
	 * that provides one.
	 */
	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar
				.setDisplayOptions(0);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);

		initViews();
		initTabs();
		initActionBar();
		initImageLoader();
		initBanner();
		// The dialog stays up until the update check calls UpdateListener.a(), which dismisses it,
		// or until onDestroy.
		progressDialog.show();

		com.baidu.autoupdatesdk.c.a(this, new UpdateListener());
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		progressDialog.dismiss();
		super.onDestroy();
	}

	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Same two-press rule as MainActivity: a second press within 2000 ms of the toast
			// finishes the activity and ends the process.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tracking stops on every pause and starts again in onResume.
		Analytics.stopTracking(NewsActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.initTracking(NewsActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves selectedPosition and the menu list under these two keys.
		if (outState != null) {
			outState.putInt("selected_navigation_drawer_position",
					selectedPosition);
			outState.putSerializable("tab_menus", menus);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.reportActivityStop(this);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position, so
	 * each ArticleListFragment is built once per position while the fragment manager keeps it.
	 */
	public class MenuPagerAdapter extends FragmentPagerAdapter {

		public MenuPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ArticleListFragment.newInstance(menus.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Each title request also stores its position in selectedPosition, so it holds the
			// last title asked for, which is not necessarily the page on screen.
			selectedPosition = position;
			return menus.get(position).getName();
		}
	}

	private class UpdateListener implements com.baidu.autoupdatesdk.f {
		@Override
		public void a() {
			progressDialog.dismiss();
		}

	}
}
