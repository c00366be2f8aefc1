/*
 * Dagger binding that builds and fills an ErrorResponse. attach looks up bindings for the
 * application Context, the isConnected Boolean provider and BaseResponse member injection.
 * getDependencies reports those bindings, and get and injectMembers then use them. attach must run
 * first, because the binding fields stay null until then.
 */
package it.called.android.models;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ErrorResponse$$InjectAdapter extends Binding<ErrorResponse> {
  private Binding<Provider<Boolean>> isConnectedToNetwork;
  private Binding<Context> mContext;
  private Binding<BaseResponse> supertype;

  public ErrorResponse$$InjectAdapter() {
    super("it.called.android.models.ErrorResponse", "members/it.called.android.models.ErrorResponse", false, ErrorResponse.class);
  }

  @Override public void attach(Linker linker) {
      mContext = (Binding<Context>) linker.requestBinding("@it.called.android.Injection.ForApplication()/android.content.Context", ErrorResponse.class, getClass().getClassLoader());
      isConnectedToNetwork = (Binding<Provider<Boolean>>) linker.requestBinding(
              "@it.called.android.Injection.isConnected()/javax.inject.Provider<java.lang.Boolean>", ErrorResponse.class, getClass().getClassLoader());
      // A members/ key asks for field injection into BaseResponse rather than a new instance, so
      // inherited fields can be filled.
      supertype = (Binding<BaseResponse>) linker.requestBinding(
              "members/it.called.android.models.BaseResponse", ErrorResponse.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mContext);
    injectMembersBindings.add(isConnectedToNetwork);
    injectMembersBindings.add(supertype);
  }

  @Override public ErrorResponse get() {
    // The ErrorResponse constructor also runs its own injection and connection check before this
    // explicit injection.
    ErrorResponse result = new ErrorResponse();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ErrorResponse object) {
    // The Provider itself is stored, so connectivity is only evaluated when the response calls get
    // on it; subclass fields are set before the supertype's.
    object.mContext = mContext.get();
    object.isConnectedToNetwork = isConnectedToNetwork.get();
    supertype.injectMembers(object);
  }
}
