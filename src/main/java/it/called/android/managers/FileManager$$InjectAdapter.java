/*
 * Tells the dependency injector how to build FileManager. attach looks up the Context binding with
 * the ForApplication qualifier, getDependencies reports it, and get calls the constructor with
 * that context. attach must run before get.
 */
package it.called.android.managers;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FileManager$$InjectAdapter extends Binding<FileManager>
{
    private Binding<Context> context;

    public FileManager$$InjectAdapter()
    {
        // The true flag marks the binding as a singleton, matching @Singleton on FileManager.
        super("it.called.android.managers.FileManager", "members/it.called.android.managers.FileManager", true, FileManager.class);
    }

    @Override
    public void attach(Linker linker)
    {
        context = (Binding<Context>) linker.requestBinding("@it.called.android.Injection.ForApplication()/android.content.Context", FileManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(context);
    }

    @Override
    public FileManager get()
    {
        return new FileManager(context.get());
    }
}
