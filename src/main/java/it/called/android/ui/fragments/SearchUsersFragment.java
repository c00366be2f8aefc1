/*
 * Shows users matching a typed query and loads further pages of 11 as the list scrolls. Enter in
 * the search field calls callSearchApi, which resets pageCounter for a new query and requests a
 * page through searchUserPaginated. Its success callback compares the query with currentQuery. For
 * a new query it clears the list, adds the page, records the query, sets pageCounter to 2 and
 * installs a scroll listener that requests later pages; for the same query it only appends.
 * pageCounter and currentQuery are shared by the key handler, the callbacks and the listener, and
 * the keyboard follows menu visibility.
 */
package it.called.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserSearchResponse;
import it.called.android.ui.adapters.EndlessScrollListener;
import it.called.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.client.Response;

/**
 * A search fragment that shows the users found for the query typed in the search bar.
 * Further result pages are loaded as the list is scrolled.
 */
public class SearchUsersFragment extends BaseUsersListFragment {

    @Inject
    APIService mAPIService;

    @Bind(R.id.searchEditText)
    EditText mEditText;

    /**
     * Next page to request, starting at 1; it is incremented when a request is sent, not when it
     * succeeds.
     */
    int pageCounter = 1;
    final int pageSize = 11;
    /**
     * Query whose results are listed; null until the first successful reply, and set only in the
     * success callback.
     */
    String currentQuery;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_user, container, false);
        ButterKnife.bind(this, rootView);
        Injector.inject(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setBackgroundColor(Color.WHITE);
        mEditText.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        mEditText.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnKeyListener(new View.OnKeyListener() {

                                       @Override
                                       public boolean onKey(View v, int keyCode, KeyEvent event) {
                                           boolean handled = false;
                                           // Only the key-down of Enter searches, so the key-up
                                           // does not send a second request; other keys return
                                           // false and reach the field.
                                           if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                               if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                                   callSearchApi(mEditText.getText().toString());
                                                   hideSoftKeyboard(getActivity(), mEditText);
                                                   handled = true;
                                               }
                                           }
                                           return handled;
                                       }
                                   }

        );
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Shows the keyboard when the fragment's menu becomes visible and hides it, using the
        // field's window token, when it does not.
        if (visible) {
            showSoftKeyboard(getActivity());
        } else {
            hideSoftKeyboard(getActivity(), mEditText);
        }
    }

    private void callSearchApi(String query) {
        setEmptyViewStateList(getString(R.string.list_searching));
        // A query other than the one listed starts at its first page.
        if (!query.equals(currentQuery)) {
            pageCounter = 1;
        }
        // Example: a first search for "ann" finds currentQuery null, so page 1 is requested and
        // pageCounter becomes 2. Pressing Enter on "ann" again after that reply requests page 2
        // (or later if scrolling advanced it), and the result is appended.
        searchUserPaginated(query, pageCounter++, pageSize);
    }

    /**
     * query and size are final because the anonymous callback and scroll listener capture them.
     */
    final void searchUserPaginated(final String query, int page, final int size) {
        mAPIService.searchUserPaginated(query, page, size, new BaseCallback<UserSearchResponse>() {
            @Override
            public void success(UserSearchResponse userSearchResponse, Response response) {
                List<UserProperties> list = new ArrayList<>();
                if (userSearchResponse.getEntities() != null) {
                    list = getUsers(userSearchResponse.getEntities());
                }
                // Checked before currentQuery is updated below, so a reply for a new query clears
                // the earlier results before its page is added.
                if (currentQuery == null || !currentQuery.equals(query)) {
                    resetList();
                }
                addUserListToAdapter(list);
                // A new query restarts paging after its first page and installs a scroll listener
                // for it
                if (currentQuery == null || !currentQuery.equals(query)) {
                    currentQuery = query;
                    // Page 1 has just been shown, so the next load from the scroll listener asks
                    // for page 2.
                    pageCounter = 2;
                    setEndlessListener(new EndlessScrollListener() {
                        @Override
                        public boolean onLoadMore(int position) {
                            // Each scroll-triggered load reuses the captured query and size and
                            // post-increments the shared pageCounter, giving pages 2, 3, 4 and so
                            // on. Those replies match currentQuery, so they are appended.
                            searchUserPaginated(query, pageCounter++, size);
                            return false;
                        }
                    });
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                // A failed page shows the error message, whichever page was requested, while the
                // fragment is added (getString needs that).
                if (isAdded()) {
                    setFailureMessage(getString(R.string.list_error));
                }
                Log.log(errorResponse);
            }
        });
    }

    private void showSoftKeyboard(Activity activity) {
        // getActivity() returns null while the fragment is detached, which setMenuVisibility can
        // run into; a finishing activity is skipped as well.
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideSoftKeyboard(Activity activity, View view) {
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
