/*
 * Shows chat messages in a RecyclerView and styles each row by two flags: whether the current user
 * sent it, and whether it has a receiver, which makes it private. ListAdapter compares each newly
 * submitted list against the old one through DiffCallback. It matches rows by id and redraws a row
 * when equals reports a change. Tapping an incoming private message passes its sender id, name and
 * company to the optional callback.
 */
package pl.evtatro.mobile.ui.czat

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.model.ChatMessageDto
import pl.evtatro.mobile.databinding.ItemChatMessageBinding

/**
 * currentUserId is compared with each message's senderId. When onReplyToPrivate is null, taps on
 * private messages do nothing.
 */
class ChatAdapter(
    private val currentUserId: Int,
    private val onReplyToPrivate: ((userId: Int, userName: String, companyName: String) -> Unit)? = null
) : ListAdapter<ChatMessageDto, ChatAdapter.ViewHolder>(DiffCallback()) {

    inner class ViewHolder(private val binding: ItemChatMessageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(msg: ChatMessageDto) {
            val isMine = msg.senderId == currentUserId
            // A message counts as private only when receiverId is non-null; no other field decides
            // it.
            val isPrivate = msg.receiverId != null

            binding.llMessage.gravity = if (isMine) Gravity.END else Gravity.START

            // Each of the four combinations of mine and private gets its own bubble drawable.
            binding.llBubble.setBackgroundResource(when {
                isPrivate && isMine  -> R.drawable.bg_bubble_private_mine
                isPrivate && !isMine -> R.drawable.bg_bubble_private_other
                isMine              -> R.drawable.bg_bubble_mine
                else                -> R.drawable.bg_bubble_other
            })

            // Only the sender's own messages get distinct text and time colours. Every incoming
            // message, private or not, falls to the shared else colour.
            val textColor = when {
                isMine && !isPrivate -> 0xFF0A0A0A.toInt()
                isMine && isPrivate  -> Color.WHITE
                else                 -> 0xFFE2E8E0.toInt()
            }
            val timeColor = when {
                isMine && !isPrivate -> 0xB30A0A0A.toInt()
                isMine && isPrivate  -> 0xB3FFFFFF.toInt()
                else                 -> 0xFF7A9A7A.toInt()
            }
            binding.tvContent.setTextColor(textColor)
            binding.tvTime.setTextColor(timeColor)

            // With sender A and company B, an own private message to C reads "A (B) → C". An
            // incoming private one reads "A (B) [prywatna]". An empty company drops the
            // parentheses.
            val displayName = buildString {
                append(msg.senderName)
                if (msg.senderCompany.isNotEmpty()) append(" (${msg.senderCompany})")
                if (isPrivate) {
                    if (isMine) append(" → ${msg.receiverName}")
                    else append(" [prywatna]")
                }
            }
            // Both private branches return the same colour, so private senders look alike in
            // either direction.
            binding.tvSender.setTextColor(when {
                isMine && !isPrivate -> 0xFF0A0A0A.toInt()
                isPrivate && isMine  -> 0xFFC4B5FD.toInt()
                isPrivate            -> 0xFFC4B5FD.toInt()
                else                 -> 0xFF22C55E.toInt()
            })
            binding.tvSender.text = displayName
            binding.tvContent.text = msg.content
            binding.tvTime.text = msg.createdAt

            // Odpowiedz na wiadomość prywatną — tylko wiadomości przychodzące prywatne
            if (isPrivate && !isMine) {
                binding.llBubble.setOnClickListener {
                    onReplyToPrivate?.invoke(msg.senderId, msg.senderName, msg.senderCompany)
                }
            } else {
                // Holders are recycled, so the listener must be cleared here; otherwise a reused
                // row would keep an earlier message's reply action.
                binding.llBubble.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    class DiffCallback : DiffUtil.ItemCallback<ChatMessageDto>() {
        override fun areItemsTheSame(a: ChatMessageDto, b: ChatMessageDto) = a.id == b.id
        // Whether a row redraws depends on ChatMessageDto's equals, so every field it compares
        // counts as a content change.
        override fun areContentsTheSame(a: ChatMessageDto, b: ChatMessageDto) = a == b
    }
}
