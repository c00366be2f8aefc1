/*
 * Dagger binding that supplies CalledBaseActivity's APIService field. attach asks the linker for
 * the APIService binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers sets the field from that binding's get. get builds a new activity and injects it
 * the same way.
 */
package it.called.android.ui.activities;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.APIService;

import java.util.Set;

/**
 * A {@code Binding<CalledBaseActivity>} implementation which satisfies Dagger's requirements for
 * injecting instances of {@code CalledBaseActivity}.
 */
public final class CalledBaseActivity$$InjectAdapter extends Binding<CalledBaseActivity> {
	private Binding<APIService> mAPIService;

	public CalledBaseActivity$$InjectAdapter() {
		super("it.called.android.ui.activities.CalledBaseActivity", "members/it.called.android.ui.activities.CalledBaseActivity", false, CalledBaseActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Override public void attach(Linker linker) {
		// attach must run before injectMembers; until then mAPIService is null and injectMembers
		// would throw NullPointerException.
		mAPIService = (Binding<APIService>) linker.requestBinding("it.called.android.api.APIService", CalledBaseActivity.class, getClass().getClassLoader());
	}

	@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Added only to the members-injection set, because the field is set after construction,
		// not passed to a constructor.
		injectMembersBindings.add(mAPIService);
	}

	@Override public CalledBaseActivity get() {
		CalledBaseActivity result = new CalledBaseActivity();
		injectMembers(result);
		return result;
	}

	@Override public void injectMembers(CalledBaseActivity object) {
		object.mAPIService = mAPIService.get();
	}
}
