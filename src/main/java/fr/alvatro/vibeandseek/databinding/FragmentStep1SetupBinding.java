/*
 * Maps the first setup step's layout onto seventeen typed fields under a ConstraintLayout root.
 * The fields cover section containers, a nested ConstraintLayout, a button, three text inputs, a
 * RadioGroup with three RadioButtons, and five switches. Callers either inflate
 * fragment_step1_setup through an inflate overload or pass an existing root straight to bind; both
 * paths end in bind. bind resolves each id in turn and only then calls the private constructor. A
 * missing id stops the lookups at that point and raises a NullPointerException naming it.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import fr.alvatro.vibeandseek.R;

public final class FragmentStep1SetupBinding implements ViewBinding {
  /**
   * Root of the layout; bottomActions is a separate ConstraintLayout found below it, not this one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout attemptsSection;

  /**
   * The only field whose id, bottomActions, is camelCase rather than snake_case; bind looks it up
   * by exactly that name.
   */
  @NonNull
  public final ConstraintLayout bottomActions;

  @NonNull
  public final MaterialButton btnNextStep1;

  @NonNull
  public final LinearLayout displaySection;

  @NonNull
  public final TextInputEditText maxTokensInput;

  /**
   * The three RadioButtons are bound as separate fields, and bind checks each of their ids
   * independently of this group.
   */
  @NonNull
  public final RadioGroup mediaTypeGroup;

  @NonNull
  public final TextInputEditText mediaUrlInput;

  @NonNull
  public final TextInputEditText musicUrlInput;

  @NonNull
  public final RadioButton radioMediaImage;

  @NonNull
  public final RadioButton radioMediaNone;

  @NonNull
  public final RadioButton radioMediaVideo;

  @NonNull
  public final SwitchMaterial switchShowDistance;

  @NonNull
  public final SwitchMaterial switchShowIntensity;

  @NonNull
  public final SwitchMaterial switchShowMarkerDistance;

  @NonNull
  public final SwitchMaterial switchShowPlayerHapticsArea;

  @NonNull
  public final SwitchMaterial switchShowTreasureMarker;

  @NonNull
  public final LinearLayout victorySection;

  /**
   * Private; only bind calls it, after all seventeen lookups succeed, so none of the public fields
   * can be null.
   */
  private FragmentStep1SetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout attemptsSection, @NonNull ConstraintLayout bottomActions,
      @NonNull MaterialButton btnNextStep1, @NonNull LinearLayout displaySection,
      @NonNull TextInputEditText maxTokensInput, @NonNull RadioGroup mediaTypeGroup,
      @NonNull TextInputEditText mediaUrlInput, @NonNull TextInputEditText musicUrlInput,
      @NonNull RadioButton radioMediaImage, @NonNull RadioButton radioMediaNone,
      @NonNull RadioButton radioMediaVideo, @NonNull SwitchMaterial switchShowDistance,
      @NonNull SwitchMaterial switchShowIntensity,
      @NonNull SwitchMaterial switchShowMarkerDistance,
      @NonNull SwitchMaterial switchShowPlayerHapticsArea,
      @NonNull SwitchMaterial switchShowTreasureMarker, @NonNull LinearLayout victorySection) {
    this.rootView = rootView;
    this.attemptsSection = attemptsSection;
    this.bottomActions = bottomActions;
    this.btnNextStep1 = btnNextStep1;
    this.displaySection = displaySection;
    this.maxTokensInput = maxTokensInput;
    this.mediaTypeGroup = mediaTypeGroup;
    this.mediaUrlInput = mediaUrlInput;
    this.musicUrlInput = musicUrlInput;
    this.radioMediaImage = radioMediaImage;
    this.radioMediaNone = radioMediaNone;
    this.radioMediaVideo = radioMediaVideo;
    this.switchShowDistance = switchShowDistance;
    this.switchShowIntensity = switchShowIntensity;
    this.switchShowMarkerDistance = switchShowMarkerDistance;
    this.switchShowPlayerHapticsArea = switchShowPlayerHapticsArea;
    this.switchShowTreasureMarker = switchShowTreasureMarker;
    this.victorySection = victorySection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentStep1SetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStep1SetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching, if asked, happens on the next
    // lines.
    View root = inflater.inflate(R.layout.fragment_step1_setup, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, or NullPointerException is thrown
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStep1SetupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.attempts_section;
      LinearLayout attemptsSection = ViewBindings.findChildViewById(rootView, id);
      if (attemptsSection == null) {
        break missingId;
      }

      id = R.id.bottomActions;
      ConstraintLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.btn_next_step1;
      MaterialButton btnNextStep1 = ViewBindings.findChildViewById(rootView, id);
      if (btnNextStep1 == null) {
        break missingId;
      }

      id = R.id.display_section;
      LinearLayout displaySection = ViewBindings.findChildViewById(rootView, id);
      if (displaySection == null) {
        break missingId;
      }

      id = R.id.max_tokens_input;
      TextInputEditText maxTokensInput = ViewBindings.findChildViewById(rootView, id);
      if (maxTokensInput == null) {
        break missingId;
      }

      id = R.id.media_type_group;
      RadioGroup mediaTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeGroup == null) {
        break missingId;
      }

      id = R.id.media_url_input;
      TextInputEditText mediaUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (mediaUrlInput == null) {
        break missingId;
      }

      id = R.id.music_url_input;
      TextInputEditText musicUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (musicUrlInput == null) {
        break missingId;
      }

      id = R.id.radio_media_image;
      RadioButton radioMediaImage = ViewBindings.findChildViewById(rootView, id);
      if (radioMediaImage == null) {
        break missingId;
      }

      id = R.id.radio_media_none;
      RadioButton radioMediaNone = ViewBindings.findChildViewById(rootView, id);
      if (radioMediaNone == null) {
        break missingId;
      }

      id = R.id.radio_media_video;
      RadioButton radioMediaVideo = ViewBindings.findChildViewById(rootView, id);
      if (radioMediaVideo == null) {
        break missingId;
      }

      id = R.id.switch_show_distance;
      SwitchMaterial switchShowDistance = ViewBindings.findChildViewById(rootView, id);
      if (switchShowDistance == null) {
        break missingId;
      }

      id = R.id.switch_show_intensity;
      SwitchMaterial switchShowIntensity = ViewBindings.findChildViewById(rootView, id);
      if (switchShowIntensity == null) {
        break missingId;
      }

      id = R.id.switch_show_marker_distance;
      SwitchMaterial switchShowMarkerDistance = ViewBindings.findChildViewById(rootView, id);
      if (switchShowMarkerDistance == null) {
        break missingId;
      }

      id = R.id.switch_show_player_haptics_area;
      SwitchMaterial switchShowPlayerHapticsArea = ViewBindings.findChildViewById(rootView, id);
      if (switchShowPlayerHapticsArea == null) {
        break missingId;
      }

      id = R.id.switch_show_treasure_marker;
      SwitchMaterial switchShowTreasureMarker = ViewBindings.findChildViewById(rootView, id);
      if (switchShowTreasureMarker == null) {
        break missingId;
      }

      id = R.id.victory_section;
      LinearLayout victorySection = ViewBindings.findChildViewById(rootView, id);
      if (victorySection == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentStep1SetupBinding((ConstraintLayout) rootView, attemptsSection,
          bottomActions, btnNextStep1, displaySection, maxTokensInput, mediaTypeGroup,
          mediaUrlInput, musicUrlInput, radioMediaImage, radioMediaNone, radioMediaVideo,
          switchShowDistance, switchShowIntensity, switchShowMarkerDistance,
          switchShowPlayerHapticsArea, switchShowTreasureMarker, victorySection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name; e.g. it ends in
    // id/victory_section when that view is the first missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
