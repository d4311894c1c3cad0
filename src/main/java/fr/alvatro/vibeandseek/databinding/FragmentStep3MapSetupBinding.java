/*
 * Gives callers typed, non-null references to the views of the step-3 map setup layout, whose root
 * is a ConstraintLayout: buttons, a radio group, text inputs, sections and an included map. Both
 * inflate overloads load R.layout.fragment_step3_map_setup and pass the root to bind. bind finds
 * all fourteen children in a fixed order and only then builds the instance through the private
 * constructor. The map child is not kept as a raw view: bind wraps it with BaseMapBinding.bind,
 * and the map field holds that nested binding.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import fr.alvatro.vibeandseek.R;

public final class FragmentStep3MapSetupBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot. It is separate from mapSetupRoot, which is a
   * child found by id inside it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomActions;

  @NonNull
  public final MaterialButton btnBackStep3;

  @NonNull
  public final MaterialButton btnSimulate100;

  @NonNull
  public final MaterialButton btnStartGame;

  @NonNull
  public final TextView manualHint;

  /**
   * Holds the binding object that BaseMapBinding.bind returns for the child with id map, not the
   * child view itself.
   */
  @NonNull
  public final BaseMapBinding map;

  @NonNull
  public final LinearLayout mapSetupRoot;

  @NonNull
  public final RadioGroup placementRadioGroup;

  @NonNull
  public final RadioButton radioManual;

  @NonNull
  public final RadioButton radioRandom;

  @NonNull
  public final LinearLayout radiusSection;

  @NonNull
  public final TextInputEditText treasureHapticsRadiusInput;

  @NonNull
  public final TextInputEditText treasureRadiusInput;

  @NonNull
  public final LinearLayout treasureSection;

  private FragmentStep3MapSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomActions, @NonNull MaterialButton btnBackStep3,
      @NonNull MaterialButton btnSimulate100, @NonNull MaterialButton btnStartGame,
      @NonNull TextView manualHint, @NonNull BaseMapBinding map,
      @NonNull LinearLayout mapSetupRoot, @NonNull RadioGroup placementRadioGroup,
      @NonNull RadioButton radioManual, @NonNull RadioButton radioRandom,
      @NonNull LinearLayout radiusSection, @NonNull TextInputEditText treasureHapticsRadiusInput,
      @NonNull TextInputEditText treasureRadiusInput, @NonNull LinearLayout treasureSection) {
    this.rootView = rootView;
    this.bottomActions = bottomActions;
    this.btnBackStep3 = btnBackStep3;
    this.btnSimulate100 = btnSimulate100;
    this.btnStartGame = btnStartGame;
    this.manualHint = manualHint;
    this.map = map;
    this.mapSetupRoot = mapSetupRoot;
    this.placementRadioGroup = placementRadioGroup;
    this.radioManual = radioManual;
    this.radioRandom = radioRandom;
    this.radiusSection = radiusSection;
    this.treasureHapticsRadiusInput = treasureHapticsRadiusInput;
    this.treasureRadiusInput = treasureRadiusInput;
    this.treasureSection = treasureSection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStep3MapSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither given parent-based layout parameters nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStep3MapSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only for layout parameters here. Attaching happens below so the view is
    // added once at most, and attachToParent set to true requires a non-null parent, since addView
    // is called on it.
    View root = inflater.inflate(R.layout.fragment_step3_map_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStep3MapSetupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its id, so a break out of this block leaves id pointing at the
    // first view that was not found. Views later in the order are never searched.
    missingId: {
      id = R.id.bottomActions;
      ConstraintLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.btn_back_step3;
      MaterialButton btnBackStep3 = ViewBindings.findChildViewById(rootView, id);
      if (btnBackStep3 == null) {
        break missingId;
      }

      id = R.id.btn_simulate_100;
      MaterialButton btnSimulate100 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimulate100 == null) {
        break missingId;
      }

      id = R.id.btn_start_game;
      MaterialButton btnStartGame = ViewBindings.findChildViewById(rootView, id);
      if (btnStartGame == null) {
        break missingId;
      }

      id = R.id.manual_hint;
      TextView manualHint = ViewBindings.findChildViewById(rootView, id);
      if (manualHint == null) {
        break missingId;
      }

      id = R.id.map;
      // The child with id map is fetched as a plain View, because it is handed on to another
      // binding rather than stored directly.
      View map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups. Any exception it throws leaves this
      // method before mapSetupRoot and the views after it are checked.
      BaseMapBinding binding_map = BaseMapBinding.bind(map);

      id = R.id.map_setup_root;
      LinearLayout mapSetupRoot = ViewBindings.findChildViewById(rootView, id);
      if (mapSetupRoot == null) {
        break missingId;
      }

      id = R.id.placement_radio_group;
      RadioGroup placementRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (placementRadioGroup == null) {
        break missingId;
      }

      id = R.id.radio_manual;
      RadioButton radioManual = ViewBindings.findChildViewById(rootView, id);
      if (radioManual == null) {
        break missingId;
      }

      id = R.id.radio_random;
      RadioButton radioRandom = ViewBindings.findChildViewById(rootView, id);
      if (radioRandom == null) {
        break missingId;
      }

      id = R.id.radius_section;
      LinearLayout radiusSection = ViewBindings.findChildViewById(rootView, id);
      if (radiusSection == null) {
        break missingId;
      }

      id = R.id.treasure_haptics_radius_input;
      TextInputEditText treasureHapticsRadiusInput = ViewBindings.findChildViewById(rootView, id);
      if (treasureHapticsRadiusInput == null) {
        break missingId;
      }

      id = R.id.treasure_radius_input;
      TextInputEditText treasureRadiusInput = ViewBindings.findChildViewById(rootView, id);
      if (treasureRadiusInput == null) {
        break missingId;
      }

      id = R.id.treasure_section;
      LinearLayout treasureSection = ViewBindings.findChildViewById(rootView, id);
      if (treasureSection == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; a root of another type throws a
      // ClassCastException here, after every lookup has passed.
      return new FragmentStep3MapSetupBinding((ConstraintLayout) rootView, bottomActions,
          btnBackStep3, btnSimulate100, btnStartGame, manualHint, binding_map, mapSetupRoot,
          placementRadioGroup, radioManual, radioRandom, radiusSection, treasureHapticsRadiusInput,
          treasureRadiusInput, treasureSection);
    }
    // For example, if only treasure_radius_input is absent, the earlier twelve lookups succeed and
    // id holds R.id.treasure_radius_input. The message then names it as
    // package:id/treasure_radius_input, and treasure_section is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
