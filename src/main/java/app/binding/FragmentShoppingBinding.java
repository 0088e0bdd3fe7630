/*
 * Inflates the fragment_shopping layout, whose root is a ScrollView, and binds ten required child
 * views by ID in a fixed order. It throws a NullPointerException that names the first one not
 * found. btnReplenish, the three edit fields, spDesc, tvMoneyCalculator and tvMoneyConverter are
 * kept in fields, while imageView2, pbReplenish and title2 are only checked for presence.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rockstargames.sampnew.R;

public final class FragmentShoppingBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etSum;

  @NonNull
  public final Spinner spDesc;

  @NonNull
  public final LinearLayout tvMoneyCalculator;

  @NonNull
  public final TextView tvMoneyConverter;

  public FragmentShoppingBinding(@NonNull ScrollView rootView, @NonNull Button btnReplenish,
      @NonNull EditText etAccount, @NonNull EditText etEmail, @NonNull EditText etSum,
      @NonNull LinearLayout imageView2, @NonNull ProgressBar pbReplenish, @NonNull Spinner spDesc,
      @NonNull TextView title2, @NonNull LinearLayout tvMoneyCalculator,
      @NonNull TextView tvMoneyConverter) {
    // The constructor keeps the references it is given and does no lookups or checks itself, so a
    // caller other than bind has to pass views that exist.
    this.rootView = rootView;
    this.btnReplenish = btnReplenish;
    this.etAccount = etAccount;
    this.etEmail = etEmail;
    this.etSum = etSum;
    this.spDesc = spDesc;
    this.tvMoneyCalculator = tvMoneyCalculator;
    this.tvMoneyConverter = tvMoneyConverter;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShoppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This three-argument inflate is the only one; the parent supplies layout params only, and
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_shopping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShoppingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported after the block
    int id;
    // The first null lookup breaks out here and skips construction, and id still holds that view's
    // ID for the error message.
    missingId: {
      id = R.id.btnReplenish;
      Button btnReplenish = rootView.findViewById(id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.etAccount;
      EditText etAccount = rootView.findViewById(id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = rootView.findViewById(id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etSum;
      EditText etSum = rootView.findViewById(id);
      if (etSum == null) {
        break missingId;
      }

      id = R.id.imageView2;
      LinearLayout imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      // A layout lacking pbReplenish fails here even though the binding never stores the progress
      // bar.
      id = R.id.pbReplenish;
      ProgressBar pbReplenish = rootView.findViewById(id);
      if (pbReplenish == null) {
        break missingId;
      }

      id = R.id.spDesc;
      Spinner spDesc = rootView.findViewById(id);
      if (spDesc == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = rootView.findViewById(id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.tvMoneyCalculator;
      LinearLayout tvMoneyCalculator = rootView.findViewById(id);
      if (tvMoneyCalculator == null) {
        break missingId;
      }

      id = R.id.tvMoneyConverter;
      TextView tvMoneyConverter = rootView.findViewById(id);
      if (tvMoneyConverter == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; any other type throws
      // ClassCastException.
      return new FragmentShoppingBinding((ScrollView) rootView, btnReplenish, etAccount, etEmail,
          etSum, imageView2, pbReplenish, spDesc, title2, tvMoneyCalculator, tvMoneyConverter);
    }
    // For instance, if etEmail and etSum are both absent, only etEmail is named, because its
    // lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
