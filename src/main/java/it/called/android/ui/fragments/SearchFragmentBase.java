/*
 * Shows a list of users matching a query typed in a search field. onCreateView inflates the
 * layout, binds the field and injects the API service before onViewCreated styles the field and
 * installs a key listener. Pressing Enter sends the text to callSearchApi, which shows a searching
 * state and asks for page 1 of up to 40 users. The callback then replaces the list with the
 * results or shows an error message. The keyboard is shown when the view is created and hidden
 * after each search.
 */
package it.called.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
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
import it.called.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.client.Response;

/**
 * A search fragment that shows the users found for the query typed in the search bar.
 */
public class SearchFragmentBase extends BaseUsersListFragment {

    @Inject
    APIService mAPIService;

    @Bind(R.id.searchEditText)
    EditText mEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_user, container, false);
        // ButterKnife.bind fills mEditText from rootView; it must run here so onViewCreated can
        // use the field.
        ButterKnife.bind(this, rootView);
        Injector.inject(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSoftKeyboard(getActivity());
        // Tints the field's background with the primary colour; SRC_ATOP paints the colour only
        // where the background is drawn, keeping its shape.
        mEditText.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        mEditText.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter starts a search, so the matching key-up does not send
                // a second request; returning true consumes Enter, while other keys return false
                // and reach the field as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        callSearchApi(mEditText.getText().toString());
                        hideSoftKeyboard(getActivity(), mEditText);
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    private void callSearchApi(String userSearch) {
        setEmptyViewStateList(getString(R.string.list_searching));
            // Requests page 1 with up to 40 users; each successful reply replaces the whole list
            // through setUserList.
            mAPIService.searchUserPaginated(userSearch, 1, 40, new BaseCallback<UserSearchResponse>() {
                @Override
                public void success(UserSearchResponse userSearchResponse, Response response) {
                    List<UserProperties> list = new ArrayList<>();
                    // A null entity list counts as no results, so setUserList gets an empty list
                    // rather than null.
                    if(userSearchResponse.getEntities() != null) {
                        list = getUsers(userSearchResponse.getEntities());
                    }
                    setUserList(list);
                    Log.log(userSearchResponse);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    // getString needs the fragment added; a screen already left shows nothing.
                    if (isAdded()) {
                        setFailureMessage(getString(R.string.list_error));
                    }
                    Log.log(errorResponse);
                }
            });
    }

        private void showSoftKeyboard (Activity activity){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput with SHOW_FORCED shows the keyboard when it is hidden and hides it
            // when it is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        private void hideSoftKeyboard (Activity activity, View view){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding works through the field's window token, so the view must still be attached to
            // a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
