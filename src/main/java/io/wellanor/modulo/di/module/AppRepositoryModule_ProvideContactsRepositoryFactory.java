/*
 * Supplies a ContactsRepository built by AppRepositoryModule from the Application. get() fetches
 * the Application from its provider and routes it through the static provideContactsRepository,
 * which throws if the module returns null. create() is a plain shorthand for the constructor.
 */
package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.data.ContactsRepository;

import javax.inject.Provider;

public final class AppRepositoryModule_ProvideContactsRepositoryFactory implements Factory<ContactsRepository> {
  private final AppRepositoryModule module;

  private final Provider<Application> applicationProvider;

  public AppRepositoryModule_ProvideContactsRepositoryFactory(AppRepositoryModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ContactsRepository get() {
    // Each call fetches the Application again and asks the module anew. Whether that yields a new
    // repository depends on the module and on any scoping applied around this factory.
    return provideContactsRepository(module, applicationProvider.get());
  }

  public static AppRepositoryModule_ProvideContactsRepositoryFactory create(AppRepositoryModule module,
      Provider<Application> applicationProvider) {
    return new AppRepositoryModule_ProvideContactsRepositoryFactory(module, applicationProvider);
  }

  public static ContactsRepository provideContactsRepository(AppRepositoryModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideContactsRepository(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
