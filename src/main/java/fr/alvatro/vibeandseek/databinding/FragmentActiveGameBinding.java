/*
 * Holds typed references to the views of the fragment_active_game layout, which is rooted in a
 * CoordinatorLayout. The views include a bottom sheet, treasure-check and device buttons, status
 * texts, a progress bar, a legend panel with its rows, a set of radar images inside a container,
 * and a suspense overlay. Both inflate overloads end in bind. bind resolves 24 required ids one
 * after another and passes them to the private constructor. If any id cannot be found, bind throws
 * instead of returning a partly filled object, so callers can use every field without null checks.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

public final class FragmentActiveGameBinding implements ViewBinding {
  /**
   * The root is kept private and is exposed only through getRoot, which returns it already typed
   * as a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final MaterialButton btnCheckTreasure;

  @NonNull
  public final MaterialButton btnStopAllDevices;

  @NonNull
  public final MaterialButton btnTestDevices;

  @NonNull
  public final TextView gameOverTextView;

  @NonNull
  public final ProgressBar hapticLoopProgress;

  @NonNull
  public final TextView intensityTextView;

  @NonNull
  public final LinearLayout legendContainer;

  @NonNull
  public final LinearLayout legendPanel;

  @NonNull
  public final LinearLayout legendPlayAreaRow;

  @NonNull
  public final LinearLayout legendPlayerHapticsAreaRow;

  @NonNull
  public final LinearLayout legendTreasureHapticsRadiusRow;

  @NonNull
  public final LinearLayout legendTreasureRadiusRow;

  @NonNull
  public final TextView proximityTextView;

  @NonNull
  public final MaterialButton quitBtn;

  @NonNull
  public final FrameLayout radarContainer;

  @NonNull
  public final ImageView radarDot;

  @NonNull
  public final ImageView radarInnerRing;

  @NonNull
  public final ImageView radarRing;

  @NonNull
  public final ImageView radarSweepView;

  @NonNull
  public final FrameLayout suspenseOverlay;

  @NonNull
  public final TextView suspenseText;

  @NonNull
  public final MaterialButton toggleLegendButton;

  @NonNull
  public final TextView tokensRemainingTextView;

  /**
   * All 24 views are passed by position, and many share a type (several TextViews, LinearLayouts,
   * ImageViews and MaterialButtons). Swapping two arguments of the same type would compile and
   * silently bind the wrong view, so this parameter order must stay in step with the call in bind.
   */
  private FragmentActiveGameBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull MaterialButton btnCheckTreasure,
      @NonNull MaterialButton btnStopAllDevices, @NonNull MaterialButton btnTestDevices,
      @NonNull TextView gameOverTextView, @NonNull ProgressBar hapticLoopProgress,
      @NonNull TextView intensityTextView, @NonNull LinearLayout legendContainer,
      @NonNull LinearLayout legendPanel, @NonNull LinearLayout legendPlayAreaRow,
      @NonNull LinearLayout legendPlayerHapticsAreaRow,
      @NonNull LinearLayout legendTreasureHapticsRadiusRow,
      @NonNull LinearLayout legendTreasureRadiusRow, @NonNull TextView proximityTextView,
      @NonNull MaterialButton quitBtn, @NonNull FrameLayout radarContainer,
      @NonNull ImageView radarDot, @NonNull ImageView radarInnerRing, @NonNull ImageView radarRing,
      @NonNull ImageView radarSweepView, @NonNull FrameLayout suspenseOverlay,
      @NonNull TextView suspenseText, @NonNull MaterialButton toggleLegendButton,
      @NonNull TextView tokensRemainingTextView) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.btnCheckTreasure = btnCheckTreasure;
    this.btnStopAllDevices = btnStopAllDevices;
    this.btnTestDevices = btnTestDevices;
    this.gameOverTextView = gameOverTextView;
    this.hapticLoopProgress = hapticLoopProgress;
    this.intensityTextView = intensityTextView;
    this.legendContainer = legendContainer;
    this.legendPanel = legendPanel;
    this.legendPlayAreaRow = legendPlayAreaRow;
    this.legendPlayerHapticsAreaRow = legendPlayerHapticsAreaRow;
    this.legendTreasureHapticsRadiusRow = legendTreasureHapticsRadiusRow;
    this.legendTreasureRadiusRow = legendTreasureRadiusRow;
    this.proximityTextView = proximityTextView;
    this.quitBtn = quitBtn;
    this.radarContainer = radarContainer;
    this.radarDot = radarDot;
    this.radarInnerRing = radarInnerRing;
    this.radarRing = radarRing;
    this.radarSweepView = radarSweepView;
    this.suspenseOverlay = suspenseOverlay;
    this.suspenseText = suspenseText;
    this.toggleLegendButton = toggleLegendButton;
    this.tokensRemainingTextView = tokensRemainingTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Every call returns the same root instance that bind received.
    return rootView;
  }

  @NonNull
  public static FragmentActiveGameBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout params are not derived from any container. The caller
    // is responsible for attaching it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActiveGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the inflater build layout params for the root without attaching
    // it yet.
    View root = inflater.inflate(R.layout.fragment_active_game, parent, false);
    if (attachToParent) {
      // Calling this with attachToParent set to true requires a non-null parent.
      parent.addView(root);
    }
    // Both inflate overloads go through bind, so a freshly inflated tree gets the same
    // all-or-nothing id check as a view bound later.
    return bind(root);
  }

  @NonNull
  public static FragmentActiveGameBinding bind(@NonNull View rootView) {
    int id;
    // Each miss jumps past the constructor call with id still set to the failed lookup. With 24
    // lookups, only the first missing view in this order is named.
    missingId: {
      // Each view is looked up by id under the root, without regard to how deeply it is nested.
      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.btn_check_treasure;
      MaterialButton btnCheckTreasure = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckTreasure == null) {
        break missingId;
      }

      id = R.id.btn_stop_all_devices;
      MaterialButton btnStopAllDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnStopAllDevices == null) {
        break missingId;
      }

      id = R.id.btn_test_devices;
      MaterialButton btnTestDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnTestDevices == null) {
        break missingId;
      }

      id = R.id.game_over_text_view;
      TextView gameOverTextView = ViewBindings.findChildViewById(rootView, id);
      if (gameOverTextView == null) {
        break missingId;
      }

      id = R.id.haptic_loop_progress;
      ProgressBar hapticLoopProgress = ViewBindings.findChildViewById(rootView, id);
      if (hapticLoopProgress == null) {
        break missingId;
      }

      id = R.id.intensity_text_view;
      TextView intensityTextView = ViewBindings.findChildViewById(rootView, id);
      if (intensityTextView == null) {
        break missingId;
      }

      id = R.id.legend_container;
      LinearLayout legendContainer = ViewBindings.findChildViewById(rootView, id);
      if (legendContainer == null) {
        break missingId;
      }

      id = R.id.legend_panel;
      LinearLayout legendPanel = ViewBindings.findChildViewById(rootView, id);
      if (legendPanel == null) {
        break missingId;
      }

      // legend_play_area_row and legend_player_haptics_area_row are separate ids and fields. Each
      // row has its own check and its own field.
      id = R.id.legend_play_area_row;
      LinearLayout legendPlayAreaRow = ViewBindings.findChildViewById(rootView, id);
      if (legendPlayAreaRow == null) {
        break missingId;
      }

      id = R.id.legend_player_haptics_area_row;
      LinearLayout legendPlayerHapticsAreaRow = ViewBindings.findChildViewById(rootView, id);
      if (legendPlayerHapticsAreaRow == null) {
        break missingId;
      }

      // Both treasure legend rows are required. Removing either one from the layout makes bind
      // throw here.
      id = R.id.legend_treasure_haptics_radius_row;
      LinearLayout legendTreasureHapticsRadiusRow = ViewBindings.findChildViewById(rootView, id);
      if (legendTreasureHapticsRadiusRow == null) {
        break missingId;
      }

      id = R.id.legend_treasure_radius_row;
      LinearLayout legendTreasureRadiusRow = ViewBindings.findChildViewById(rootView, id);
      if (legendTreasureRadiusRow == null) {
        break missingId;
      }

      id = R.id.proximity_text_view;
      TextView proximityTextView = ViewBindings.findChildViewById(rootView, id);
      if (proximityTextView == null) {
        break missingId;
      }

      id = R.id.quit_btn;
      MaterialButton quitBtn = ViewBindings.findChildViewById(rootView, id);
      if (quitBtn == null) {
        break missingId;
      }

      // The radar container and the four radar images are each resolved by id from the root. bind
      // does not check that the images sit inside the container.
      id = R.id.radar_container;
      FrameLayout radarContainer = ViewBindings.findChildViewById(rootView, id);
      if (radarContainer == null) {
        break missingId;
      }

      id = R.id.radar_dot;
      ImageView radarDot = ViewBindings.findChildViewById(rootView, id);
      if (radarDot == null) {
        break missingId;
      }

      id = R.id.radar_inner_ring;
      ImageView radarInnerRing = ViewBindings.findChildViewById(rootView, id);
      if (radarInnerRing == null) {
        break missingId;
      }

      id = R.id.radar_ring;
      ImageView radarRing = ViewBindings.findChildViewById(rootView, id);
      if (radarRing == null) {
        break missingId;
      }

      id = R.id.radar_sweep_view;
      ImageView radarSweepView = ViewBindings.findChildViewById(rootView, id);
      if (radarSweepView == null) {
        break missingId;
      }

      // The overlay and its text are separate required views, looked up independently.
      id = R.id.suspense_overlay;
      FrameLayout suspenseOverlay = ViewBindings.findChildViewById(rootView, id);
      if (suspenseOverlay == null) {
        break missingId;
      }

      id = R.id.suspense_text;
      TextView suspenseText = ViewBindings.findChildViewById(rootView, id);
      if (suspenseText == null) {
        break missingId;
      }

      id = R.id.toggle_legend_button;
      MaterialButton toggleLegendButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleLegendButton == null) {
        break missingId;
      }

      id = R.id.tokens_remaining_text_view;
      TextView tokensRemainingTextView = ViewBindings.findChildViewById(rootView, id);
      if (tokensRemainingTextView == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout for this cast to succeed. Otherwise the cast fails
      // after all 24 lookups have already passed.
      return new FragmentActiveGameBinding((CoordinatorLayout) rootView, bottomSheet,
          btnCheckTreasure, btnStopAllDevices, btnTestDevices, gameOverTextView,
          hapticLoopProgress, intensityTextView, legendContainer, legendPanel, legendPlayAreaRow,
          legendPlayerHapticsAreaRow, legendTreasureHapticsRadiusRow, legendTreasureRadiusRow,
          proximityTextView, quitBtn, radarContainer, radarDot, radarInnerRing, radarRing,
          radarSweepView, suspenseOverlay, suspenseText, toggleLegendButton, tokensRemainingTextView);
    }
    // The message joins a fixed prefix with the full resource name, for example one ending in
    // id/tokens_remaining_text_view when the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
