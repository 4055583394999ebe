/*
 * Gives typed access to one chat message row: the root LinearLayout, a bubble LinearLayout and
 * three text views. Either inflate overload builds the row and passes its root to bind. bind looks
 * up llBubble, tvContent, tvSender and tvTime in that order and throws a NullPointerException
 * naming the first one missing.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.evtatro.mobile.R;

public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llBubble;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvSender;

  @NonNull
  public final TextView tvTime;

  private ItemChatMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llBubble,
      @NonNull LinearLayout llMessage, @NonNull TextView tvContent, @NonNull TextView tvSender,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.llBubble = llBubble;
    this.llMessage = llMessage;
    this.tvContent = tvContent;
    this.tvSender = tvSender;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets parent supply layout params for the row's root.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.llBubble;
      LinearLayout llBubble = ViewBindings.findChildViewById(rootView, id);
      if (llBubble == null) {
        break missingId;
      }

      // Not looked up by id: llMessage is the root itself, so it and getRoot() are the same
      // object. A root that is not a LinearLayout fails here with a ClassCastException before the
      // remaining lookups run.
      LinearLayout llMessage = (LinearLayout) rootView;

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvSender;
      TextView tvSender = ViewBindings.findChildViewById(rootView, id);
      if (tvSender == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemChatMessageBinding((LinearLayout) rootView, llBubble, llMessage, tvContent,
          tvSender, tvTime);
    }
    // id still holds the lookup that failed, so a row lacking tvSender yields a message ending in
    // id/tvSender.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
