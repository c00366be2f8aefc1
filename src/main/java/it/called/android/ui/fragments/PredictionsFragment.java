/*
 * Fragment that shows a list of predictions with a progress bar, swipe-to-refresh and an empty
 * state, and chooses one of three data sources from its arguments. A fixed list is shown as it is
 * passed in. A user id reads a cached response file first and then calls the API; a successful
 * result is shown, written back to the file and its total reported. A tab link is fetched page by
 * page over OkHttp. For each page the cached body is emitted first and the network body after it
 * when it differs, and later pages are appended as the list scrolls. initAdapter is where every
 * result reaches the view: it either replaces the adapter or appends to it, steered by mAppendPage
 * from the tab path.
 */
package it.called.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.api.ErrorResponseException;
import it.called.android.api.HeaderAppender;
import it.called.android.api.PredictionEntitySerializer;
import it.called.android.managers.FileManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.TabsResponse;
import it.called.android.ui.activities.UserActivity;
import it.called.android.ui.adapters.PredictionsAdapter;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.FileUtil;
import it.called.android.utils.Log;
import it.called.android.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PredictionsFragment extends BaseFragment {

    private static final String ARG_USER_ID = "it.called.android.fragment.args.prediction_fragment.uuid";
    private static final String TAB_POSITION = "it.called.android.fragment.args.prediction_fragment.tab_position";
    private static final String ARG_TABS_PROPERTIES = "it.called.android.fragment.args.prediction_fragment.tabsProperties";
    private static final String ARG_PREDICTION_ENTITIES = "it.called.android.fragment.args.prediction_fragment.predictionEntities";
    /**
     * Formatted with the user id to name that user's cache file, e.g. id "abc" gives
     * "it.called.prediction.user.id.abc".
     */
    private static final String FILENAME_PREDICTION_PREFIX = "it.called.prediction.user.id.%s";

    @Inject
    HeaderAppender mHeaderAppender;

    @Inject
    OkHttpClient mOkHttpClient;

    @Bind(R.id.predictionList)
    RecyclerView mPredictionList;

    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    @Bind(R.id.predictionEmptyState)
    View mPredictionEmptyState;

    @Bind(R.id.predictionEmptyStateImage)
    ImageView mPredictionEmptyStateImage;

    @Bind(R.id.predictionEmptyStateText)
    TextView mPredictionEmptyStateText;

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Null until the first initAdapter. It is replaced for a first page and kept for appended
     * pages and across view re-creation.
     */
    private PredictionsAdapter mPredictionsAdapter;
    /**
     * Set only when the host activity implements the interface; passed to each adapter that
     * initAdapter creates.
     */
    private PredictionsAdapter.OnPredictionChangeListener mOnPredictionChangeListener;

    /**
     * Only the user-id path calls it, with the total count from a successful response.
     */
    private UserActivity.CountChangeListener mCountChangeListener;
    /**
     * Set only by the tab path. showEmptyState reads it for the following-feed text, and the
     * paging listener reads it, returning at once when it is null.
     */
    private TabsResponse.TabsProperties mTabsProperties;

    /**
     * Passed to retry on the tab observable, so a failing page is resubscribed up to 5 more times,
     * re-reading the cache and the network each time, before the error handler runs.
     */
    protected static final int MAX_RETRY = 5;
    protected int retryCount = 0;
    /**
     * One-based page of the tab path. The paging listener increments it before each request and
     * refresh resets it to 1.
     */
    protected int mPage = 1;
    /**
     * Set by the tab path for each page it shows: a first page (a refresh, or the network body
     * after the cached one) starts the list anew, a later one is appended. Other paths leave it
     * false.
     */
    private boolean mAppendPage;
    /**
     * The page the tab path showed last and the adapter position its cards start at, so that a
     * later body of that page (a retry's cached body, or the network body) replaces its cards.
     */
    private int mShownPage;
    /**
     * 0 for a first page. For page 2 requested while 20 cards are shown, it becomes 20.
     */
    private int mShownPageStart;

    public static PredictionsFragment newInstance(int position, String uuid) {
        // Only the tab position and the user id are stored, so init takes the cached-then-API user
        // path.
        PredictionsFragment predictionsFragment = new PredictionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION, position);
        bundle.putString(ARG_USER_ID, uuid);
        predictionsFragment.setArguments(bundle);
        return predictionsFragment;
    }

    public static PredictionsFragment newInstance(int position, TabsResponse.TabsProperties tabsProperties) {
        // Stores the tab properties, so init fetches the tab's link page by page.
        PredictionsFragment predictionsFragment = new PredictionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION, position);
        bundle.putParcelable(ARG_TABS_PROPERTIES, tabsProperties);
        predictionsFragment.setArguments(bundle);
        return predictionsFragment;
    }

    public static PredictionsFragment newInstance(int position, List<PredictionsResponse.PredictionEntity> predictionEntities) {
        PredictionsFragment predictionsFragment = new PredictionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION, position);
        // Copied into an ArrayList so the list can be stored as Serializable; init shows it
        // without any loading.
        bundle.putSerializable(ARG_PREDICTION_ENTITIES, new ArrayList<>(predictionEntities));
        predictionsFragment.setArguments(bundle);
        return predictionsFragment;
    }

    public void setCountChangeListener(UserActivity.CountChangeListener countChangeListener) {
        this.mCountChangeListener = countChangeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves the field null, and adapters get a
        // null listener.
        if (context instanceof PredictionsAdapter.OnPredictionChangeListener) {
            mOnPredictionChangeListener = (PredictionsAdapter.OnPredictionChangeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Adapters created after detaching get no listener from initAdapter.
        mOnPredictionChangeListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_predictions, container, false);

        // Must run before the view fields below are used; it fills them through the ViewBinder.
        ButterKnife.bind(this, rootView);

        mPredictionList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mPredictionList.setLayoutManager(llm);
        // A view made again for this fragment shows the adapter it already has; a later page of a
        // tab is appended to that adapter.
        mPredictionList.setAdapter(mPredictionsAdapter);

        // A pull to refresh goes through refresh, so the tab path restarts at page 1.
        mSwipeLayout.setOnRefreshListener(() -> refresh());

        mSwipeLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts each time a view is created. For a tab, init asks for the current mPage,
        // so after re-creation on page 3 the page-3 body replaces the cards that start at
        // mShownPageStart, because mShownPage is already 3.
        retryCount = 0;
        init();
    }

    protected void init() {
        if (getArguments() != null) {
            Bundle args = getArguments();

            // Checked in this order, but each newInstance stores only one of the three, so only
            // one branch applies.
            if (args.getSerializable(ARG_PREDICTION_ENTITIES) != null) {
                ArrayList<PredictionsResponse.PredictionEntity> predictionEntities = (ArrayList) args.getSerializable(ARG_PREDICTION_ENTITIES);
                initAdapter(predictionEntities);
            } else if (args.getString(ARG_USER_ID) != null) {
                String uuid = args.getString(ARG_USER_ID);

                // The cached response arrives on the main thread. A null response, or one without
                // entities, shows nothing, and the API call starts in either case, so its result
                // replaces whatever the cache showed.
                getCachedPredictionsResponse(uuid).subscribe(predictionsResponse -> {
                    if (predictionsResponse != null && predictionsResponse.getEntities() != null) {
                        initAdapter(predictionsResponse.getEntities());
                    }

                    fetchPredictions(uuid);
                });

            } else if (args.getParcelable(ARG_TABS_PROPERTIES) != null) {
                mTabsProperties = args.getParcelable(ARG_TABS_PROPERTIES);
                // Uses the current mPage, which is 1 unless the fragment already paged or refresh
                // reset it.
                retrievePredictions(mTabsProperties, mPage);
            }
        }
    }

    /**
     * The reloaded first page gets a new adapter (see initAdapter).
     */
    public void refresh() {
        // Page 1 makes mAppendPage false in the tab path, and initAdapter then builds a fresh
        // adapter in place of the paged one.
        mPage = 1;
        init();
    }

    private static void cachePredictionsResponse(final PredictionsResponse predictionsResponse, final String userId) {
        // Writes the response to the user's cache file on the io scheduler and logs "done" on the
        // main thread once written.
        rx.Observable.create(new rx.Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                FileManager.getInstance().writeCalledModel(String.format(FILENAME_PREDICTION_PREFIX, userId), predictionsResponse);

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }


        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> Log.log("done"));
    }

    private static rx.Observable<PredictionsResponse> getCachedPredictionsResponse(final String uuid) {
        // The file is read only on subscribe, on the io scheduler. Whatever readCalledModel
        // returns, including null, is emitted on the main thread.
        return rx.Observable.create(new rx.Observable.OnSubscribe<PredictionsResponse>() {

            @Override
            public void call(Subscriber<? super PredictionsResponse> subscriber) {
                PredictionsResponse cachedResponse = FileManager.getInstance().readCalledModel(String.format(FILENAME_PREDICTION_PREFIX, uuid));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(cachedResponse);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected void showProgress(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // Hiding also stops the swipe spinner, so a pull to refresh ends when its load does.
            mSwipeLayout.setRefreshing(false);
        }
    }

    private void retrievePredictions(TabsResponse.TabsProperties tabsProperties, int page) {
        // Without a link nothing is requested. Non-tab fragments reach this through the paging
        // listener and return here.
        if (tabsProperties == null || tabsProperties.getLink() == null) {
            return;
        }

        showProgress(true);
        // The subscription gets no explicit unsubscribe; each retry reruns the whole
        // cache-then-network sequence, which can emit the same page again.
        fetchPredictions(tabsProperties.getLink(), page).retry(MAX_RETRY).subscribe(predictionsResponse -> {
            showProgress(false);

            // Can run twice per try: once for the cached body and again for the network body
            // when it differs.
            if (predictionsResponse != null && predictionsResponse.getEntities() != null) {
                    // Example: page 2 arrives with 20 cards shown. mShownPage becomes 2 and the
                    // start becomes 20, nothing is removed, and 20 more cards are appended. If the
                    // network body then differs, page equals mShownPage, so the loop removes
                    // positions 20 to 39 one at a time and the new body is appended at 20.
                    mAppendPage = page > 1;
                    if (page != mShownPage) {
                        mShownPage = page;
                        mShownPageStart = mAppendPage ? mPredictionsAdapter.getItemCount() : 0;
                    }
                    while (mAppendPage && mPredictionsAdapter.getItemCount() > mShownPageStart) {
                        mPredictionsAdapter.removePositionInList(mShownPageStart);
                    }
                    initAdapter(predictionsResponse.getEntities());
                    retryCount = 10;
            }

        }, throwable -> {
            showProgress(false);

            if (throwable instanceof ErrorResponseException) {
                ErrorResponseException errorResponseException = (ErrorResponseException) throwable;
                CoordinatorLayout coordinatorLayout = getCoordinatorLayout();

                // Only a no-connection error with a live activity and a coordinator layout offers
                // a snackbar, whose action requests the same page again.
                if (errorResponseException.getErrorResponse().isNoConnection() && isActivityValid() && coordinatorLayout != null) {
                    retryCount = 0;
                    CalledUtils.showConnectionSnackBar(coordinatorLayout, () -> retrievePredictions(tabsProperties, page));
                } else if (retryCount++ < MAX_RETRY) {

                }


            }

            // Every error ends here. showEmptyState keeps the empty view hidden while the adapter
            // has cards, so a failed later page leaves the list in place.
            Log.log(Log.stackTraceToString(throwable));
            showEmptyState(true);
        });
    }

    protected rx.Observable<PredictionsResponse> fetchPredictions(final String link, final int page) {
        // bindFragment ties delivery of the page results to this fragment.
        return AndroidObservable.bindFragment(this,
                rx.Observable.create(new rx.Observable.OnSubscribe<PredictionsResponse>() {

            // Parses with a PredictionEntity serializer registered. A null result, a class
            // parameter containing "error", or missing or empty entities all throw, so a page past
            // the end becomes an error, not an empty list.
            private void parseReturnResponse(String returnResponse, Subscriber<? super PredictionsResponse> subscriber) throws Exception {
                if (!subscriber.isUnsubscribed()) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(PredictionsResponse.PredictionEntity.class, new PredictionEntitySerializer());
                    Gson gson = gsonBuilder.create();
                    PredictionsResponse predictionsResponse = gson.fromJson(
                            returnResponse,
                            PredictionsResponse.class);
                    if (!subscriber.isUnsubscribed()) {
                        if (predictionsResponse == null) {
                            throw new Exception("predictionsResponse == null");
                        } else if (predictionsResponse.getClassParameter().contains("error")) {
                            throw new Exception(returnResponse);
                        } else if (predictionsResponse.getEntities() == null || predictionsResponse.getEntities().isEmpty()) {
                            throw new Exception(returnResponse);
                        }
                        subscriber.onNext(predictionsResponse);
                    }
                }
            }

            @Override
            public void call(Subscriber<? super PredictionsResponse> subscriber) {
                try {
                    Context context = getActivity().getApplicationContext();

                    // The link and the page number are appended to a fixed API base as a page
                    // query parameter.
                    String url = "https://api.predictions.example/api/v1.0/" + link + "?page=" + page;

                    // The file name is derived from the full URL, so each link and page pair has
                    // its own cached body.
                    String filename = FileUtil.filename(url);

                    String returnResponse = null;

                    if (useCache()) {
                        returnResponse = FileUtil.getInstance().readStringFile(context, filename);
                    }

                    // The cached body is emitted before any request. If it fails to parse, the
                    // exception skips the network call and goes to the catch block.
                    if (!TextUtils.isEmpty(returnResponse)) {
                        parseReturnResponse(returnResponse, subscriber);
                    }

                    Request.Builder requestBuilder = new Request.Builder().url(url);

                    mHeaderAppender.appendHeaders(context, requestBuilder);

                    // Blocks this io scheduler thread until the response arrives.
                    Response response = mOkHttpClient.newCall(requestBuilder.build()).execute();

                    String returnResponseNew = response.body().string();

                    // The network body is emitted and stored only when there was no cache or its
                    // MD5 differs, so an unchanged page is delivered once.
                    if (returnResponse == null || !MD5.md5(returnResponse).equals(MD5.md5(returnResponseNew))) {
                        parseReturnResponse(returnResponseNew, subscriber);
                        returnResponse = returnResponseNew;

                        // Written only after parsing succeeds, so an error body or an empty page
                        // is never cached.
                        FileUtil.getInstance().writeStringFile(getActivity(), filename, returnResponse);
                    }

                    // Completes after zero, one or two emissions.
                    subscriber.onCompleted();
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        // Each failure, whether parsing, I/O or a header error, is wrapped so
                        // retrievePredictions can inspect its error response.
                        ErrorResponseException errorResponseException = new ErrorResponseException(e);
                        subscriber.onError(errorResponseException);

                        Log.error(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    private void fetchPredictions(final String uuid) {
        showProgress(true);
        // On failure only the progress is hidden, so a list shown from the cache stays. On success
        // the cache write is scheduled before the list is rebuilt.
        Injector.get(APIService.class).getPredictions(uuid, new BaseCallback<PredictionsResponse>() {
            @Override
            public void failure(ErrorResponse errorResponse) {
                showProgress(false);
            }

            @Override
            public void success(PredictionsResponse predictionsResponse, retrofit.client.Response response) {
                cachePredictionsResponse(predictionsResponse, uuid);
                initAdapter(predictionsResponse.getEntities());
                if (mCountChangeListener != null) {
                    mCountChangeListener.onCountChange(predictionsResponse.getProperties().getTotal());
                }

                showProgress(false);
            }
        });
    }

    /**
     * Creates the adapter and attaches paging; a page after the first of a tab (mAppendPage) is
     * appended to it instead.
     */
    protected void initAdapter(List<PredictionsResponse.PredictionEntity> predictionEntities) {
        // Progress is hidden here because this is where every path's result arrives.
        showProgress(false);

        // mAppendPage is true only for a tab page after the first, so user and fixed lists always
        // get a new adapter.
        if (mPredictionsAdapter == null || !mAppendPage) {
            mPredictionsAdapter = new PredictionsAdapter(predictionEntities);
            mPredictionsAdapter.setOnPredictionChangeListener(mOnPredictionChangeListener);

            mPredictionList.setAdapter(mPredictionsAdapter);

            // Each new adapter gets the paging listener, including non-tab ones, where it only
            // increments mPage.
            loadPaging(mPredictionsAdapter);
        } else {
            mPredictionsAdapter.addPredictionEntities(predictionEntities);
        }

        // The request is judged by this batch, but showEmptyState hides the view again whenever
        // the adapter already has cards.
        if (predictionEntities == null || predictionEntities.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    protected void showEmptyState(boolean show) {
        // Any card in the adapter overrides a request to show the empty state.
        if (mPredictionsAdapter != null && mPredictionsAdapter.getItemCount() > 0) {
            show = false;
        }

        mPredictionEmptyState.setVisibility(show ? View.VISIBLE : View.GONE);

        if (mTabsProperties != null && !TextUtils.isEmpty(mTabsProperties.getLink())) {
            String tabsLink = mTabsProperties.getLink();

            // Only the following-feed link, compared case-insensitively, changes the image and
            // text; other links keep the layout's defaults.
            if (tabsLink.toLowerCase().equals("feed/following")) {
                //change image
                mPredictionEmptyStateImage.setImageResource(R.drawable.following_empty);
                mPredictionEmptyStateText.setText("This is where you'll find predictions from " +
                        "people you follow. The more you follow the better Called it! becomes.");
            }
        }
    }

    /**
     * Registers a listener that loads the next page when the end of the list is reached.
     */
    private void loadPaging(PredictionsAdapter predictionsAdapter) {
        predictionsAdapter.setEndlessScrollListener(position -> {
            // The page is incremented before the request, so after page 1 the listener asks for
            // page 2.
            retrievePredictions(mTabsProperties, ++mPage);
            return false;
        });
    }

    /**
     * showEmptyState(true) shows the empty view only when the adapter count is zero after removal.
     */
    protected void removePositionInList(int position) {
        mPredictionsAdapter.removePositionInList(position);
        // With the last row gone, the empty state shows.
        showEmptyState(true);
    }

    /**
     * Returning true makes the tab fetch emit the cached file before the network body; returning
     * false would make it use the network alone.
     */
    protected boolean useCache() {
        return true;
    }
}
