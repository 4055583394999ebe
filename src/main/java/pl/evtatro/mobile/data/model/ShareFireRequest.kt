/*
 * Request body naming one user by id, which Gson writes under the user_id key.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ShareFireRequest(
    @SerializedName("user_id") val userId: Int
)
