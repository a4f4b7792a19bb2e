/*
 * Shows API failures to the user and builds signed tokens. For SDK API errors it shows the
 * server's detail, or failing that the exception message, capitalized. Any other failure is
 * recorded in Crashlytics and shown as a generic connection message. generateToken makes a compact
 * JWT whose subject is the external id and whose issuer is the API key.
 */
package io.wellanor.modulo.utility;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.wellanor.modulo.R;
import io.wellanor.wellanorSdk.exceptions.WellaNorApiException;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;

public class WellaNorAPIUtility {

    public static void presentApiRequestErrorToast(Context context, WellaNorException exception){
        if (context == null) {
            return;
        }

         if(exception instanceof WellaNorApiException){
             WellaNorApiException apiException = (WellaNorApiException)exception;
             if(!TextUtils.isEmpty(apiException.getErrorDetails())) {
                 // capitalizeFully lowercases each word and then uppercases its first letter, so
                 // "INVALID token" becomes "Invalid Token".
                 Toast.makeText(context, WordUtils.capitalizeFully(apiException.getErrorDetails()), Toast.LENGTH_SHORT).show();
             }else{
                 Toast.makeText(context, WordUtils.capitalizeFully(apiException.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
             }
         }
         else{
             presentConnectionFailureToast(context, exception);
         }

    }

    private static void presentConnectionFailureToast(Context context, Throwable exception){
        FirebaseCrashlytics.getInstance().recordException(exception);
        if(context != null)
            Toast.makeText(context, R.string.error_message_connection, Toast.LENGTH_SHORT).show();
    }

    public static String generateToken(String externalId, String apiKey, String signingSecret){
        // A random UUID as the token id makes each token distinct, and the issue time is the
        // current clock. The secret's bytes, in the platform's default charset, key the HS256
        // signature.
        JwtBuilder builder = Jwts.builder().setId(UUID.randomUUID().toString())
                                           .setSubject(externalId)
                                           .setIssuer(apiKey)
                                           .setIssuedAt(new Date(System.currentTimeMillis()))
                                           .signWith(SignatureAlgorithm.HS256, signingSecret.getBytes());

        return builder.compact();
    }
}
