/*
 * Supplies the dependencies that Injector's graph hands out: the Application as the context, one
 * OkHttpClient, a plain Gson, the header appender, Retrofit services for the app API and for Bing
 * search, the image loader and a connectivity flag. Both Retrofit services run on the same
 * OkHttpClient through Ok3Client. Only the app API gets the header interceptor and the Gson that
 * knows PredictionEntitySerializer. Every provider except provideIsConnected is @Singleton, so the
 * graph builds each value on first request and reuses it. The Application passed to the
 * constructor backs every provider that needs a Context.
 */
package it.called.android.Injection;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import it.called.android.R;
import it.called.android.adapters.GridAdapter;
import it.called.android.api.APIService;
import it.called.android.api.BingAPIService;
import it.called.android.api.CalledHeaderAppender;
import it.called.android.api.HeaderAppender;
import it.called.android.api.PredictionEntitySerializer;
import it.called.android.managers.ContactsReporter;
import it.called.android.managers.FileManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.ui.activities.ActivityFeedActivity;
import it.called.android.ui.activities.ChannelChooserActivity;
import it.called.android.ui.activities.CreatePredictionActivity;
import it.called.android.ui.activities.FindFriendsActivity;
import it.called.android.ui.activities.ImageSearchWebActivity;
import it.called.android.ui.activities.LoginActivity;
import it.called.android.ui.activities.MainActivity;
import it.called.android.ui.activities.OneTouchPredictionActivity;
import it.called.android.ui.activities.OneTouchPredictionResultsActivity;
import it.called.android.ui.activities.OtherUserActivity;
import it.called.android.ui.activities.PasswordResetActivity;
import it.called.android.ui.activities.PredictionActivity;
import it.called.android.ui.activities.PredictionPickAudienceActivity;
import it.called.android.ui.activities.PredictionPickChannelActivity;
import it.called.android.ui.activities.SplashActivity;
import it.called.android.ui.activities.TestingActivity;
import it.called.android.ui.activities.UserActivity;
import it.called.android.ui.activities.WebViewActivity;
import it.called.android.ui.activities.WelcomeScreenSlidePagerActivity;
import it.called.android.ui.activities.settings.ChangePasswordPageActivity;
import it.called.android.ui.activities.settings.EditProfilePageActivity;
import it.called.android.ui.activities.settings.NotificationsPageActivity;
import it.called.android.ui.activities.settings.SettingsPageActivity;
import it.called.android.ui.fragments.ChannelChooserFragment;
import it.called.android.ui.fragments.ContactsFriendsFragment;
import it.called.android.ui.fragments.FacebookFriendsFragment;
import it.called.android.ui.fragments.FollowingFragment;
import it.called.android.ui.fragments.PoolsFragment;
import it.called.android.ui.fragments.PredictionOverflowFragment;
import it.called.android.ui.fragments.PredictionsFragment;
import it.called.android.ui.fragments.SearchFragmentBase;
import it.called.android.ui.fragments.SearchUsersFragment;
import it.called.android.ui.fragments.TwitterFriendsFragment;
import it.called.android.utils.FileUtil;
import it.called.android.utils.ImageLoader;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The app's graph. injects names every class given to Injector.inject (each activity, as
 * CalledBaseActivity injects its runtime class) and every type asked of Injector.get.
 */
@Module(
        injects = {
                // Injector.get
                APIService.class,
                ImageLoader.class,
                FileManager.class,
                FileUtil.class,
                // Injector.inject
                ActivityFeedActivity.class,
                ChangePasswordPageActivity.class,
                ChannelChooserActivity.class,
                CreatePredictionActivity.class,
                EditProfilePageActivity.class,
                FindFriendsActivity.class,
                ImageSearchWebActivity.class,
                LoginActivity.class,
                MainActivity.class,
                NotificationsPageActivity.class,
                OneTouchPredictionActivity.class,
                OneTouchPredictionResultsActivity.class,
                OtherUserActivity.class,
                PasswordResetActivity.class,
                PredictionActivity.class,
                PredictionPickAudienceActivity.class,
                PredictionPickChannelActivity.class,
                SettingsPageActivity.class,
                SplashActivity.class,
                TestingActivity.class,
                UserActivity.class,
                WebViewActivity.class,
                WelcomeScreenSlidePagerActivity.class,
                ChannelChooserFragment.class,
                ContactsFriendsFragment.class,
                FacebookFriendsFragment.class,
                FollowingFragment.class,
                PoolsFragment.class,
                PredictionOverflowFragment.class,
                PredictionsFragment.class,
                SearchFragmentBase.class,
                SearchUsersFragment.class,
                TwitterFriendsFragment.class,
                GridAdapter.class,
                PredictionEntitySerializer.class,
                ContactsReporter.class,
                ErrorResponse.class
        },
        library = true
)
public class CalledModule {

