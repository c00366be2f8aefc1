/*
 * Dagger binding that builds ImageSearchWebActivity and fills its injected field. attach looks up
 * the BingAPIService binding and the member binding of CalledBaseActivity. injectMembers sets
 * mBingApi and then lets the supertype binding fill the superclass's fields, and get constructs an
 * instance and runs injectMembers on it.
 */
package it.called.android.ui.activities;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.BingAPIService;

import java.util.Set;

/**
 * Injection Adapter.
 */
public final class ImageSearchWebActivity$$InjectAdapter extends Binding<ImageSearchWebActivity> {
  private Binding<BingAPIService> mBingApi;
  private Binding<CalledBaseActivity> supertype;

  public ImageSearchWebActivity$$InjectAdapter() {
    super("it.called.android.ui.activities.ImageSearchWebActivity", "members/it.called.android.ui.activities.ImageSearchWebActivity", false, ImageSearchWebActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mBingApi = (Binding<BingAPIService>) linker.requestBinding("it.called.android.api.BingAPIService", ImageSearchWebActivity.class, getClass().getClassLoader());
    supertype = (Binding<CalledBaseActivity>) linker.requestBinding("members/it.called.android.ui.activities.CalledBaseActivity", ImageSearchWebActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member-injection dependencies, because the activity is built with its no-argument
    // constructor and receives these values only through injectMembers.
    injectMembersBindings.add(mBingApi);
    injectMembersBindings.add(supertype);
  }

  @Override public ImageSearchWebActivity get() {
    ImageSearchWebActivity result = new ImageSearchWebActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImageSearchWebActivity object) {
    object.mBingApi = mBingApi.get();
    supertype.injectMembers(object);
  }

}
