/*
 * Builds a video feed screen: a list of recent videos whose header is a horizontally snapping
 * strip of featured thumbnails. loadFeeds starts one featured and one recent FeedLoadTask, each
 * given the shared list that onLoadComplete later reads. Featured pages are then requested one
 * after another. Further recent pages are requested only when scrolling reaches the list's end.
 * The fields loadingRecent, reachedEnd and the two page counters gate this paging, and
 * clickLocked, shared with FeaturedItemClickListener, keeps a detail screen from being pushed
 * twice. onLoadError and onRefresh tear down the header and footers, and onRefresh rebuilds them
 * in the same order as onCreateView.
 */
package com.norratia.android.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.fonts.FontProvider;
import com.norratia.android.server.api.requests.FeedSort;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.VideoListAdapter;
import com.norratia.android.ui.tasks.FeedLoadTask;
import com.norratia.android.ui.utils.CountFormatter;
import com.norratia.android.ui.utils.FragmentLifecycle;
import com.norratia.android.ui.utils.LoadingIndicator;
import com.norratia.android.ui.utils.ResourceLookup;
import com.norratia.android.ui.views.PullToRefreshListView;
import com.norratia.android.ui.views.SnappingHorizontalScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class FeedFragment extends BaseFragment implements FeedLoadTask.FeedLoadListener, FragmentLifecycle, PullToRefreshListView.PullToRefreshListener, SnappingHorizontalScrollView.OnFirstItemChangeListener {
    PullToRefreshListView listView;
    VideoListAdapter adapter;
    private View featuredHeader;
    private LinearLayout featuredVideos;
    private FeedLoadTask featuredTask;
    List<VideoModel> featuredModels = new ArrayList<VideoModel>();
    private FrameLayout featuredContainer;
    private SnappingHorizontalScrollView featuredScrollView;
    List<VideoModel> recentModels = new ArrayList<VideoModel>();
    FeedLoadTask recentTask;
    private FrameLayout loadingFooter;
    /**
     * True while a recent page request is outstanding. It is set before each request and cleared
     * in onLoadComplete, so scrolling does not start a second one.
     */
    boolean loadingRecent = false;
    /**
     * Set once the last recent page arrives or any load fails, and it stops onScroll from
     * requesting more. Only onRefresh resets it.
     */
    boolean reachedEnd = false;
    /**
     * Highest recent page received so far; -1 means none, so the next request is page 0.
     */
    int recentPage = -1;
    private TextView errorView;
    /**
     * Highest featured page received; loadFeeds resets it to -1.
     */
    private int featuredPage = -1;
    /**
     * Package-visible so FeaturedItemClickListener can set it too; onResume clears it.
     */
    boolean clickLocked = false;

    private void setupRecentList() {
        // The header and footer are added before setAdapter, which older Android versions require
        // for list header and footer views.
        this.listView.addHeaderView(this.featuredHeader);

        final FeedFragment fragment = this;
        this.listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!fragment.clickLocked) {
                    // Item positions count the header rows, so they are shifted back: with one
                    // header, tapped position 1 is adapter index 0. Only a non-null result opens a
                    // detail screen.
                    VideoModel item = fragment.adapter.getVideo(position - fragment.listView.getHeaderViewsCount());
                    if (item != null) {
                    	fragment.clickLocked  = true;
                        // A recent tap passes a one-item list, while featured taps pass the whole
                        // featured list with an index.
                        List<VideoModel> models = new ArrayList<VideoModel>();
                        models.add(item);
                        VideoDetailFragment detailFragment = new VideoDetailFragment(models, false, 0);
                        ((NorratiaActivity)fragment.getActivity()).getTabFragmentManager().pushFragment(detailFragment);
                    }
                }
            }
        });

        // Footer with a loading indicator, kept at the list end while more recent pages may
        // arrive. It is removed when the last page arrives or a load fails.
        this.loadingFooter = new FrameLayout(this.getActivity());
        this.loadingFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.loadingFooter.setPadding(0, ResourceLookup.getDimensionPixelSize("norratiaWatchPadding"), 0, ResourceLookup.getDimensionPixelSize("norratiaWatchPadding"));

        LoadingIndicator.show(this.loadingFooter);

        this.listView.addFooterView(this.loadingFooter);

        // The adapter wraps recentModels itself, so notifyDataSetChanged after a load shows
        // whatever that list now holds.
        this.adapter = new VideoListAdapter(this.getActivity(), 0, this.recentModels, false, null, null);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page of recent videos once the end of the list is visible.
                if (!fragment.loadingRecent && firstVisibleItem + visibleItemCount == totalItemCount && !fragment.reachedEnd) {
                	// The last row, counting header and footer, is on screen, e.g. first visible
                	// 10, 5 visible, 15 total. The flag is set before the task starts so repeated
                	// scroll callbacks start no more tasks.
                	fragment.loadingRecent = true;
                    // Any earlier recent task is cancelled so only one recent task runs at a time.
                    if (fragment.recentTask != null) {
                        fragment.recentTask.cancel(true);
                    }

                    // Asks for the page after the highest one received: once loadFeeds' page 0
                    // completes, recentPage is 0 and this requests page 1.
                    fragment.recentTask = new FeedLoadTask(fragment.recentModels, fragment, FeedLoadTask.FeedCategory.GAME, null, FeedSort.RECENT, fragment.recentPage + 1);
                    fragment.recentTask.execute();
                }
            }

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        this.listView.setPullToRefreshListener(this);
        // Pull-to-refresh stays off until a recent page completes or a load fails.
        this.listView.setRefreshable(false);
        this.listView.setMaxPullDistance(ResourceLookup.getDimensionPixelSize("norratiaRefreshMaxOverscroll"));
    }

    private void setupFeaturedHeader() {
        // The snap interval is one thumbnail plus its padding, so each snap moves by one item. For
        // example, a 200 px thumbnail with 10 px padding gives 210 px steps.
        int featuredWidth = ResourceLookup.getDimensionPixelSize("norratiaWatchFeaturedThumbnailWidth") + ResourceLookup.getDimensionPixelSize("norratiaWatchPadding");

        // Hidden until onLoadComplete finds at least one featured video. INVISIBLE keeps its
        // layout space, so the header height does not jump when it appears.
        this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "currentFeaturedCounts")).setVisibility(View.INVISIBLE);

        this.featuredScrollView.setInterval(featuredWidth);
        this.featuredScrollView.setOnFirstItemChangeListener(this);
    }

    private void applyFonts() {
        Typeface tf = FontProvider.getTypeface(FontProvider.FontStyle.REGULAR);
        // Without a typeface, these views keep the fonts from their layout.
        if (tf != null) {
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "featuredVideosText"))).setTypeface(tf);
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "featuredVideosCount"))).setTypeface(tf);
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "currentFeaturedTitle"))).setTypeface(tf);
        }
    }

    private void loadFeeds() {
        // onLoadComplete hides this indicator when a featured page finishes.
        LoadingIndicator.show(this.featuredContainer);

        if (this.featuredTask != null) {
            this.featuredTask.cancel(true);
        }

        // Both counters restart at -1 and both feeds at page 0, so a refresh starts paging from
        // the beginning.
        this.featuredPage = -1;
        this.featuredTask = new FeedLoadTask(this.featuredModels, this, FeedLoadTask.FeedCategory.GAME, null, FeedSort.FEATURED, 0);
        this.featuredTask.execute();

        // This keeps onScroll from issuing its own request while the first recent page loads.
        this.loadingRecent = true;

        if (this.recentTask != null) {
            this.recentTask.cancel(true);
        }

        this.recentPage = -1;
        this.recentTask = new FeedLoadTask(this.recentModels, this, FeedLoadTask.FeedCategory.GAME, null, FeedSort.RECENT, 0);
        this.recentTask.execute();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(ResourceLookup.getIdentifier("layout", "z_norratia_fragment_list"), container, false);

        // The views are looked up before the setup methods run, because each of those methods uses
        // these fields.
        this.listView = (PullToRefreshListView)rootView.findViewById(ResourceLookup.getIdentifier("id", "list"));
        // Inflated without a parent because setupRecentList attaches it as a list header.
        this.featuredHeader = inflater.inflate(ResourceLookup.getIdentifier("layout", "z_norratia_feed_featured"), null, false);
        this.featuredContainer = (FrameLayout)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "featuredVideosContainer"));
        this.featuredScrollView = (SnappingHorizontalScrollView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "featuredScrollView"));
        this.featuredVideos = (LinearLayout)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "featuredVideos"));

        this.setupRecentList();
        this.setupFeaturedHeader();
        this.applyFonts();
        // Loading starts last, once the adapter and header exist to show the results.
        this.loadFeeds();

        return rootView;
    }

    @Override
    public final void onLoadError(int page, StatusModel status) {
        // Called for either feed, so a failure in either one replaces the header and footer with
        // an error message.
        Norratia.Logger.log("Something went wrong when trying to fetch feed page " + page + ".");
        if (status != null) {
            Norratia.Logger.log("  code: " + status.status_code);
            Norratia.Logger.log("  reason: " + status.status_reason);
        }

        // Stops further paging until onRefresh resets it.
        this.reachedEnd = true;

        this.listView.removeFooterView(this.loadingFooter);
        // Removes an earlier error view, if one was added, before a new one is created below.
        this.listView.removeFooterView(this.errorView);
        this.listView.removeHeaderView(this.featuredHeader);
        // Refresh is enabled so the user can pull to retry, and onRefresh re-adds the header and
        // footer.
        this.listView.setRefreshable(true);

        this.errorView = new TextView(this.getActivity());
        this.errorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.errorView.setPadding(ResourceLookup.getDimensionPixelSize("norratiaWatchPadding"), ResourceLookup.getDimensionPixelSize("norratiaWatchPadding"), ResourceLookup.getDimensionPixelSize("norratiaWatchPadding"), ResourceLookup.getDimensionPixelSize("norratiaWatchPadding"));
        this.errorView.setGravity(Gravity.CENTER);
        this.errorView.setText(ResourceLookup.getString("norratiaErrorRetrievingFeed"));
        this.errorView.setTextColor(Color.BLACK);
        this.listView.addFooterView(this.errorView);
    }

    @Override
    public final void onLoadComplete(FeedLoadTask task, int page, int pages, int count) {
        // The task's sort tells which of the two feeds finished.
        switch (task.sort) {
            case FEATURED:
                LoadingIndicator.hide(this.featuredContainer);

                ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "featuredVideosCount"))).setText(ResourceLookup.getQuantityString("norratiaFeaturedVideosCount", this.featuredModels.size(), this.featuredModels.size()));

                // The counts row appears only once there is at least one featured video to
                // describe.
                if (this.featuredModels.size() > 0) {
                    this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "currentFeaturedCounts")).setVisibility(View.VISIBLE);
                }

                // position is the index in featuredModels. It is also the child index in the strip
                // and the index the click listener passes to the detail screen.
                int position = 0;
                for (VideoModel m : this.featuredModels) {
                    // Thumbnails are tagged with the video id. A model already shown from an
                    // earlier page is skipped, and only new ones are inflated.
                    ImageView iv = (ImageView)this.featuredVideos.findViewWithTag(m.video_id);
                    if (iv == null) {
                        iv = (ImageView)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceLookup.getIdentifier("layout", "z_norratia_feed_featured_item"), this.featuredVideos, false);
                        iv.setTag(m.video_id);
                        iv.setOnClickListener(new FeaturedItemClickListener(this, position));
                        Picasso.with(this.getActivity()).load(m.thumbnails.regular).tag(m.video_id).into(iv);
                        this.featuredVideos.addView(iv, position);
                    }

                    position++;
                }

                // Math.max keeps the counter from going back if a lower page completes late.
                this.featuredPage = Math.max(this.featuredPage, page);
                // After the first page, the header shows the details of the first featured video.
                if (page == 0) {
                    this.onFirstItemChanged(0);
                }

                // Each completed page requests the next until page reaches pages. With pages = 2,
                // pages 0 and 1 each start a request, and page 2 ends the chain.
                if (page < pages) {
                    if (this.featuredTask != null) {
                        this.featuredTask.cancel(true);
                    }

                    this.featuredTask = new FeedLoadTask(this.featuredModels, this, FeedLoadTask.FeedCategory.GAME, null, FeedSort.FEATURED, this.featuredPage + 1);
                    this.featuredTask.execute();
                }

                break;
            case RECENT:
                // The adapter reads recentModels, so it is told to redraw with the list's current
                // contents.
                this.adapter.notifyDataSetChanged();
                this.listView.setRefreshable(true);

                // Clearing the flag lets onScroll request the next page.
                this.loadingRecent = false;
                this.recentPage = Math.max(this.recentPage, page);
                // page == pages marks the last page: with pages = 3, completing page 3 ends paging
                // and removes the loading footer.
                if (page == pages) {
                    this.reachedEnd = true;
                    this.listView.removeFooterView(this.loadingFooter);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        // Clears the lock set by taps so items can be tapped again once the fragment resumes.
        this.clickLocked = false;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Outstanding loads of both feeds are cancelled when the fragment is destroyed.
        if (this.featuredTask != null) {
            this.featuredTask.cancel(true);
        }

        if (this.recentTask != null) {
            this.recentTask.cancel(true);
        }
    }

    @Override
    public final void onFirstItemChanged(int index) {
        // Called by the scroll view when a different thumbnail snaps to the front, and by
        // onLoadComplete with 0. Indices outside the list are ignored, so an empty list changes
        // nothing.
        if (index >= 0 && index < this.featuredModels.size()) {
            VideoModel model = this.featuredModels.get(index);
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "currentFeaturedTitle"))).setText(model.title);
            // A missing user or username clears the author text rather than leaving the previous
            // video's name.
            if (model.user != null && model.user.username != null) {
                ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "currentFeaturedAuthor"))).setText(model.user.username);
            }
            else {
                ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "currentFeaturedAuthor"))).setText(null);
            }
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "views"))).setText(CountFormatter.format(model.view_count));
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "likes"))).setText(CountFormatter.format(model.like_count));
            ((TextView)this.featuredHeader.findViewById(ResourceLookup.getIdentifier("id", "comments"))).setText(CountFormatter.format(model.comment_count));
        }
    }

    @Override
    public final void onRefresh(PullToRefreshListView view) {
        // Refresh stays disabled until a recent page completes again.
        this.listView.setRefreshable(false);

        // Lists and thumbnails are cleared first, so onLoadComplete's tag lookup inflates every
        // featured thumbnail again.
        this.featuredModels.clear();
        this.recentModels.clear();
        this.featuredVideos.removeAllViews();
        this.adapter.notifyDataSetChanged();

        this.reachedEnd = false;
        // The header and footers are removed before setupRecentList adds them back, which also
        // creates a new footer and adapter.
        this.listView.removeHeaderView(this.featuredHeader);
        this.listView.removeFooterView(this.loadingFooter);
        this.listView.removeFooterView(this.errorView);
        this.setupRecentList();
        this.setupFeaturedHeader();
        this.applyFonts();
        // Same sequence as onCreateView, ending with fresh page-0 requests for both feeds.
        this.loadFeeds();
    }
}