    // Base of the app API; provideAPIService appends the R.string.api_version text right after its
    // final slash to form the endpoint.
    private static final String API_BASE_URL = "https://api.predictions.example/api/";
    // Used as the endpoint as it stands, with nothing appended, so BingAPIService paths resolve
    // against it.
    private static final String BING_BASE_URL = "https://api.datamarket.azure.com/Bing/Search";

    // The Application itself lives as long as the process, so the singletons that keep it hold on
    // to no activity.
    private final Application mApplication;

    // CalledApplication.onCreate passes itself here and hands the module to Injector.init.
    public CalledModule(Application application) {
        mApplication = application;
    }

    // A Context injection point must carry @ForApplication to get this; the module binds no
    // unqualified Context.
    @Provides
    @Singleton
    @ForApplication
    Context provideApplicationContext() {
        return mApplication;
    }

    // Shared by both Retrofit services through Ok3Client, so their requests go through one
    // client's connection pool and dispatcher.
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Plain on purpose: PredictionEntitySerializer parses with this Gson, so registering the
     * serializer here would make it call itself.
     */
    @Provides
    @Singleton
    Gson provideGson() {
        // Has no type adapters and no Expose filter, so every non-transient field is read and
        // written.
        return new Gson();
    }

    // The interceptor in provideAPIService calls this on every app API request; Bing requests
    // never use it.
    @Provides
    @Singleton
    HeaderAppender provideHeaderAppender() {
        return new CalledHeaderAppender();
    }

    /**
     * Every request carries the headers of the HeaderAppender; prediction entities go through
     * PredictionEntitySerializer, as in PredictionsFragment.
     */
    @Provides
    @Singleton
    APIService provideAPIService(final @ForApplication Context context, OkHttpClient okHttpClient,
                                 final HeaderAppender headerAppender) {
        // Built here rather than injected, because the injected Gson must stay plain; only this
        // converter maps prediction entities through PredictionEntitySerializer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PredictionsResponse.PredictionEntity.class, new PredictionEntitySerializer())
                .create();
        // The endpoint is API_BASE_URL followed by the api_version string. The interceptor lambda
        // runs before each request and passes that request, with the captured application context,
        // to appendHeaders.
        return new RestAdapter.Builder()
                .setEndpoint(API_BASE_URL + context.getString(R.string.api_version))
                .setClient(new Ok3Client(okHttpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(request -> headerAppender.appendHeaders(context, request))
                .build()
                .create(APIService.class);
    }

    // No interceptor and no converter are set, so Bing requests carry none of the app's headers
    // and use Retrofit's default conversion.
    @Provides
    @Singleton
    BingAPIService provideBingAPIService(OkHttpClient okHttpClient) {
        return new RestAdapter.Builder()
                .setEndpoint(BING_BASE_URL)
                .setClient(new Ok3Client(okHttpClient))
                .build()
                .create(BingAPIService.class);
    }

    // One ImageLoader for the whole app, built on the application context so holding it keeps no
    // activity alive.
    @Provides
    @Singleton
    ImageLoader provideImageLoader(@ForApplication Context context) {
        return new ImageLoader(context);
    }

    /**
     * Not scoped: each ErrorResponse reads the state of the network at its creation.
     */
    @Provides
    @isConnected
    Boolean provideIsConnected(@ForApplication Context context) {
        // The Context is the Application, so the system service lookup is tied to no screen; the
        // state is asked afresh on every call.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when the device has no default network, for example with every network
        // turned off.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The null check comes first, so a missing network gives false instead of a
        // NullPointerException; a network that exists but is still connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
