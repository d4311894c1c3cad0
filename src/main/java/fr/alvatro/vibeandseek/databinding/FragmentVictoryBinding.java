/*
 * Gives callers typed, non-null references to the views of the victory layout, whose root is a
 * ConstraintLayout: two containers, two buttons, an image, a message and a video view. The inflate
 * overloads load R.layout.fragment_victory and pass the root to bind. bind finds all seven
 * children by id before the private constructor runs, so any instance it returns has every field
 * set. getRoot gives back the view that bind received.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

public final class FragmentVictoryBinding implements ViewBinding {
  /**
   * The root view passed to bind, returned as is by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final LinearLayout headerTitle;

  @NonNull
  public final MaterialButton newGameButton;

  @NonNull
  public final ImageView victoryImage;

  @NonNull
  public final TextView victoryMessage;

  @NonNull
  public final VideoView victoryVideo;

  @NonNull
  public final MaterialButton viewStatsButton;

  private FragmentVictoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull LinearLayout headerTitle,
      @NonNull MaterialButton newGameButton, @NonNull ImageView victoryImage,
      @NonNull TextView victoryMessage, @NonNull VideoView victoryVideo,
      @NonNull MaterialButton viewStatsButton) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.headerTitle = headerTitle;
    this.newGameButton = newGameButton;
    this.victoryImage = victoryImage;
    this.victoryMessage = victoryMessage;
    this.victoryVideo = victoryVideo;
    this.viewStatsButton = viewStatsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVictoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root is inflated without layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVictoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters. The manual addView below is the only
    // attach, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_victory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVictoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in a fixed order, and each one records its id first. The first view that is
    // not found ends the block with id set to that view's id.
    missingId: {
      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.header_title;
      LinearLayout headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.new_game_button;
      MaterialButton newGameButton = ViewBindings.findChildViewById(rootView, id);
      if (newGameButton == null) {
        break missingId;
      }

      id = R.id.victory_image;
      ImageView victoryImage = ViewBindings.findChildViewById(rootView, id);
      if (victoryImage == null) {
        break missingId;
      }

      id = R.id.victory_message;
      TextView victoryMessage = ViewBindings.findChildViewById(rootView, id);
      if (victoryMessage == null) {
        break missingId;
      }

      id = R.id.victory_video;
      // As with every lookup, a view with this id but a type other than VideoView fails with a
      // ClassCastException when it is assigned, not by a break.
      VideoView victoryVideo = ViewBindings.findChildViewById(rootView, id);
      if (victoryVideo == null) {
        break missingId;
      }

      id = R.id.view_stats_button;
      MaterialButton viewStatsButton = ViewBindings.findChildViewById(rootView, id);
      if (viewStatsButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; otherwise a
      // ClassCastException is thrown once all lookups have passed.
      return new FragmentVictoryBinding((ConstraintLayout) rootView, buttonContainer, headerTitle,
          newGameButton, victoryImage, victoryMessage, victoryVideo, viewStatsButton);
    }
    // For example, if victory_video is missing, the first five views are found, id holds
    // R.id.victory_video, and the exception message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
