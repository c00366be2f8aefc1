package it.called.android.ui.activities;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.BingAPIService;
import it.called.android.api.HeaderAppender;

import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * A {@link javax.inject.Provider provider} implementing
 * field and method injection for the {@link it.called.android.ui.activities.OneTouchPredictionActivity} class.
 * Can be used to get instances of the {@link it.called.android.ui.activities.OneTouchPredictionActivity} class
 * and have their annotated members injected automatically.
 */
public final class OneTouchPredictionActivity$$InjectAdapter extends Binding<OneTouchPredictionActivity> {
  private Binding<BingAPIService> mBingApi;
  private Binding<OkHttpClient> mOkHttp;
  private Binding<HeaderAppender> mHeaderAppender;
  private Binding<ImagePickerActivity> supertype;

  public OneTouchPredictionActivity$$InjectAdapter() {
    // Registers both a provider key and a members key for the activity. The false marks it as not
    // a singleton.
    super("it.called.android.ui.activities.OneTouchPredictionActivity", "members/it.called.android.ui.activities.OneTouchPredictionActivity", false, OneTouchPredictionActivity.class);
  }

  /**
   * Requests the bindings for the injected members and the superclass members.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBingApi = (Binding<BingAPIService>) linker.requestBinding("it.called.android.api.BingAPIService", OneTouchPredictionActivity.class, getClass().getClassLoader());
    mOkHttp = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", OneTouchPredictionActivity.class, getClass().getClassLoader());
    mHeaderAppender = (Binding<HeaderAppender>) linker.requestBinding("it.called.android.api.HeaderAppender", OneTouchPredictionActivity.class, getClass().getClassLoader());
    // Superclass fields are injected through ImagePickerActivity's own members binding.
    supertype = (Binding<ImagePickerActivity>) linker.requestBinding("members/it.called.android.ui.activities.ImagePickerActivity", OneTouchPredictionActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects the bindings this adapter depends on.
   *
   * @param getBindings Collection to receive each binding needed to get an instance
   * @param injectMembersBindings Collection to receive each field/method binding
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members bindings are reported, because construction takes no injected arguments.
    injectMembersBindings.add(mBingApi);
    injectMembersBindings.add(mOkHttp);
    injectMembersBindings.add(mHeaderAppender);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of {@link OneTouchPredictionActivity OneTouchPredictionActivity} and injects dependencies
   * for both its fields and constructors.
   */
  @Override
  public OneTouchPredictionActivity get() {
    // Created with the no-argument constructor and then filled in the same way as injectMembers.
    OneTouchPredictionActivity result = new OneTouchPredictionActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies on fields and methods in the given {@code instance}
   * of {@link OneTouchPredictionActivity OneTouchPredictionActivity} class.
   * Fields and methods from superclasses are not included here, they are covered by corresponding superclass
   * adapter's implementation.
   */
  @Override
  public void injectMembers(OneTouchPredictionActivity object) {
    object.mBingApi = mBingApi.get();
    object.mOkHttp = mOkHttp.get();
    object.mHeaderAppender = mHeaderAppender.get();
    // This class's fields are set first, then the superclass's injected fields.
    supertype.injectMembers(object);
  }
}
