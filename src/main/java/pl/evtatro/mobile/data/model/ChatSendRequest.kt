/*
 * Outgoing chat message with its text and an optional receiver_id.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ChatSendRequest(
    val content: String,
    @SerializedName("receiver_id") val receiverId: Int?,
)
