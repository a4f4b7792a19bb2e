/*
 * Registers MainActivity for Dagger Android injection: the subcomponent below injects it, and the
 * @Binds method contributes that subcomponent's factory to the map keyed by activity class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.activity.MainActivity;

@Module(subcomponents = SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent.class)
public abstract class SessionActivityModule_ContributeMainActivity {
  private SessionActivityModule_ContributeMainActivity() {}

  /**
   * Without this entry, injecting MainActivity through the dispatching injector finds no factory
   * and fails at run time.
   */
  @Binds
  @IntoMap
  @ClassKey(MainActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MainActivity> {}
  }
}
