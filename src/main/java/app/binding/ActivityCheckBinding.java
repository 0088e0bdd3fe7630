/*
 * Inflates the activity_check layout and binds it by looking up each required view by ID in a
 * fixed order. If a view is not found, it throws a NullPointerException that names the first one
 * not found. Only the root and the two buttons are kept in fields; the other looked-up views only
 * have to exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.rockstargames.sampnew.R;

public final class ActivityCheckBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final Button buttonInstall;

  public ActivityCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContinue, @NonNull Button buttonInstall,
      @NonNull ConstraintLayout ccHasCacheFiles, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull LinearLayout imageView2,
      @NonNull TextView tvLauncherDetectedCacheFiles, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonInstall = buttonInstall;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported after the block
    int id;
    // The labeled block is left by break at the first null lookup, which skips the return, so
    // control reaches the throw with id still holding the failing ID.
    missingId: {
      id = R.id.buttonContinue;
      Button buttonContinue = rootView.findViewById(id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonInstall;
      Button buttonInstall = rootView.findViewById(id);
      if (buttonInstall == null) {
        break missingId;
      }

      id = R.id.ccHasCacheFiles;
      ConstraintLayout ccHasCacheFiles = rootView.findViewById(id);
      if (ccHasCacheFiles == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      LinearLayout imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.tv_launcher_detected_cache_files;
      TextView tvLauncherDetectedCacheFiles = rootView.findViewById(id);
      if (tvLauncherDetectedCacheFiles == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityCheckBinding((ConstraintLayout) rootView, buttonContinue, buttonInstall,
          ccHasCacheFiles, guideline, guideline2, imageView2, tvLauncherDetectedCacheFiles,
          tvTitle);
    }
    // For example, if buttonInstall is not found, id is R.id.buttonInstall and the message ends
    // with its full resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
