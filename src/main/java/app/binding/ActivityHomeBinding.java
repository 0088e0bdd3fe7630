/*
 * Inflates the activity_home layout and binds its views, checking nine required IDs in a fixed
 * order and throwing a NullPointerException that names the first one absent. Only the root, the
 * help container, the play layout and the two fragment layouts end up in fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rockstargames.sampnew.R;

public final class ActivityHomeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout helpFragmentContainer;

  @NonNull
  public final RelativeLayout playLayout;

  @NonNull
  public final LinearLayout settingsFragment;

  @NonNull
  public final LinearLayout shoppingFragment;

  /**
   * bottomNavBar and the three text views are also passed in, but they only show that bind found
   * them.
   */
  public ActivityHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomNavBar, @NonNull FrameLayout fragmentContainer,
      @NonNull FrameLayout helpFragmentContainer, @NonNull RelativeLayout rlPlay,
      @NonNull LinearLayout settingsFragment, @NonNull LinearLayout shoppingFragment,
      @NonNull TextView tvSettings, @NonNull TextView tvShop, @NonNull TextView tvShoppingBonus) {
    this.rootView = rootView;
    // The view with ID fragmentContainer is only checked in bind. The playLayout field holds rlPlay.
    this.helpFragmentContainer = helpFragmentContainer;
    this.playLayout = rlPlay;
    this.settingsFragment = settingsFragment;
    this.shoppingFragment = shoppingFragment;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is created detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent is used only for layout params, and addView below
    // needs it non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported after the block
    int id;
    // A failed lookup breaks out of this block before the constructor call, so execution falls
    // through to the throw with id naming the view that was not found.
    missingId: {
      id = R.id.bottomNavBar;
      ConstraintLayout bottomNavBar = rootView.findViewById(id);
      if (bottomNavBar == null) {
        break missingId;
      }

      // Because lookups run in order, a layout lacking both fragmentContainer and rlPlay reports
      // only fragmentContainer.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.helpFragmentContainer;
      FrameLayout helpFragmentContainer = rootView.findViewById(id);
      if (helpFragmentContainer == null) {
        break missingId;
      }

      id = R.id.rlPlay;
      RelativeLayout rlPlay = rootView.findViewById(id);
      if (rlPlay == null) {
        break missingId;
      }

      id = R.id.settingsFragment;
      LinearLayout settingsFragment = rootView.findViewById(id);
      if (settingsFragment == null) {
        break missingId;
      }

      id = R.id.shoppingFragment;
      LinearLayout shoppingFragment = rootView.findViewById(id);
      if (shoppingFragment == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = rootView.findViewById(id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.tvShop;
      TextView tvShop = rootView.findViewById(id);
      if (tvShop == null) {
        break missingId;
      }

      id = R.id.tvShoppingBonus;
      TextView tvShoppingBonus = rootView.findViewById(id);
      if (tvShoppingBonus == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout; any other root type fails with
      // ClassCastException.
      return new ActivityHomeBinding((ConstraintLayout) rootView, bottomNavBar, fragmentContainer,
          helpFragmentContainer, rlPlay, settingsFragment, shoppingFragment, tvSettings, tvShop,
          tvShoppingBonus);
    }
    // getResourceName gives the full package:id/entry name, for example the one for R.id.tvShop
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
