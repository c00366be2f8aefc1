/*
 * Lets Dagger build a GridAdapter and fill its ImageLoader field: attach resolves the ImageLoader
 * binding through the Linker, getDependencies reports it as a member-injection dependency, and get
 * creates the adapter and then injects it. attach must run before get or injectMembers, which read
 * the resolved binding.
 */
package it.called.android.adapters;

import dagger.internal.Binding;
import dagger.internal.Linker;

import it.called.android.utils.ImageLoader;

import java.util.Set;

public final class GridAdapter$$InjectAdapter extends Binding<GridAdapter> {
  private Binding<ImageLoader> mImageLoader;

  public GridAdapter$$InjectAdapter() {
    super("it.called.android.adapters.GridAdapter", "members/it.called.android.adapters.GridAdapter", false, GridAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key is the ImageLoader's fully qualified class name.
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("it.called.android.utils.ImageLoader", GridAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mImageLoader);
  }

  @Override
  public GridAdapter get() {
    GridAdapter result = new GridAdapter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GridAdapter object) {
    object.mImageLoader = mImageLoader.get();
  }
}
