/*
 * Shows the news articles of one menu in a paged list with pull-to-refresh, scroll-triggered
 * loading of further pages and a per-menu disk cache. Page requests go out through ApiLoader, and
 * their callback posts a message to the handler. handleMessage then merges the articles into one
 * id-sorted list shared with the adapter, writes that list to the cache, and hides the loading
 * footer. On failure it shows a tappable error view instead. The menu, page counter, articles and
 * list position are kept across recreation through the saved-state bundle. The list is also
 * reloaded from the API, and from the cache when it is empty, in onStart.
 */
package org.pelritra.news.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.pelritra.news.R;
import org.pelritra.news.api.ApiClient;
import org.pelritra.news.api.ApiLoader;
import org.pelritra.news.api.model.Article;
import org.pelritra.news.api.model.Menu;
import org.pelritra.news.api.model.Responses;
import org.pelritra.news.tools.Analytics;
import org.pelritra.news.tools.ArticleLoadCallback;
import org.pelritra.news.tools.ShuiApp;
import org.pelritra.news.tools.WeakCallbackHandler;
import org.pelritra.news.ui.NewsActivity;

public class ArticleListFragment extends Fragment implements Handler.Callback {

    private ListView listView;
    private ArrayAdapter<Article> articleAdapter;
    /**
     * Backing list for the adapter and the source of the cache file; it is replaced only through
     * clear and mergeArticles, so the adapter always sees the same instance.
     */
    private final ArrayList<Article> articles = new ArrayList<Article>();
    private ArticleLoadCallback listener;
    private Menu menu;
    private ApiLoader api;
    /**
     * Highest page requested so far; onStart reloads every page from 1 up to this value after
     * recreation.
     */
    private int currentPage = 1;
    /**
     * Set by loadPage and cleared in handleMessage, so that scrolling cannot start a second
     * next-page request while one is pending.
     */
    private boolean loadingPage = false;
    private View footerView;
    private View errorView;
    private final WeakCallbackHandler handler = new WeakCallbackHandler(this);

    /**
     * The menu goes under the same "article_list_menu" key that onActivityCreated,
     * onSaveInstanceState and the scroll listener read back.
     */
    public static ArticleListFragment newInstance(Menu menu) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("article_list_menu", menu);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Guards against starting a second CacheLoadTask while one is still running;
     * CacheLoadTask.onPostExecute resets it.
     */
    private boolean cacheLoading = false;
    private synchronized void loadFromCache() {
        // The cache is only read while the list is empty, so cached articles never mix into a list
        // that already holds API results.
        if (this.articles.size() == 0 && !this.cacheLoading) {
            this.cacheLoading = true;
            new CacheLoadTask().execute();
        }
    }

    private void selectItem(int position) {
        if (this.listView != null)
            this.listView.setItemChecked(position, true);

        // The bounds check drops clicks on the footer row, whose position equals articles.size(),
        // and clicks after the list has been emptied.
        if (listener != null && !this.isDetached() && this.articles.size() > 0 && position >= 0 && position < this.articles.size())
            listener.onArticleSelected(this.menu, articles, position);
    }

