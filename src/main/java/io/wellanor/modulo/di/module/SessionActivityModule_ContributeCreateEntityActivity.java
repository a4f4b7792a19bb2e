/*
 * Hooks CreateEntityActivity into Dagger's Android injection through its own subcomponent, whose
 * factory is exposed under the activity's class key.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.activity.entity.CreateEntityActivity;

@Module(subcomponents = SessionActivityModule_ContributeCreateEntityActivity.CreateEntityActivitySubcomponent.class)
public abstract class SessionActivityModule_ContributeCreateEntityActivity {
  private SessionActivityModule_ContributeCreateEntityActivity() {}

  @Binds
  @IntoMap
  @ClassKey(CreateEntityActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(CreateEntityActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface CreateEntityActivitySubcomponent extends AndroidInjector<CreateEntityActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CreateEntityActivity> {}
  }
}
