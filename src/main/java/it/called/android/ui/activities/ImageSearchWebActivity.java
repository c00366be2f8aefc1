/*
 * Lets the user search web images through BingAPIService and pick one to return to the calling
 * activity. Typing more than three characters starts a search. Results fill a three-column grid,
 * and scrolling to the end asks for the next page. Paging uses mLastSearch and mSkip, which the
 * search callback keeps up to date. Tapping an image downloads it with Picasso and saves it to
 * storage. The saved image's Uri is then returned under INTENT_EXTRA_IMAGE_URL with RESULT_OK.
 * From Android M on, write-storage permission is requested, and a refusal closes the screen.
 */
package it.called.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.adapters.GridAdapter;
import it.called.android.api.BingAPIService;
import it.called.android.models.bing.BingResult;
import it.called.android.models.bing.ImageSearchResponse;
import it.called.android.ui.adapters.EndlessScrollListener;
import it.called.android.utils.CalledUtils;
import it.called.android.utils.Log;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The WebImage Search Activity.
 */
public class ImageSearchWebActivity extends CalledBaseActivity {

    public static final String INTENT_EXTRA_IMAGE_URL = "INTENT_EXTRA_IMAGE_URL";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 69;
    /**
     * Filled by Injector.inject in onCreate through the generated inject adapter.
     */
    @Inject
    BingAPIService mBingApi;
    @Bind(R.id.statusBarView)
    View mStatusBarView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.searchEditText)
    EditText mSearchText;
    @Bind(R.id.images_grid)
    RecyclerView mGrid;
    private GridAdapter mGridAdapter;
    /**
     * Paging offset copied from the last response's next link. An empty value means the first
     * page, or no next page after the last one.
     */
    private String mSkip = "";
    /**
     * Query of the last successful response, starting empty. search compares against it to decide
     * whether to restart paging, and the callback compares against it to choose between appending
     * and replacing the grid.
     */
    private String mLastSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the views by id
        // and fails if one is missing.
        setContentView(R.layout.activity_search_image);

        Injector.inject(this);
        ButterKnife.bind(this);

        mToolbar.setTitle("Photo Search");
        mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
        mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple));
        mStatusBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_purple_status_bar));

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // The returned value is not used; a refusal is handled in onRequestPermissionsResult or by
        // the finish inside the method.
        mayRequestWriteExternalPermission();

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // "abc" starts no search and "abcd" does. Each further keystroke sends a new
                // request, and answers for older text are dropped in the callback. Deleting back
                // below four characters leaves the grid as it was.
                if(s.length() > 3){
                    search(s);
                }
            }
        });

        mGrid.setHasFixedSize(true);
        // Three images per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mGrid.setLayoutManager(gridLayoutManager);
        mGridAdapter = new GridAdapter();
        mGridAdapter.setEndlessScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int position) {
                // Load-more repeats the last successful query, and the stored mSkip selects the
                // next page. After the last page mSkip is empty and nothing more is asked.
                if (StringUtils.isNoneBlank(mSkip)) {
                    search(mLastSearch);
                }
                return false;
            }
        });
        mGrid.setAdapter(mGridAdapter);

        mGridAdapter.setOnGridImageClickListener(new GridAdapter.OnGridImageClickListener() {
            @Override
            public void onImageClick(final BingResult data) {
                // The dialog is dismissed on every ending of the load: onImageLoadFailed,
                // onBitmapLoaded or onBitmapFailed.
                showProgressDialog();
                // A fresh Picasso instance, so the failure listener only belongs to this load. It
                // is shut down when the load ends, which ends its threads.
                Picasso.Builder b = new Picasso.Builder(getApplicationContext());
                b.listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        Log.log(e);
                        Toast.makeText(getApplicationContext(), "failed to fetch the image:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                });

                Picasso pic = b.build();
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        pic.shutdown();
                        dismissProgressDialog();
                        Intent i = new Intent();
                        // The saved image's Uri is put in the result as a Parcelable extra, which
                        // the caller reads under INTENT_EXTRA_IMAGE_URL.
                        Uri path = CalledUtils.saveImageInStorage(bitmap);
                        i.putExtra(INTENT_EXTRA_IMAGE_URL, path);
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        pic.shutdown();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Picasso keeps only a weak reference to a Target: the grid's tag keeps this one
                // alive until the load ends.
                mGrid.setTag(target);
                pic.load(data.getMediaUrl()).into(target);


            }
        });

    }

    /**
     * Returns true below Android M or when the permission is already held. Otherwise it requests
     * the permission and returns false. When a rationale should be shown, the request is made, a
     * toast explains it and the activity finishes at once.
     */
    private boolean mayRequestWriteExternalPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                Toast.makeText(this, "Writing in the external storage is need to save temporary the background.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);

            }
           granted = false;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Anything but exactly one granted result closes the screen, including an empty
            // results array.
            if (!(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up button returns RESULT_CANCELED, so the caller receives no image extra.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The query is sent wrapped in single quotes, for example "cats" becomes "'cats'". It goes
     * with the size filter 'Size:Medium', the format "json" and the current mSkip. Both the text
     * watcher and load-more call this method.
     */
    private void search(final String query) {
        Log.log("Searching:" + query);

        // a new query starts again from the first page
        if (!query.equals(mLastSearch)) {
            mSkip = "";
        }

        mBingApi.search("json", "'" + query + "'", "'Size:Medium'", mSkip, new Callback<ImageSearchResponse>() {
            @Override
            public void success(ImageSearchResponse imageSearchResponse, Response response) {
                Log.log(response);
                // An answer for a query the field no longer holds came after a newer search: the
                // grid and paging stay with the newer one.
                if (!query.equals(mSearchText.getText().toString())) {
                    return;
                }
                // The results of this page, shown in the grid or added to it below.
                List<BingResult> list = imageSearchResponse.getD().getResults();

                //自分でページングの処理がないので、クエリが同じだったら(=ずっと同じクエリだったら)append、違ったらsetにしてあげる
                if (StringUtils.isNoneBlank(mSkip) && mLastSearch.equals(query)) {
                    // Example: "cats" with mSkip "" replaces the grid. If the next link then holds
                    // skip=50, mSkip becomes "50". Load-more calls search("cats"), and that answer
                    // is appended.
                    mGridAdapter.appendDataset(list);
                } else {
                    mGridAdapter.setDataset(list);
                }

                //nextがnullじゃなかった場合
                String nextUrl = imageSearchResponse.getD().get__next();
                if (StringUtils.isNoneBlank(nextUrl)) {
                    // Every "$" is removed before parsing, so a next link holding "$skip=50" gives
                    // the query parameter "skip" with value "50".
                    String encodedUrl = nextUrl.replace("$", "");
                    Uri uri = Uri.parse(encodedUrl);
                    String skip = uri.getQueryParameter("skip");
                    // With no skip parameter, mSkip keeps its current value.
                    if (skip != null) {
                        mSkip = skip;
                    }
                } else {
                    // The last page: cleared so that load-more does not ask it again.
                    mSkip = "";
                }
                // Recorded only on success, so a failed request leaves the previous query in
                // place.
                mLastSearch = query;
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only a toast is shown; the grid, mSkip and mLastSearch keep their
                // values.
                Log.log(error);
                Toast.makeText(getApplicationContext(), getString(R.string.list_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