    private void setupPullToRefresh(View frameLayout){
        final PtrClassicFrameLayout frame = (PtrClassicFrameLayout)frameLayout.findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        frame.setLastUpdateTimeRelateObject(this);

        frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrame) {
                // Request page 1 again, then redraw the list and close the header after a short delay
                loadPage(1);
                // The header closes after a fixed 1500 ms whether or not the page-1 response has
                // arrived; the merge itself redraws the list when data comes in.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        articleAdapter.notifyDataSetChanged();
                        frame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrame, content, header);
            }
        });
    }

    /**
     * Duplicates, as judged by Article.equals, are skipped, so reloading a page that is already
     * shown adds nothing.
     */
    private synchronized void mergeArticles(List<Article> articles) {
        for (Article article : articles) {
            if (!this.articles.contains(article))
                this.articles.add(article);
        }

        // Newest (highest id) first
        Collections.sort(this.articles, new Comparator<Article>() {
            @Override
            public int compare(Article article1, Article article2) {
                // Sorts by id in descending order: for ids 7 and 9, compare(7, 9) returns 2, so
                // the article with id 9 comes first.
                return article2.getId() - article1.getId();
            }
        });

        if (this.articleAdapter != null)
            this.articleAdapter.notifyDataSetChanged();

        Analytics.stopTiming("network", "load_application");
    }

    private void loadPage(int page) {
        // The footer acts as the loading indicator while a request is pending; the success and
        // failure branches of handleMessage remove it again.
        if (this.listView != null && this.footerView != null) this.listView.addFooterView(this.footerView);
        this.loadingPage = true;
        // Requests 20 articles per page; api is only created in onCreateView, so this must not run
        // before the view exists.
        api.loadArticles(this.menu.getId(), 20, page, articlesListener);
        Analytics.startTiming("load_article_list");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from the container are applied.
        View view = inflater.inflate(R.layout.fragment_article_list, null);
        if (view == null) {
            return null;
        }else{
            setupPullToRefresh(view);
        }

        listView = (ListView) view.findViewById(R.id.lvArticles);
        this.footerView = inflater.inflate(R.layout.article_list_footer, null);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectItem(position);
            }
        });

        // The adapter wraps the articles field itself, so notifyDataSetChanged after mergeArticles
        // is enough to show new data.
        articleAdapter = new ArticleAdapter(getActivity(), R.layout.article_list_item, android.R.id.text1, articles);

        // Adding the footer before setAdapter and removing it right after lets ListView accept
        // later addFooterView calls from loadPage on platform versions that only allow footers
        // added before an adapter is set.
        listView.addFooterView(this.footerView);
        listView.setAdapter(articleAdapter);
        listView.removeFooterView(this.footerView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Number of rows from the end at which the next page is requested.
            private final int threshold = 5;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the list whose menu string equals this fixed title reports its first
                // visible row to NewsActivity.
                if(getArguments().getSerializable("article_list_menu").toString().equals("首页")) {
                    NewsActivity.firstVisibleItem.setFirstData(firstVisibleItem);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load the next page when the list is scrolled near its end
                    if (listView.getLastVisiblePosition() >= listView.getCount() - threshold && !loadingPage) {
                        currentPage++;
                        loadPage(currentPage);
                    }
                }

            }
        });



        // The error view is overlaid on the root layout and hidden until a failure; tapping it
        // retries page 1.
        this.errorView = inflater.inflate(R.layout.error_message, null);
        if (this.errorView != null) {
            ((ViewGroup) view).addView(this.errorView);
            this.errorView.setVisibility(View.GONE);
            this.errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage(1);
                    errorView.setVisibility(View.GONE);
                }
            });
        }


        this.api = new ApiLoader();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityCreated runs before this and sets menu, from the arguments or from saved
        // state, so a fragment with no menu loads nothing.
        if (this.articles.isEmpty() && this.menu != null) {
            loadFromCache();
            Log.v("ArticleListFragment", "Loading articles from API. [ mCurrentPage => " + this.currentPage + "]");
            // After recreation with currentPage 3, pages 1, 2 and 3 are all requested again. Their
            // results merge without duplicates.
            for (int i = 1; i <= this.currentPage; i++) {
                loadPage(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hosting activity must implement ArticleLoadCallback, or this cast throws
        // ClassCastException.
        this.listener = (ArticleLoadCallback) getActivity();

        if (savedInstanceState != null) {
            this.menu = (Menu) savedInstanceState.getSerializable("article_list_menu");
            this.currentPage = savedInstanceState.getInt("article_list_current_page", 1);
            System.out.println("ArticleListFragment-->mCurrentPage"+this.currentPage);
            ArrayList<Article> articles = (ArrayList<Article>) savedInstanceState.getSerializable("article_list_articles");

            if (articles != null && !articles.isEmpty()) {
                Log.v("ArticleListFragment", "Received " + articles.size() + " articles from savedStates. [ CurrentPage => " + currentPage + " ]");
                // Clearing first makes the restored list replace whatever the fragment held rather
                // than adding to it.
                this.articles.clear();
                this.mergeArticles(articles);
            }

            // onCreateView has already run by this point, so listView exists when its scroll
            // position is restored.
            if (savedInstanceState.getParcelable("article_list_listview") != null)
                listView.onRestoreInstanceState(savedInstanceState.getParcelable("article_list_listview"));

            Log.v("ArticleListFragment", "Restored from savedState: Menu: " + this.menu + ", CurrentPage: " + this.currentPage);
        } else if (this.getArguments() != null) {
            this.menu = (Menu) this.getArguments().getSerializable("article_list_menu");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror those read in onActivityCreated; the article list is stored whole, so
        // large lists enlarge the saved state.
        outState.putSerializable("article_list_menu", this.menu);
        outState.putInt("article_list_current_page", this.currentPage);
        outState.putSerializable("article_list_articles", this.articles);
        if (this.listView != null)
            outState.putParcelable("article_list_listview", listView.onSaveInstanceState());
    }


    private final ApiLoader.ResponseCallback<Responses.Articles> articlesListener = new ApiLoader.ResponseCallback<Responses.Articles>() {
        @Override
        public void onSuccess(Responses.Articles response) {
            // The callback does not touch the views. It only hands the data to the handler, and
            // handleMessage, which updates the list, receives it there.
            this.handleArticles(response);
        }

        public void handleArticles(Responses.Articles response) {
                // A response without data is treated as a failure and goes through the same error
                // message path.
                if (response.getData() != null) {
                    // Message code 1 carries the article list in obj; handleMessage reads it back
                    // under the same code.
                    Message message = handler.obtainMessage(1);
                    message.obj = response.getData();
                    Log.v("ArticleListFragment", "Received " + response.getData().size() + " articles from API. [ CurrentPage => " + currentPage + " ]");
                    handler.sendMessage(message);
                } else {
                    this.onFailure(response);
                }

                Analytics.stopTiming("network", "load_article_list");

        }

        @Override
        public void onFailure(Responses.Base response) {
            Log.e("ArticleListFragment", "mArticlesListener(" + response + ")");

            // Message code 2 carries the error text in obj; handleMessage appends the reload hint
            // to it.
            Message message = handler.obtainMessage(2);
            message.obj = response.getMessage();
            handler.sendMessage(message);

            Analytics.stopTiming("network", "load_application");
        }
    };

    class ArticleAdapter extends ArrayAdapter<Article> {
        public ArticleAdapter(Context context, int resourceId, int textViewResourceId, List<Article> objects) {
            super(context, resourceId, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates article_list_item and fills the view with id
            // android.R.id.text1 from the article's toString; the rest is filled in below.
            View view = super.getView(position, convertView, parent);
            if (view == null)
                return null;

            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
            TextView tvContent = (TextView) view.findViewById(R.id.tvSummary);

            TextView tvDigg = (TextView) view.findViewById(R.id.tvDigg);
            TextView tvBury = (TextView) view.findViewById(R.id.tvBury);
            TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
            TextView tvView = (TextView) view.findViewById(R.id.tvView);


            NetworkImageView imageView = (NetworkImageView)view.
                    findViewById(R.id.imageView);

            Article article = this.getItem(position);

            // Each field is set only if the layout contains its view, so item layouts without some
            // of these views still work.
            if (tvTime != null)
                tvTime.setText(ApiClient.formatDate(article.getDatetime(), true));

            if (tvContent != null)
                tvContent.setText(article.getSummary());

            if (tvDigg != null)
                tvDigg.setText(String.format(" ( %d )", article.getDigg()));

            if (tvBury != null)
                tvBury.setText(String.format(" ( %d )", article.getBury()));

            if (tvComment != null)
                tvComment.setText(String.format(" ( %d )", article.getComment()));

            if (tvView != null)
                tvView.setText(String.format(" ( %d )", article.getView()));

            if (imageView != null){
                // Visibility is set in both branches because recycled rows may still carry the
                // state of a previous article.
                if ((article.getPic() != null) && (article.getPic().length()>0)) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(R.color.most_white);
                    imageView.setImageUrl(article.getPic(), ShuiApp.getInstance().getImageLoader());
                    imageView.setDefaultImageResId(R.drawable.article_list_item_image_background);
                    imageView.setErrorImageResId(R.drawable.ic_launcher);
                }else{
                    imageView.setVisibility(View.GONE);
                }

            }

            return view;
        }
    }

    @Override
    public synchronized boolean handleMessage(Message message) {
        // Example: menu id 5 gives the cache file name "articles-5.json", the same name
        // CacheLoadTask reads.
        final String cacheFileName = String.format("articles-%d.json", this.menu.getId());
        String msg;

        switch (message.what) {
            case 1:

                List<Article> articles = (List<Article>) message.obj;
                this.mergeArticles(articles);
                if (this.listView != null) {
                    if (this.footerView != null)
                        this.listView.removeFooterView(this.footerView);
                    // Clearing the empty view undoes an error view set by an earlier failure, now
                    // that data is present.
                    this.listView.setEmptyView(null);
                }

                // Update Cache
                ShuiApp.cache.save(cacheFileName, this.articles);

                this.loadingPage = false;

                return true;
            case 2:
                msg = (String) message.obj;
                Log.e("ArticleListFragment", "handleMessage(ERROR => " + msg + ") @ " + getActivity());

                Toast.makeText(ShuiApp.getContext(), R.string.error_check_network, Toast.LENGTH_SHORT).show();

                // The error view is shown only while the fragment is attached and has a list; the
                // cache is then read as a fallback, which only fills an empty list.
                if (this.listView != null && !this.isDetached()) {
                    if (this.footerView != null)
                        this.listView.removeFooterView(this.footerView);
                    msg += "\n" + ShuiApp.getContext().getString(R.string.articles_click_to_reload);
                    TextView txt = (TextView) this.errorView.findViewById(R.id.error_message);
                    txt.setText(msg);
                    this.errorView.setVisibility(View.VISIBLE);
                    this.listView.setEmptyView(this.errorView);
                    this.loadFromCache();
                }

                // The failed page is asked for again by the next scroll.
                if (this.currentPage > 1)
                    this.currentPage--;
                // Clearing the flag lets the next idle scroll near the end issue a new request.
                this.loadingPage = false;

                return true;
            default:
        }

        // Any other message code is left unhandled and reported as such by returning false.
        return false;
    }
    public class CacheLoadTask extends AsyncTask<Void, Void, List<Article>> {
        @Override
        protected List<Article> doInBackground(Void... voids) {
            Log.v("ArticleListFragment", "Loading cache...");
            // Runs off the main thread. The cast relies on the cache returning the list type
            // described by the TypeToken, or null when there is nothing to load.
            return (List<Article>) ShuiApp.cache.load(String.format("articles-%d.json", ArticleListFragment.this.menu.getId()),
                    new TypeToken<List<Article>>(){}.getType());
        }

        protected void onPostExecute(List<Article> articles) {
            // Locks on the fragment, the same lock that mergeArticles and handleMessage hold, so
            // this check-and-merge cannot interleave with their merges.
            synchronized (ArticleListFragment.this) {
                // Cached articles are dropped if the API filled the list while the cache was being
                // read.
                if (ArticleListFragment.this.articles.size() == 0 && articles != null && articles.size() > 0) {
                    mergeArticles(articles);
                    Log.v("ArticleListFragment", "Cache loaded: " + articles.size() + " articles");
                }
                ArticleListFragment.this.cacheLoading = false;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with trackFragmentStop in onPause, so each visible period of the fragment is
        // reported once.
        Analytics.trackFragmentStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.trackFragmentStop(this);
    }

}
