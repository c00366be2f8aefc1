/*
 * Dagger binding for PredictionOverflowFragment. attach asks the linker for the APIService binding
 * and the members binding of AbstractBottomDialogFragment, and getDependencies reports both.
 * injectMembers sets mAPIService, then lets the superclass binding inject its own fields. get
 * builds a fragment with the no-argument constructor and injects it. attach has to run before get
 * or injectMembers, because both read the bindings it fills.
 */
package it.called.android.ui.fragments;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.APIService;

import java.util.Set;

public final class PredictionOverflowFragment$$InjectAdapter extends Binding<PredictionOverflowFragment> {
  private Binding<APIService> mAPIService;
  private Binding<AbstractBottomDialogFragment> supertype;

  public PredictionOverflowFragment$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so each get returns a new
    // fragment.
    super("it.called.android.ui.fragments.PredictionOverflowFragment", "members/it.called.android.ui.fragments.PredictionOverflowFragment", false, PredictionOverflowFragment.class);
  }

  @Override public void attach(Linker linker) {
    mAPIService = (Binding<APIService>) linker.requestBinding("it.called.android.api.APIService", PredictionOverflowFragment.class, getClass().getClassLoader());
    supertype = (Binding<AbstractBottomDialogFragment>) linker.requestBinding("members/it.called.android.ui.fragments.AbstractBottomDialogFragment", PredictionOverflowFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAPIService);
    injectMembersBindings.add(supertype);
  }

  @Override public PredictionOverflowFragment get() {
    PredictionOverflowFragment result = new PredictionOverflowFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PredictionOverflowFragment object) {
    object.mAPIService = mAPIService.get();
    supertype.injectMembers(object);
  }
}
