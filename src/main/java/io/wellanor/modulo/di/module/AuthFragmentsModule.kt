/*
 * Registers the fragments of the sign-in and verification flow with dagger.android. For each
 * abstract method, Dagger generates a subcomponent and an injector factory for the returned
 * fragment type, and AndroidSupportInjectionModule collects these factories into a map keyed by
 * class. A fragment can be injected this way only if its type appears here or in another
 * contributing module.
 */
package io.wellanor.modulo.di.module

import dagger.Module
import dagger.android.ContributesAndroidInjector

import io.wellanor.modulo.fragment.auth.ConfigureProfileFragment
import io.wellanor.modulo.fragment.auth.ContactInvitationFragment
import io.wellanor.modulo.fragment.auth.EmailInvitationFragment
import io.wellanor.modulo.fragment.auth.EmailVerificationFragment
import io.wellanor.modulo.fragment.auth.InitializationFragment
import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment
import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment
import io.wellanor.modulo.fragment.auth.RegistrationFragment
import io.wellanor.modulo.fragment.auth.ResetPasswordFragment
import io.wellanor.modulo.fragment.auth.StartVerificationFragment

@Module
abstract class AuthFragmentsModule {
    /**
     * The empty parentheses mean the generated subcomponent adds no modules, so the fragment can
     * only receive bindings from the root component. The method name is irrelevant; the return
     * type is the key.
     */
    @ContributesAndroidInjector()
    abstract fun contributeConfigureProfileFragment(): ConfigureProfileFragment

    @ContributesAndroidInjector()
    abstract fun contributeContactInvitationFragment(): ContactInvitationFragment

    @ContributesAndroidInjector()
    abstract fun contributeEmailInvitationFragment(): EmailInvitationFragment

    @ContributesAndroidInjector()
    abstract fun contributeEmailVerificationFragment(): EmailVerificationFragment

    @ContributesAndroidInjector()
    abstract fun contributeInitializationFragment(): InitializationFragment

    @ContributesAndroidInjector()
    abstract fun contributePhoneInvitationFragment(): PhoneInvitationFragment

    @ContributesAndroidInjector()
    abstract fun contributePhoneVerificationFragment(): PhoneVerificationFragment

    @ContributesAndroidInjector()
    abstract fun contributeRegistrationFragment(): RegistrationFragment

    @ContributesAndroidInjector()
    abstract fun contributeResetPasswordFragment(): ResetPasswordFragment

    @ContributesAndroidInjector()
    abstract fun contributeStartVerificationFragment(): StartVerificationFragment
}
