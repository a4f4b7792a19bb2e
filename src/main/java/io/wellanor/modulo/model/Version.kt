/*
 * Holds an app version as a name and an integer code, with Gson serialized names "name" and
 * "code". A fixed table maps version names to codes.
 */
package io.wellanor.modulo.model

import com.google.gson.annotations.SerializedName

class Version() {
    companion object {
        val Identifiers = mapOf(
                "1.3.16" to 22,
                "1.4.0" to 23,
                "1.4.1" to 24,
                "1.4.2" to 25,
                "1.4.3" to 26,
                "1.4.4" to 27,
                "1.4.5" to 28,
                "1.4.6" to 29,
                "1.4.7" to 30,
                "1.4.8" to 31,
                "1.4.9" to 32,
                "1.4.10" to 33,
                "1.4.11" to 35,
                "1.4.12" to 36,
                "1.4.13" to 37,
                "1.4.14" to 38,
                "1.5.00" to 39,
                "1.6.4" to 45,
                "1.7.0" to 46
        )
    }

    @SerializedName("name")
    var name: String? = null

    @SerializedName("code")
    var code: Int = 0

    /**
     * Sets both fields. The no-argument constructor leaves name null and code 0 for Gson.
     */
    constructor(name: String, code: Int) : this() {
        this.name = name
        this.code = code
    }

    /**
     * Two versions are equal when both name and code match. hashCode uses the same fields and
     * hashes a null name as 0. So Version("1.7.0", 46) equals and hashes the same as any other
     * instance with those values.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Version && name == other.name && code == other.code
    }

    override fun hashCode(): Int {
        return name.hashCode() * 31 + code
    }
}
