/*
 * Injects the API service and the ForApplication-qualified Context into a BaseContactsFragment,
 * then hands the same object to the BaseUsersListFragment members binding so inherited fields are
 * filled too. attach must run before getDependencies or injectMembers, because it sets the three
 * binding fields they read; getDependencies reports those same three as members-injection
 * dependencies.
 */
package it.called.android.ui.fragments;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.APIService;

import java.util.Set;

/**
 * Dagger members-injection binding for BaseContactsFragment.
 */
public final class BaseContactsFragment$$InjectAdapter extends Binding<BaseContactsFragment> {

  private Binding<APIService> mApiService;
  private Binding<Context> mContext;

  private Binding<BaseUsersListFragment> supertype;

  public BaseContactsFragment$$InjectAdapter() {
    // No provide key is passed, so this binding only injects members into an instance that already
    // exists, and the false flag marks it as not a singleton.
    super(null, "members/it.called.android.ui.fragments.BaseContactsFragment", false, BaseContactsFragment.class);
  }

  /**
   * Requests from the {@link Linker} the bindings this one depends on.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mApiService = (Binding<APIService>) linker.requestBinding("it.called.android.api.APIService", BaseContactsFragment.class, getClass().getClassLoader());
    // The key carries the ForApplication qualifier, so it matches only a Context bound under that
    // qualifier, not an unqualified Context.
    mContext = (Binding<Context>) linker.requestBinding("@it.called.android.Injection.ForApplication()/android.content.Context", BaseContactsFragment.class, getClass().getClassLoader());

    supertype = (Binding<BaseUsersListFragment>) linker.requestBinding("members/it.called.android.ui.fragments.BaseUsersListFragment", BaseContactsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed for members injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mApiService);
    injectMembersBindings.add(mContext);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the fields of an existing BaseContactsFragment, then those of its supertype.
   */
  @Override
  public void injectMembers(BaseContactsFragment object) {
    object.mApiService = mApiService.get();
    object.mContext = mContext.get();
    // Own fields are set first, then the supertype binding fills the fields declared in
    // BaseUsersListFragment on the same object.
    supertype.injectMembers(object);
  }
}
