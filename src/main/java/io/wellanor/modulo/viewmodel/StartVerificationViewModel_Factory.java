/*
 * Builds StartVerificationViewModel instances wired with a SessionRepository, a PhoneNumberParser,
 * a PhoneNumberValidator and libphonenumber's PhoneNumberUtil. The constructor stores the four
 * Providers, and they are resolved only inside get(), which forwards the values to newInstance and
 * so produces a new view model per call. create mirrors the constructor as a static entry point.
 * newInstance is the one place here that calls the view model's constructor, so a change to that
 * constructor's parameters must also be made there and in the Provider fields.
 */
package io.wellanor.modulo.viewmodel;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.parser.PhoneNumberParser;
import io.wellanor.modulo.utility.validation.PhoneNumberValidator;

import javax.inject.Provider;

public final class StartVerificationViewModel_Factory implements Factory<StartVerificationViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<PhoneNumberParser> phoneNumberParserProvider;

  private final Provider<PhoneNumberValidator> phoneNumberValidatorProvider;

  private final Provider<PhoneNumberUtil> phoneNumberUtilProvider;

  public StartVerificationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<PhoneNumberParser> phoneNumberParserProvider,
      Provider<PhoneNumberValidator> phoneNumberValidatorProvider,
      Provider<PhoneNumberUtil> phoneNumberUtilProvider) {
    this.repositoryProvider = repositoryProvider;
    this.phoneNumberParserProvider = phoneNumberParserProvider;
    this.phoneNumberValidatorProvider = phoneNumberValidatorProvider;
    this.phoneNumberUtilProvider = phoneNumberUtilProvider;
  }

  @Override
  public StartVerificationViewModel get() {
    // The order here is parser, validator, util, matching newInstance. Each of the four types is
    // distinct, so a mismatched order fails to compile rather than silently swapping arguments.
    return newInstance(repositoryProvider.get(), phoneNumberParserProvider.get(), phoneNumberValidatorProvider.get(), phoneNumberUtilProvider.get());
  }

  public static StartVerificationViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<PhoneNumberParser> phoneNumberParserProvider,
      Provider<PhoneNumberValidator> phoneNumberValidatorProvider,
      Provider<PhoneNumberUtil> phoneNumberUtilProvider) {
    return new StartVerificationViewModel_Factory(repositoryProvider, phoneNumberParserProvider, phoneNumberValidatorProvider, phoneNumberUtilProvider);
  }

  public static StartVerificationViewModel newInstance(SessionRepository repository,
      PhoneNumberParser phoneNumberParser, PhoneNumberValidator phoneNumberValidator,
      PhoneNumberUtil phoneNumberUtil) {
    return new StartVerificationViewModel(repository, phoneNumberParser, phoneNumberValidator, phoneNumberUtil);
  }
}
