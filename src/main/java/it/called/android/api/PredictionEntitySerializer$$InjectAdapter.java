/*
 * Dagger binding for PredictionEntitySerializer: attach asks the linker for the Gson binding, get
 * builds a new serializer, and injectMembers copies the current Gson into its field. attach must
 * run before get or injectMembers, since mGson is null until then.
 */
package it.called.android.api;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PredictionEntitySerializer$$InjectAdapter extends Binding<PredictionEntitySerializer> 
{
      private  Binding<com.google.gson.Gson> mGson;
      public PredictionEntitySerializer$$InjectAdapter()
      {
            super ( "it.called.android.api.PredictionEntitySerializer" , "members/it.called.android.api.PredictionEntitySerializer" , false , PredictionEntitySerializer. class );
      }
      public void attach (Linker linker )
      {
            mGson = (Binding<com.google.gson.Gson>)linker.requestBinding("com.google.gson.Gson" , PredictionEntitySerializer. class , getClass().getClassLoader());
      }
      /**
       * Gson is listed only as a members dependency, because the serializer is built with its
       * no-argument constructor and receives Gson afterward.
       */
      public void getDependencies (Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
      {
            injectMembersBindings.add(mGson);
      }
      public PredictionEntitySerializer get ( )
      {
            PredictionEntitySerializer result = new PredictionEntitySerializer ( );
            injectMembers(result);
            return result;
      }
      @Override
      public void injectMembers (PredictionEntitySerializer object )
      {
            object.mGson = mGson.get();
      }
}
