/*
 * Supplies the input validators and a phone number parser as singletons. Only PhoneNumberParser
 * has a dependency, the PhoneNumberUtil provided here; the validators are built from no-argument
 * constructors. The module also includes ViewModelModule, so installing it brings that module in
 * as well.
 */
package io.wellanor.modulo.di.module

import com.google.i18n.phonenumbers.PhoneNumberUtil

import dagger.Module
import dagger.Provides

import io.wellanor.modulo.utility.parser.PhoneNumberParser
import io.wellanor.modulo.utility.validation.EmailValidator
import io.wellanor.modulo.utility.validation.PasswordValidator
import io.wellanor.modulo.utility.validation.PhoneNumberValidator
import io.wellanor.modulo.utility.validation.TeamValidator
import io.wellanor.modulo.utility.validation.TokenValidator
import io.wellanor.modulo.utility.validation.UserNameValidator
import io.wellanor.modulo.utility.validation.VerificationCodeValidator

import javax.inject.Singleton

@Module(
        includes = arrayOf(
                ViewModelModule::class
        )
)
class ValidationModule {

    @Singleton
    @Provides
    fun providePhoneUtility(): PhoneNumberUtil {
        // getInstance returns the library's process-wide default instance, so every injectee and
        // the parser use the same object.
        return PhoneNumberUtil.getInstance()
    }

    @Singleton
    @Provides
    fun providePhoneNumberParser(
            util: PhoneNumberUtil
    ): PhoneNumberParser {
        // The parser receives the util from the provider above.
        return PhoneNumberParser(util)
    }

    @Singleton
    @Provides
    fun providePhoneNumberValidator(): PhoneNumberValidator {
        return PhoneNumberValidator()
    }

    @Singleton
    @Provides
    fun provideEmailValidator(): EmailValidator {
        return EmailValidator()
    }

    @Singleton
    @Provides
    fun providePasswordValidator(): PasswordValidator {
        return PasswordValidator()
    }

    @Singleton
    @Provides
    fun provideTeamValidator(): TeamValidator {
        return TeamValidator()
    }

    @Singleton
    @Provides
    fun provideTokenValidator(): TokenValidator {
        return TokenValidator()
    }

    @Singleton
    @Provides
    fun provideUserNameValidator(): UserNameValidator {
        return UserNameValidator()
    }

    @Singleton
    @Provides
    fun provideVerificationCodeValidator(): VerificationCodeValidator {
        // Each validator exists once per component, so any state a validator keeps would be shared
        // by every class that injects it.
        return VerificationCodeValidator()
    }
}
