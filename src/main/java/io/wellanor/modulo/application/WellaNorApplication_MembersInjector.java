package io.wellanor.modulo.application;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class WellaNorApplication_MembersInjector implements MembersInjector<WellaNorApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> injectorProvider;

  public WellaNorApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> injectorProvider) {
    this.injectorProvider = injectorProvider;
  }

  public static MembersInjector<WellaNorApplication> create(
      Provider<DispatchingAndroidInjector<Object>> injectorProvider) {
    return new WellaNorApplication_MembersInjector(injectorProvider);
  }

  @Override
  public void injectMembers(WellaNorApplication instance) {
    injectInjector(instance, injectorProvider.get());
  }

  public static void injectInjector(WellaNorApplication instance,
      DispatchingAndroidInjector<Object> injector) {
    instance.injector = injector;
  }
}
