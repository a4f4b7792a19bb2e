/*
 * Gson wrapper whose versions field stays null when the key is absent.
 */
package io.wellanor.modulo.model

import com.google.gson.annotations.SerializedName

class VersionSupportResponse {
    @SerializedName("versions")
    var versions: VersionSupport? = null
}
