/*
 * Gives typed access to a company card whose root is a MaterialCardView, holding a users container
 * and two text views. Either inflate overload builds the card and passes its root to bind. bind
 * looks up llUsers, tvCompanyName and tvEmpty in that order and throws a NullPointerException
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

import com.google.android.material.card.MaterialCardView;

import pl.evtatro.mobile.R;

public final class ItemCompanyCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A plain LinearLayout rather than a list widget, so anything shown in it is ordinary child
   * views; the binding adds none.
   */
  @NonNull
  public final LinearLayout llUsers;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvEmpty;

  private ItemCompanyCardBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout llUsers,
      @NonNull TextView tvCompanyName, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.llUsers = llUsers;
    this.tvCompanyName = tvCompanyName;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCompanyCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCompanyCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, supplies layout params for the card's root, while attaching is left to the
    // addView below.
    View root = inflater.inflate(R.layout.item_company_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCompanyCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.llUsers;
      LinearLayout llUsers = ViewBindings.findChildViewById(rootView, id);
      if (llUsers == null) {
        break missingId;
      }

      id = R.id.tvCompanyName;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; a root that is not a MaterialCardView fails
      // here with a ClassCastException.
      return new ItemCompanyCardBinding((MaterialCardView) rootView, llUsers, tvCompanyName,
          tvEmpty);
    }
    // id holds the failing lookup, so a card without tvEmpty reports a name ending in id/tvEmpty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
