/*
 * Gives CzatFragment typed access to the receiver field, send button, message box and message list
 * of fragment_czat. inflate builds the tree and passes it to bind, which finds the four views in
 * order and builds the binding, or throws for the first one absent.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.evtatro.mobile.R;

/**
 * Holds the views of fragment_czat that CzatFragment reads, rooted at a LinearLayout.
 */
public final class FragmentCzatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvReceiver;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final RecyclerView rvMessages;

  /**
   * Private: instances come only from bind, once all four views are found.
   */
  private FragmentCzatBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvReceiver, @NonNull MaterialButton btnSend,
      @NonNull EditText etMessage, @NonNull RecyclerView rvMessages) {
    this.rootView = rootView;
    this.actvReceiver = actvReceiver;
    this.btnSend = btnSend;
    this.etMessage = etMessage;
    this.rvMessages = rvMessages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCzatBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate; the root's layout_ attributes have no container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCzatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is the layout root; attaching, when asked,
    // happens on the next line.
    View root = inflater.inflate(R.layout.fragment_czat, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first id in this order that is not found among
   * rootView's descendants. Throws ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static FragmentCzatBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set ahead of every lookup, so after a break it names the lookup that returned null.
    missingId: {
      id = R.id.actvReceiver;
      AutoCompleteTextView actvReceiver = ViewBindings.findChildViewById(rootView, id);
      if (actvReceiver == null) {
        break missingId;
      }

      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      // Only reached when none of the four lookups broke out.
      return new FragmentCzatBinding((LinearLayout) rootView, actvReceiver, btnSend, etMessage,
          rvMessages);
    }
    // Turns the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
