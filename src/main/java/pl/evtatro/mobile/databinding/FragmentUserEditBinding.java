/*
 * Gives typed, non-null access to every view of the fragment_user_edit layout: a save button, six
 * text inputs, five spinners and two text views. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks each required id up in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. A successful bind casts the root to
 * ScrollView, so the layout's top element has to be one. The fields are final and set once in the
 * private constructor, so one binding always refers to one view tree.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import pl.evtatro.mobile.R;

public final class FragmentUserEditBinding implements ViewBinding {
  /**
   * Private, so outside code reaches the root only through getRoot, which returns exactly the
   * ScrollView that bind received.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etFirstName;

  @NonNull
  public final TextInputEditText etLastName;

  @NonNull
  public final TextInputEditText etLogin;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final Spinner spinnerCompany;

  @NonNull
  public final Spinner spinnerFunction;

  @NonNull
  public final Spinner spinnerGpsInterval;

  @NonNull
  public final Spinner spinnerRdlp;

  @NonNull
  public final Spinner spinnerRole;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvRdlpLabel;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed its
   * null check there.
   */
  private FragmentUserEditBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSave,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etFirstName,
      @NonNull TextInputEditText etLastName, @NonNull TextInputEditText etLogin,
      @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etPhone,
      @NonNull Spinner spinnerCompany, @NonNull Spinner spinnerFunction,
      @NonNull Spinner spinnerGpsInterval, @NonNull Spinner spinnerRdlp, @NonNull Spinner spinnerRole,
      @NonNull TextView tvError, @NonNull TextView tvRdlpLabel) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etEmail = etEmail;
    this.etFirstName = etFirstName;
    this.etLastName = etLastName;
    this.etLogin = etLogin;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.spinnerCompany = spinnerCompany;
    this.spinnerFunction = spinnerFunction;
    this.spinnerGpsInterval = spinnerGpsInterval;
    this.spinnerRdlp = spinnerRdlp;
    this.spinnerRole = spinnerRole;
    this.tvError = tvError;
    this.tvRdlpLabel = tvRdlpLabel;
  }

  /**
   * Returns the concrete ScrollView type, narrowing the View that ViewBinding declares, so callers
   * need no cast to use scroll methods.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container; the caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentUserEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attachToParent is true, so inflate returns the layout's
    // own root rather than parent. A non-null parent still supplies layout params for that root,
    // and the addView below does the attaching. Asking to attach with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_user_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing, the exception comes after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere from this layout. Only views under rootView are
   * searched, and nothing is cached, so each call repeats all fourteen lookups.
   */
  @NonNull
  public static FragmentUserEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before each lookup so that after a break it holds the failing id. Lookup
      // order decides which id is reported: with both etEmail and etPhone absent, the message
      // names etEmail because it is checked first.
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etFirstName;
      TextInputEditText etFirstName = ViewBindings.findChildViewById(rootView, id);
      if (etFirstName == null) {
        break missingId;
      }

      id = R.id.etLastName;
      TextInputEditText etLastName = ViewBindings.findChildViewById(rootView, id);
      if (etLastName == null) {
        break missingId;
      }

      id = R.id.etLogin;
      TextInputEditText etLogin = ViewBindings.findChildViewById(rootView, id);
      if (etLogin == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.spinnerCompany;
      Spinner spinnerCompany = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCompany == null) {
        break missingId;
      }

      id = R.id.spinnerFunction;
      Spinner spinnerFunction = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFunction == null) {
        break missingId;
      }

      id = R.id.spinnerGpsInterval;
      Spinner spinnerGpsInterval = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGpsInterval == null) {
        break missingId;
      }

      id = R.id.spinnerRdlp;
      Spinner spinnerRdlp = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRdlp == null) {
        break missingId;
      }

      id = R.id.spinnerRole;
      Spinner spinnerRole = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRole == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvRdlpLabel;
      TextView tvRdlpLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRdlpLabel == null) {
        break missingId;
      }

      // The cast happens only after all fourteen lookups succeed; a root of another type fails
      // here with a ClassCastException instead of the NullPointerException below.
      return new FragmentUserEditBinding((ScrollView) rootView, btnSave, etEmail, etFirstName,
          etLastName, etLogin, etPassword, etPhone, spinnerCompany, spinnerFunction,
          spinnerGpsInterval, spinnerRdlp, spinnerRole, tvError, tvRdlpLabel);
    }
    // The failing id becomes its full resource name, such as "pl.evtatro.mobile:id/etEmail", so the
    // message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
