/*
 * Chat participant with an id, a full name and a company name, mapped from snake_case keys.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ChatUserDto(
    val id: Int,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("company_name") val companyName: String,
)
