/*
 * Provides and fills CreatePredictionActivity instances for Dagger's object graph. attach looks up
 * two bindings by key, and getDependencies reports both as members-injection dependencies. get and
 * injectMembers then use those bindings, so attach must run first or both binding fields are still
 * null.
 */
package it.called.android.ui.activities;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.BingAPIService;

import java.util.Set;

/**
 * A {@code Binding<CreatePredictionActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated field:
 * F it.called.android.api.BingAPIService mBingApi
 * <li>Injecting into the supertype {@link
 * it.called.android.ui.activities.ImagePickerActivity}.
 * </ul>
 */
public final class CreatePredictionActivity$$InjectAdapter
        extends Binding<CreatePredictionActivity> {
    private Binding<BingAPIService> mBingApi;
    private Binding<ImagePickerActivity> supertype;

    public CreatePredictionActivity$$InjectAdapter() {
        // The provide key and the "members/" key both name the activity. false marks the binding
        // as not a singleton, and the activity class is recorded as the requirer.
        super("it.called.android.ui.activities.CreatePredictionActivity",
            "members/it.called.android.ui.activities.CreatePredictionActivity", false,
            CreatePredictionActivity.class);
    }

    @Override public void attach(Linker linker) {
        mBingApi = (Binding<BingAPIService>) linker.requestBinding("it.called.android.api.BingAPIService",
            CreatePredictionActivity.class, getClass().getClassLoader());
        supertype = (Binding<ImagePickerActivity>) linker
            .requestBinding("members/it.called.android.ui.activities.ImagePickerActivity",
                CreatePredictionActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBingApi);
        injectMembersBindings.add(supertype);
    }

    @Override public CreatePredictionActivity get() {
        CreatePredictionActivity result = new CreatePredictionActivity();
        // injectMembers sets mBingApi first, then lets the ImagePickerActivity binding fill the
        // inherited fields.
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(CreatePredictionActivity object) {
        object.mBingApi = mBingApi.get();
        supertype.injectMembers(object);
    }
}
