/*
 * Declares how BluetoothDevicesActivity gets its fields injected: a subcomponent dedicated to that
 * activity, whose factory is bound into the Android injector map under the activity's class.
 */
package io.wellanor.modulo.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import io.wellanor.modulo.activity.bluetooth.BluetoothDevicesActivity;

@Module(subcomponents = SessionActivityModule_ContributeBluetoothDevicesActivity.BluetoothDevicesActivitySubcomponent.class)
public abstract class SessionActivityModule_ContributeBluetoothDevicesActivity {
  private SessionActivityModule_ContributeBluetoothDevicesActivity() {}

  @Binds
  @IntoMap
  @ClassKey(BluetoothDevicesActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(BluetoothDevicesActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface BluetoothDevicesActivitySubcomponent extends AndroidInjector<BluetoothDevicesActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BluetoothDevicesActivity> {}
  }
}
