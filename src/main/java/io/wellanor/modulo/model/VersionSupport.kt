/*
 * Gson-mapped version policy that decides whether the built-in CurrentVersion may still run.
 */
package io.wellanor.modulo.model

import com.google.gson.annotations.SerializedName

class VersionSupport {
    @SerializedName("min")
    var minimum: Version? = null
    @SerializedName("retired")
    var retired: Array<Version>? = null

    companion object {
        val CurrentVersion = Version("1.7.0", 46)
    }

    /**
     * Returns false if retired contains CurrentVersion or min's code is above it; a missing field
     * sets no limit. For example, min code 47 rejects code 46, while min code 46 passes.
     */
    fun isCurrentVersionSupported(): Boolean {
        retired?.let { retired ->
            retired.takeIf { it.contains(CurrentVersion) }?.let {
                return false
            }
        }
        minimum?.let { minimum ->
            if (minimum.code > CurrentVersion.code) {
                return false
            }
        }
        return true
    }
}
