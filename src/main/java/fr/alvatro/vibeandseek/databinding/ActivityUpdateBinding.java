/*
 * Holds typed references to the views of the activity_update layout: a download container with its
 * progress bar and its file name, size and progress texts, plus a status bar background and an
 * update button. Both inflate overloads end in bind. bind checks seven required ids in a fixed
 * order and builds the object only when all of them resolve. The private constructor means every
 * instance has come through that check.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout downloadContainer;

  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final TextView fileNameTextView;

  @NonNull
  public final TextView fileSizeTextView;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final View statusBarBackground;

  @NonNull
  public final MaterialButton updateButton;

  /**
   * The arguments are positional, and three of them are TextViews, so swapping two of them in a
   * call would still compile. The order here must match the call in bind.
   */
  private ActivityUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout downloadContainer, @NonNull ProgressBar downloadProgressBar,
      @NonNull TextView fileNameTextView, @NonNull TextView fileSizeTextView,
      @NonNull TextView progressTextView, @NonNull View statusBarBackground,
      @NonNull MaterialButton updateButton) {
    this.rootView = rootView;
    this.downloadContainer = downloadContainer;
    this.downloadProgressBar = downloadProgressBar;
    this.fileNameTextView = fileNameTextView;
    this.fileSizeTextView = fileSizeTextView;
    this.progressTextView = progressTextView;
    this.statusBarBackground = statusBarBackground;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params derived from a container, and the
    // caller attaches it wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Passing true for attachToParent
    // requires a non-null parent, because the view is added on the next line.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order written and stop at the first miss. If several views are
    // missing, only the earliest one in this sequence is reported.
    missingId: {
      id = R.id.downloadContainer;
      LinearLayout downloadContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadContainer == null) {
        break missingId;
      }

      id = R.id.downloadProgressBar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.fileNameTextView;
      TextView fileNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (fileNameTextView == null) {
        break missingId;
      }

      id = R.id.fileSizeTextView;
      TextView fileSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeTextView == null) {
        break missingId;
      }

      id = R.id.progressTextView;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.statusBarBackground;
      View statusBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusBarBackground == null) {
        break missingId;
      }

      id = R.id.updateButton;
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // This cast requires the root to be a ConstraintLayout. The root is not looked up by id, so
      // it is not part of the missing-id check.
      return new ActivityUpdateBinding((ConstraintLayout) rootView, downloadContainer,
          downloadProgressBar, fileNameTextView, fileSizeTextView, progressTextView,
          statusBarBackground, updateButton);
    }
    // getResourceName returns the full package:type/entry form, so a missing update button is
    // reported with a name ending in id/updateButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
