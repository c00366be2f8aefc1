/*
 * Dagger binding that builds a PredictionsFragment and fills its injected fields. attach asks the
 * Linker for the HeaderAppender and OkHttpClient bindings and for the members binding of
 * BaseFragment, and getDependencies reports all three as member-injection dependencies. get makes
 * the fragment with its no-argument constructor and then calls injectMembers, which reads both
 * providers before handing the object to the BaseFragment binding. attach has to run before get or
 * injectMembers, since the three binding fields stay null until then.
 */
package it.called.android.ui.fragments;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.HeaderAppender;

import java.util.Set;

import okhttp3.OkHttpClient;

public final class PredictionsFragment$$InjectAdapter extends Binding<PredictionsFragment> {
  private Binding<HeaderAppender> mHeaderAppender;
  private Binding<OkHttpClient> mOkHttpClient;
  private Binding<BaseFragment> supertype;

  public PredictionsFragment$$InjectAdapter() {
    // The first key is used when a PredictionsFragment itself is requested, and the "members/" key
    // when only its fields are injected; false marks the binding as not a singleton.
    super("it.called.android.ui.fragments.PredictionsFragment", "members/it.called.android.ui.fragments.PredictionsFragment", false, PredictionsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mHeaderAppender = (Binding<HeaderAppender>) linker.requestBinding("it.called.android.api.HeaderAppender", PredictionsFragment.class, getClass().getClassLoader());
    mOkHttpClient = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", PredictionsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/it.called.android.ui.fragments.BaseFragment", PredictionsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mHeaderAppender);
    injectMembersBindings.add(mOkHttpClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PredictionsFragment get() {
    PredictionsFragment result = new PredictionsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PredictionsFragment object) {
    object.mHeaderAppender = mHeaderAppender.get();
    object.mOkHttpClient = mOkHttpClient.get();
    // This fragment's own fields are set first, and then the BaseFragment binding fills the fields
    // declared in the superclass.
    supertype.injectMembers(object);
  }

}
