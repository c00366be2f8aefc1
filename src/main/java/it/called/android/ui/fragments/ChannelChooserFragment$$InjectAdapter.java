/*
 * Lets Dagger both create and inject a ChannelChooserFragment, whose only injected field is
 * APIService. attach must run first to resolve the APIService binding. getDependencies then
 * reports that binding as a members dependency of this one.
 */
package it.called.android.ui.fragments;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.APIService;

import java.util.Set;

/**
 * A binding representing constructor injections for it.called.android.ui.fragments.ChannelChooserFragment.
 * This binding is linked automatically.
 */
public final class ChannelChooserFragment$$InjectAdapter extends Binding<ChannelChooserFragment> {
 private Binding<APIService> mAPIService;

 public ChannelChooserFragment$$InjectAdapter() {
  // The first argument is a provide key, unlike a members-only binding, so the graph can hand out
  // whole fragments through get.
  super("it.called.android.ui.fragments.ChannelChooserFragment", "members/it.called.android.ui.fragments.ChannelChooserFragment", false, ChannelChooserFragment.class);
 }

 @Override
 @SuppressWarnings("unchecked")
 public void attach(Linker linker) {
  mAPIService = (Binding<APIService>) linker.requestBinding("it.called.android.api.APIService", ChannelChooserFragment.class, getClass().getClassLoader());
 }

 @Override
 public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
  injectMembersBindings.add(mAPIService);
 }

 @Override
 public ChannelChooserFragment get() {
  // get builds the fragment with the no-argument constructor and then injects it, so the returned
  // fragment already has its APIService set.
  ChannelChooserFragment result = new ChannelChooserFragment();
  injectMembers(result);
  return result;
 }

 @Override
 public void injectMembers(ChannelChooserFragment object) {
  object.mAPIService = mAPIService.get();
 }

}
