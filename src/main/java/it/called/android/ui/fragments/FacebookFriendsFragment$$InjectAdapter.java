/*
 * Supplies FacebookFriendsFragment instances to the Dagger object graph and fills their injected
 * fields. In attach, the Linker first resolves the bindings for the API service, the
 * application-qualified Context and the base-class members. get and injectMembers then read those
 * bindings, so attach must run before either of them.
 */
package it.called.android.ui.fragments;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.APIService;

import java.util.Set;

/**
 * A binding for  fragment
 *
 */
public final class FacebookFriendsFragment$$InjectAdapter extends Binding<FacebookFriendsFragment> {
  private Binding<APIService> mAPIService;
  private Binding<Context> mApplicationContext;
  private Binding<BaseUsersListFragment> supertype;

  public FacebookFriendsFragment$$InjectAdapter() {
    // The two keys name the class for provision and for member injection, and false marks it as
    // not a singleton, so each get call builds a new fragment.
    super("it.called.android.ui.fragments.FacebookFriendsFragment", "members/it.called.android.ui.fragments.FacebookFriendsFragment", false, FacebookFriendsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mAPIService = (Binding<APIService>) linker.requestBinding("it.called.android.api.APIService", FacebookFriendsFragment.class, getClass().getClassLoader());
    mApplicationContext = (Binding<Context>) linker.requestBinding("@it.called.android.Injection.ForApplication()/android.content.Context", FacebookFriendsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseUsersListFragment>) linker.requestBinding("members/it.called.android.ui.fragments.BaseUsersListFragment", FacebookFriendsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAPIService);
    injectMembersBindings.add(mApplicationContext);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FacebookFriendsFragment get() {
    FacebookFriendsFragment result = new FacebookFriendsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FacebookFriendsFragment object) {
    object.mAPIService = mAPIService.get();
    object.mApplicationContext = mApplicationContext.get();
    // Delegating to the supertype binding injects the fields declared in BaseUsersListFragment
    // after this class's own two have been set.
    supertype.injectMembers(object);
  }

}
