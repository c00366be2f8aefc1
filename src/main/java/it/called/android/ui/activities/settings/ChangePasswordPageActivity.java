/*
 * Lets the user change their password: the screen takes the old password plus a new one typed
 * twice, checks them locally when the done action is pressed, and sends the old and new values to
 * the API service. Views are bound in onCreate, the done menu item is captured in
 * onCreateOptionsMenu, and validateAll needs that item to be captured before it can pass. Editing
 * any field clears the mismatch error; server failures appear either on the old-password field or
 * as a toast, and success finishes with RESULT_OK.
 */
package it.called.android.ui.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.api.BaseCallback;
import it.called.android.models.ErrorResponse;
import it.called.android.ui.activities.CalledBaseActivity;
import it.called.android.utils.Log;

import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

public class ChangePasswordPageActivity extends CalledBaseActivity {

	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.old_password)
	EditText mOldPassword;
	@Bind(R.id.new_password)
	EditText mNewPassword;
	@Bind(R.id.confirm_password)
	EditText mConfirmPassword;
	/**
	 * Set only once the options menu is built; until then validateAll returns false.
	 */
	private MenuItem mItemDone;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_change_password );
		Injector.inject( this );
		// Binding must follow setContentView so the ids resolve against the inflated layout, and
		// the toolbar is used right after.
		ButterKnife.bind( this );

		mToolbar.setTitle( "Change Password" );
		mToolbar.setTitleTextColor( ContextCompat.getColor( getApplicationContext(), R.color.white ) );

		setSupportActionBar( mToolbar );
		ActionBar supportActionBar = getSupportActionBar();
		if( supportActionBar != null )
		{
			supportActionBar.setDisplayHomeAsUpEnabled( true );
			supportActionBar.setDisplayShowHomeEnabled( true );
		}

		setListeners();
	}


	private void setListeners()
	{
		mOldPassword.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}


			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Typing in any of the three fields removes the confirm field's mismatch error, so
				// a stale error does not linger while the user corrects input.
				clearError( mConfirmPassword );
			}


			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

		mNewPassword.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}


			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				clearError( mConfirmPassword );
			}


			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

		mConfirmPassword.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}


			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				clearError( mConfirmPassword );
			}


			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

	}


	/**
	 * Validate password length
	 *
	 * @param password Password that must be longer than four characters
	 */
	private static boolean isPasswordValid( String password )
	{
		// Strictly greater than four: "abcd" fails and "abcde" passes.
		return password.length() > 4;
	}


	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.menu_action_done, menu );
		mItemDone = menu.findItem( R.id.action_done );
		return super.onCreateOptionsMenu( menu );
	}


	private boolean validateNewAndConfirmPassword()
	{
		// Exact, case-sensitive comparison with no trimming, so "pass1" and "pass1 " do not match.
		return getNewPassword().equals( getConfirmPassword() );
	}


	private String getOldPassword()
	{
		return mOldPassword.getText().toString();
	}


	private String getConfirmPassword()
	{
		return mConfirmPassword.getText().toString();
	}


	private String getNewPassword()
	{
		return mNewPassword.getText().toString();
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result;
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				result = true;
				break;
			case R.id.action_done:
				// If validation fails the errors are already on the fields and no request is sent,
				// yet the item is still reported as handled.
				if( validateAll() )
				{
					mAPIService.changePassword( getOldPassword(), getNewPassword(), new BaseCallback()
					{
						@Override
						public void failure( ErrorResponse errorResponse )
						{
							Log.log( errorResponse );
							hideKeyBoard();
							// A 401 from the server is treated as a wrong old password and shown
							// on that field; any other code, e.g. 500, becomes a short toast of
							// the code followed by the summary.
							if( errorResponse.getProperties().getCode() == 401 )
							{
								mOldPassword.setError( "Old password is invalid" );
							}
							else
							{
								Toast.makeText( getApplicationContext(), errorResponse.getProperties().getCode() + " " + errorResponse.getProperties().getSummary(), Toast.LENGTH_SHORT ).show();
							}
						}


						@Override
						public void success( Object o, Response response )
						{
							// RESULT_OK lets a caller that started this screen for a result know
							// the password changed.
							setResult( RESULT_OK );
							finish();
						}
					} );

				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected( item );
				break;
		}
		return result;
	}


	//region Password Validation

	/**
	 * Validates, and show error if necessary.
	 */
	private boolean validateAll()
	{
		// Only the new and confirm errors are reset here; the old-password error is set anew below
		// when its checks fail.
		mConfirmPassword.setError( null );
		mNewPassword.setError( null );
		boolean result;
		if( mItemDone != null
			&& validateNewAndConfirmPassword()
			&& ( isPasswordValid( getOldPassword() ) )
			&& ( isPasswordValid( getNewPassword() ) ) )
		{
			result = true;
		}
		else
		{

			if( !isPasswordValid( getOldPassword() ) )
			{
				mOldPassword.setError( "Password is too short" );
			}
			// Runs after the length check so its message wins: three spaces are both too short and
			// blank, and the field ends up showing "Password is empty".
			if( StringUtils.isBlank( getOldPassword() ) )
			{
				mOldPassword.setError( "Password is empty" );
			}
			if( !validateNewAndConfirmPassword() )
			{
				mConfirmPassword.setError( "Password doesn't match" );
			}
			if( !isPasswordValid( getNewPassword() ) )
			{
				mNewPassword.setError( "Password length is too short" );
			}
			result = false;
		}
		return result;
	}


	private void hideKeyBoard()
	{
		EditText currentFocus = null;
		// Fields are checked in the order new, confirm, old; the first focused one supplies the
		// window token, and if none has focus the keyboard is left as it is.
		if( mNewPassword.isFocused() )
		{
			currentFocus = mNewPassword;
		}
		else if( mConfirmPassword.isFocused() )
		{
			currentFocus = mConfirmPassword;
		}
		else if( mOldPassword.isFocused() )
		{
			currentFocus = mOldPassword;
		}
		if( currentFocus != null )
		{
			InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( currentFocus.getWindowToken(), 0 );
		}
	}


	/**
	 * Clears the error from a given textView
	 *
	 * @param textView Text View that needs to have it's errors cleared
	 */
	private static void clearError( EditText textView )
	{
		textView.setError( null );
	}
	//endregion


}
