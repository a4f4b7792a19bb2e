/*
 * Gives CreateTeamActivity a Dagger subcomponent for member injection and registers that
 * subcomponent's factory in the class-keyed map read by the Android dispatching injector.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.activity.CreateTeamActivity;

@Module(subcomponents = SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent.class)
public abstract class SessionActivityModule_ContributeCreateTeamActivity {
  private SessionActivityModule_ContributeCreateTeamActivity() {}

  @Binds
  @IntoMap
  @ClassKey(CreateTeamActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(CreateTeamActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface CreateTeamActivitySubcomponent extends AndroidInjector<CreateTeamActivity> {
    /**
     * The nested Factory takes the activity instance and returns the subcomponent, matching the
     * create signature inherited from AndroidInjector.Factory.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CreateTeamActivity> {}
  }
}
