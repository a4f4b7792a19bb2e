/*
 * Builds short labels for a user, trying the name first, then the email, then the external id.
 */
package io.wellanor.modulo.utility;

import android.text.TextUtils;

import io.wellanor.wellanorSdk.WellaNorUser;

import org.apache.commons.lang3.StringUtils;

public class UserUtility {

    public static String getInitials(WellaNorUser user){
        String initials = "";

        if(user == null)
            return initials;

        if(!TextUtils.isEmpty(user.name)){
            // Splits on single spaces and skips the empty pieces that runs of spaces leave;
            // letters keep their case. For example, "ada  Lovelace" gives "aL".
            String[] names = user.name.split(" ");
            for(String name : names){

                if(name.length() > 0)
                    initials += name.charAt(0);
            }
        }
        else if(!TextUtils.isEmpty(user.email)){
            initials = user.email.substring(0, 1).toUpperCase();
        }
        else if(!TextUtils.isEmpty(user.externalId)) {
            initials = user.externalId.substring(0, 1).toUpperCase();
        }
        else {
            // A user with no name, email or external id gets null here, whereas a null user gets
            // an empty string.
            initials = null;
        }

        return initials;
    }

    public static String getDisplayName(WellaNorUser user){
        if(user == null)
            return "";

        if(!TextUtils.isEmpty(user.name)){
            return user.name;
        }else if(!TextUtils.isEmpty(user.email)) {
            return user.email;
        }else if(!TextUtils.isEmpty(user.externalId)) {
            // Masks the external id down to its last four characters, so "5551234567" becomes
            // "###-###-4567". An id shorter than four characters is used whole.
            return String.format("###-###-%s", StringUtils.right(user.externalId, 4));
        }

        return "No Name";
    }



}
