/*
 * Drives the article list of the first news tab against the local API. It covers the first page,
 * paging on scroll, merging, the error view, pull to refresh, the disk cache and opening an
 * article. Each test first runs the splash so that NewsActivity has menus to build tabs from. It
 * then polls the list's adapter with TestSupport.waitFor while responses arrive on the main
 * looper. The api rule's server is stopped and restarted mid-test to force failures.
 */
package org.pelritra.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.TestSupport;
import org.pelritra.news.api.model.Article;
import org.pelritra.news.ui.NewsActivity;
import org.pelritra.news.ui.NewsContentActivity;
import org.pelritra.news.view.MyRoundedBitmap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArticleListFragmentTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    private NewsActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.splash();
    }

    /** Opens the news screen and finds the list of its first category, 首页 (id 1). */
    private void open() {
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so position
        // 0 finds the first tab's fragment.
        ArticleListFragment fragment = (ArticleListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        list = (ListView) fragment.getView().findViewById(R.id.lvArticles);
    }

    private ListAdapter articles() {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter wrapper.
        // The wrapped adapter holds only the articles.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private int[] ids() {
        int[] ids = new int[articles().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Article) articles().getItem(i)).getId();
        }
        return ids;
    }

    private void assertNewestFirstWithoutRepeats() {
        int[] ids = ids();
        for (int i = 1; i < ids.length; i++) {
            // Strictly decreasing ids prove both the newest-first order and that no article
            // appears twice.
            assertTrue(ids[i - 1] > ids[i]);
        }
    }

    private View errorView() {
        // The list sits inside a PtrFrameLayout, and that frame's parent holds the error view as
        // its second child.
        return ((android.view.ViewGroup) list.getParent().getParent()).getChildAt(1);
    }

    @Test
    public void showsPagesMergesTheNextOneAndOpensAnArticle() throws Exception {
        open();
        TestSupport.waitFor(() -> articles().getCount() == 20);
        // The first page holds 20 articles, the newest with id 199, and it is also saved to
        // articles-1.json.
        assertEquals(199, ((Article) articles().getItem(0)).getId());
        assertTrue(new File(activity.getFilesDir(), "articles-1.json").exists());

        View item = articles().getView(1, null, list);
        assertEquals("要闻 第2篇", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2026-11-27", ((TextView) item.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("要闻的第2篇文章摘要。", ((TextView) item.findViewById(R.id.tvSummary)).getText().toString());
        // Counts show as a number in parentheses with spaces around it: a digg count of 3 reads (
        // 3 ).
        assertEquals(" ( 3 )", ((TextView) item.findViewById(R.id.tvDigg)).getText().toString());
        assertEquals(" ( 1 )", ((TextView) item.findViewById(R.id.tvBury)).getText().toString());
        assertEquals(" ( 2 )", ((TextView) item.findViewById(R.id.tvComment)).getText().toString());
        assertEquals(" ( 113 )", ((TextView) item.findViewById(R.id.tvView)).getText().toString());
        assertEquals(View.VISIBLE, ((MyRoundedBitmap) item.findViewById(R.id.imageView)).getVisibility());

        scrollToTheEnd();
        // The second page brings the total to 30, with no id repeated.
        TestSupport.waitFor(() -> articles().getCount() == 30);
        assertNewestFirstWithoutRepeats();

        // Clicking the error view while data is shown must leave the count at 30 a second later.
        errorView().performClick();
        final long settled = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(30, articles().getCount());

        PtrFrameLayout frame = (PtrFrameLayout) list.getParent();
        final int[] redraws = {0};
        articles().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        api.server.stop();
        // With the server down, a pull must redraw the list exactly once and then show a toast for
        // the failure.
        TestSupport.pull(frame);
        assertEquals(1, redraws[0]);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Position 3 is passed as both position and id. The intent must carry the source tag
        // Menus, that index and the whole 30-article list.
        list.performItemClick(list.getChildAt(0), 3, 3);
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(NewsContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Menus", intent.getStringExtra("news_content_activity"));
        assertEquals(3, intent.getIntExtra("article_activity_current", -1));
        assertEquals(30, ((ArrayList<?>) intent.getSerializableExtra("article_activity_article_list")).size());
    }

    private void scrollToTheEnd() {
        // Selecting the last row and idling lays the list out there. The idle scroll state is then
        // sent by hand, since no real fling happens, and that call is what asks for the next page.
        list.setSelection(articles().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        open();
        TestSupport.waitFor(() -> articles().getCount() == 20);
        api.server.stop();
        // Page 2 fails while the server is down.
        scrollToTheEnd();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        api.server = TestSupport.startApi();
        // After the restart, a second scroll must fetch page 2 again, so a failed page is not
        // counted as loaded.
        scrollToTheEnd();
        TestSupport.waitFor(() -> articles().getCount() == 30);
    }

    @Test
    public void failureShowsTheErrorViewThatReloads() throws Exception {
        api.server.stop();
        // The server is stopped before the list's first load.
        open();
        TestSupport.waitFor(() -> errorView().getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_check_network), ShadowToast.getTextOfLatestToast());
        String message = ((TextView) errorView().findViewById(R.id.error_message)).getText().toString();
        assertTrue(message.endsWith(activity.getString(R.string.articles_click_to_reload)));
        assertEquals(0, articles().getCount());

        api.server = TestSupport.startApi();
        errorView().performClick();
        // The click hides the error view at once, before the new response arrives.
        assertEquals(View.GONE, errorView().getVisibility());
        TestSupport.waitFor(() -> articles().getCount() == 20);
    }

    @Test
    public void failureFallsBackToTheCache() throws Exception {
        api.server.stop();
        // The file is written to the application's files folder, which is the folder ShuiApp's
        // FileCache reads.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "articles-1.json").toPath(),
                "[{\"id\":5,\"datetime\":\"2026-11-01 08:00\"},{\"id\":8,\"datetime\":\"2026-11-02 08:00\"}]".getBytes(StandardCharsets.UTF_8));
        open();
        TestSupport.waitFor(() -> articles().getCount() == 2 && ShadowToast.getTextOfLatestToast() != null);
        // The file lists id 5 first, yet 8 is shown first, so loaded articles are reordered newest
        // first.
        assertEquals(8, ids()[0]);
        // Cached content keeps the error view hidden; only the toast reports the failure.
        assertEquals(View.GONE, errorView().getVisibility());
    }
}
