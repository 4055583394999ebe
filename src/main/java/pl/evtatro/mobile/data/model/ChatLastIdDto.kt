/*
 * Holds a single last_id integer used in chat exchanges.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ChatLastIdDto(
    @SerializedName("last_id") val lastId: Int,
)
