/*
 * Dagger binding that creates the prediction-audience activity and fills its injected fields.
 * attach asks the linker for three bindings by key: the OkHttpClient, the HeaderAppender, and the
 * members binding of CalledBaseActivity. getDependencies reports all three as members-injection
 * dependencies. get builds a new activity and runs injectMembers on it, which assigns the two
 * fields and then lets the supertype binding inject the base class. attach has to run before get
 * or injectMembers, or the binding fields are still null when they are dereferenced.
 */
package it.called.android.ui.activities;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.api.HeaderAppender;

import java.util.Set;

import okhttp3.OkHttpClient;

public final class PredictionPickAudienceActivity$$InjectAdapter extends Binding<PredictionPickAudienceActivity> {
    private Binding<OkHttpClient> mOkHttp;
    private Binding<HeaderAppender> mHeaderAppender;
    private Binding<CalledBaseActivity> supertype;

    public PredictionPickAudienceActivity$$InjectAdapter() {
        // The first key is the provide key and the "members/" key is the members-injection key;
        // the false flag makes this binding non-singleton, so each get call returns a new
        // activity.
        super("it.called.android.ui.activities.PredictionPickAudienceActivity",
                "members/it.called.android.ui.activities.PredictionPickAudienceActivity", false,
                PredictionPickAudienceActivity.class);
    }
    @Override public void attach(Linker linker) {
        mOkHttp = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", PredictionPickAudienceActivity.class,
                getClass().getClassLoader());
        mHeaderAppender = (Binding<HeaderAppender>) linker.requestBinding("it.called.android.api.HeaderAppender",
                PredictionPickAudienceActivity.class, getClass().getClassLoader());
        // Requests the base class's members binding rather than a provider, so that injectMembers
        // can fill the fields declared in CalledBaseActivity as well.
        supertype = (Binding<CalledBaseActivity>) linker.requestBinding("members/it.called.android.ui.activities.CalledBaseActivity",
                PredictionPickAudienceActivity.class, getClass().getClassLoader(), false, true);
    }
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mOkHttp);
        injectMembersBindings.add(mHeaderAppender);
        injectMembersBindings.add(supertype);
    }
    @Override public PredictionPickAudienceActivity get() {
        PredictionPickAudienceActivity activity = new PredictionPickAudienceActivity();
        injectMembers(activity);
        return activity;
    }
    @Override public void injectMembers(PredictionPickAudienceActivity object) {
        object.mOkHttp = mOkHttp.get();
        object.mHeaderAppender = mHeaderAppender.get();
        // Runs after this class's own two fields are set, so the base-class members are injected
        // last, on the same object.
        supertype.injectMembers(object);
    }
}
