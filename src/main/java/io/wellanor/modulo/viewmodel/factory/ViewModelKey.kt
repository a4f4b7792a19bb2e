/*
 * Declares a Dagger map key annotation whose ViewModel class value keys bound providers, giving
 * the class-keyed provider map that ViewModelFactory looks up.
 */
package io.wellanor.modulo.viewmodel.factory

import androidx.lifecycle.ViewModel
import dagger.MapKey
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.reflect.KClass

@MustBeDocumented
@Target(
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER
)
@Retention(AnnotationRetention.RUNTIME)
@MapKey
internal annotation class ViewModelKey(
        val value: KClass<out ViewModel>
)
