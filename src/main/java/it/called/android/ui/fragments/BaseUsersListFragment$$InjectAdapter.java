/*
 * Lets Dagger fill the APIService field of an existing BaseUsersListFragment. attach resolves the
 * APIService binding and must run first. getDependencies reports that binding as a members
 * dependency, and injectMembers copies a value from it into the field.
 */
package it.called.android.ui.fragments;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.APIService;

import java.util.Set;

/**
 * A binding representing field injections for it.called.android.ui.fragments.BaseUsersListFragment.
 * This binding is linked automatically.
 */
public final class BaseUsersListFragment$$InjectAdapter extends Binding<BaseUsersListFragment> {
 private Binding<APIService> mAPIService;

 public BaseUsersListFragment$$InjectAdapter() {
  // The null first argument means there is no provide key, so this binding only injects members
  // and never constructs the abstract fragment.
  super(null, "members/it.called.android.ui.fragments.BaseUsersListFragment", false, BaseUsersListFragment.class);
 }

 @Override
 @SuppressWarnings("unchecked")
 public void attach(Linker linker) {
  mAPIService = (Binding<APIService>) linker.requestBinding("it.called.android.api.APIService", BaseUsersListFragment.class, getClass().getClassLoader());
 }

 @Override
 public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
  injectMembersBindings.add(mAPIService);
 }

 @Override
 public void injectMembers(BaseUsersListFragment object) {
  object.mAPIService = mAPIService.get();
 }

}
