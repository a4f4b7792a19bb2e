/*
 * A phone number submitted for verification, with its request time.
 */
package io.wellanor.modulo.model

import io.wellanor.wellanorSdk.WellaNorPhoneNumber

class PhoneVerificationRequest(
        val number: WellaNorPhoneNumber,
        val requested: Long = System.currentTimeMillis()
)
