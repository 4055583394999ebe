/*
 * Gson model of one chat message with sender id, name and company, the content and the creation
 * time as a string.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ChatMessageDto(
    val id: Int,
    @SerializedName("sender_id") val senderId: Int,
    @SerializedName("sender_name") val senderName: String,
    @SerializedName("sender_company") val senderCompany: String,
    @SerializedName("receiver_id") val receiverId: Int?,
    @SerializedName("receiver_name") val receiverName: String?,
    val content: String,
    @SerializedName("created_at") val createdAt: String,
)
