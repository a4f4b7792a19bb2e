/*
 * Enables member injection for WellaNorService: its subcomponent factory is bound into the
 * class-keyed AndroidInjector.Factory map, from which a dispatching injector creates a
 * subcomponent for the service instance and injects it.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.service.WellaNorService;

@dagger.Module(subcomponents = SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent.class)
public abstract class SessionServiceModule_ContributeWellaNorService {
  /**
   * Private; the abstract module needs no instance.
   */
  private SessionServiceModule_ContributeWellaNorService() {}

  @Binds
  @IntoMap
  @ClassKey(WellaNorService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      WellaNorServiceSubcomponent.Factory builder);

  @Subcomponent
  public interface WellaNorServiceSubcomponent extends AndroidInjector<WellaNorService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<WellaNorService> {}
  }
}
