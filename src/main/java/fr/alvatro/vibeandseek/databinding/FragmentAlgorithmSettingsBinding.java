/*
 * Turns the algorithm settings layout into one object with a typed, non-null field for each of its
 * fifteen required views. Callers either go through inflate, which builds the view tree and hands
 * it to bind, or call bind directly on a tree they already have. bind looks each view up by id in
 * a fixed order and calls the private constructor only when every lookup has succeeded. A failed
 * lookup stops the walk and throws, so no instance exists with a view missing.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import fr.alvatro.vibeandseek.R;

public final class FragmentAlgorithmSettingsBinding implements ViewBinding {
  /**
   * Kept as LinearLayout, the type bind casts the root to, so getRoot can return it without the
   * caller casting again.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is assigned once, by the constructor. Because bind only builds an
   * instance after every lookup has succeeded, none of these fields ever holds null.
   */
  @NonNull
  public final TextInputEditText algoLoopDurationInput;

  @NonNull
  public final TextView algorithmDescription;

  @NonNull
  public final MaterialButton btnResetSimulation;

  @NonNull
  public final MaterialButton btnSimulate;

  @NonNull
  public final Chip chipApproaching;

  @NonNull
  public final ChipGroup chipGroupScenario;

  @NonNull
  public final Chip chipMovingAway;

  @NonNull
  public final Chip chipStatic;

  @NonNull
  public final TextInputEditText intensityMaxInput;

  @NonNull
  public final TextInputEditText intensityMinInput;

  @NonNull
  public final TextInputEditText moveThresholdInput;

  @NonNull
  public final TextView simulationDistance;

  @NonNull
  public final TextView simulationIntensity;

  @NonNull
  public final TextView simulationStep;

  @NonNull
  public final Spinner spinnerHapticAlgorithm;

  /**
   * Private, so bind is the only way to get an instance. It stores the views it is given and makes
   * no checks of its own.
   */
  private FragmentAlgorithmSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText algoLoopDurationInput, @NonNull TextView algorithmDescription,
      @NonNull MaterialButton btnResetSimulation, @NonNull MaterialButton btnSimulate,
      @NonNull Chip chipApproaching, @NonNull ChipGroup chipGroupScenario,
      @NonNull Chip chipMovingAway, @NonNull Chip chipStatic,
      @NonNull TextInputEditText intensityMaxInput, @NonNull TextInputEditText intensityMinInput,
      @NonNull TextInputEditText moveThresholdInput, @NonNull TextView simulationDistance,
      @NonNull TextView simulationIntensity, @NonNull TextView simulationStep,
      @NonNull Spinner spinnerHapticAlgorithm) {
    this.rootView = rootView;
    this.algoLoopDurationInput = algoLoopDurationInput;
    this.algorithmDescription = algorithmDescription;
    this.btnResetSimulation = btnResetSimulation;
    this.btnSimulate = btnSimulate;
    this.chipApproaching = chipApproaching;
    this.chipGroupScenario = chipGroupScenario;
    this.chipMovingAway = chipMovingAway;
    this.chipStatic = chipStatic;
    this.intensityMaxInput = intensityMaxInput;
    this.intensityMinInput = intensityMinInput;
    this.moveThresholdInput = moveThresholdInput;
    this.simulationDistance = simulationDistance;
    this.simulationIntensity = simulationIntensity;
    this.simulationStep = simulationStep;
    this.spinnerHapticAlgorithm = spinnerHapticAlgorithm;
  }

  /**
   * Narrows the ViewBinding return type from View to LinearLayout, and the same instance comes
   * back on every call.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlgorithmSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the layout
    // root's own layout_ attributes are ignored. Use the three-argument form when a parent is
    // known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlgorithmSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than parent, which is what bind needs. Passing parent still lets the root get matching
    // layout params.
    View root = inflater.inflate(R.layout.fragment_algorithm_settings, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose root is a LinearLayout holding views with all fifteen
   * ids. A root of another ViewGroup type can pass every lookup and then fail with
   * ClassCastException at the constructor call.
   */
  @NonNull
  public static FragmentAlgorithmSettingsBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    // The label and the String declared after the block share the name missingId without clashing,
    // because Java keeps labels and variables in separate namespaces.
    missingId: {
      id = R.id.algo_loop_duration_input;
      // findChildViewById searches the subtrees under rootView's children. It returns null when
      // nothing matches or when rootView is not a ViewGroup, and either case leads to the break
      // below.
      TextInputEditText algoLoopDurationInput = ViewBindings.findChildViewById(rootView, id);
      if (algoLoopDurationInput == null) {
        break missingId;
      }

      id = R.id.algorithm_description;
      TextView algorithmDescription = ViewBindings.findChildViewById(rootView, id);
      if (algorithmDescription == null) {
        break missingId;
      }

      id = R.id.btn_reset_simulation;
      MaterialButton btnResetSimulation = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSimulation == null) {
        break missingId;
      }

      // If both btn_simulate and simulation_step are missing, only btn_simulate is reported,
      // because it is looked up earlier. The order of these blocks therefore decides the error
      // text.
      id = R.id.btn_simulate;
      MaterialButton btnSimulate = ViewBindings.findChildViewById(rootView, id);
      if (btnSimulate == null) {
        break missingId;
      }

      id = R.id.chip_approaching;
      Chip chipApproaching = ViewBindings.findChildViewById(rootView, id);
      if (chipApproaching == null) {
        break missingId;
      }

      id = R.id.chip_group_scenario;
      ChipGroup chipGroupScenario = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupScenario == null) {
        break missingId;
      }

      id = R.id.chip_moving_away;
      Chip chipMovingAway = ViewBindings.findChildViewById(rootView, id);
      if (chipMovingAway == null) {
        break missingId;
      }

      id = R.id.chip_static;
      Chip chipStatic = ViewBindings.findChildViewById(rootView, id);
      if (chipStatic == null) {
        break missingId;
      }

      id = R.id.intensity_max_input;
      TextInputEditText intensityMaxInput = ViewBindings.findChildViewById(rootView, id);
      if (intensityMaxInput == null) {
        break missingId;
      }

      id = R.id.intensity_min_input;
      TextInputEditText intensityMinInput = ViewBindings.findChildViewById(rootView, id);
      if (intensityMinInput == null) {
        break missingId;
      }

      id = R.id.move_threshold_input;
      TextInputEditText moveThresholdInput = ViewBindings.findChildViewById(rootView, id);
      if (moveThresholdInput == null) {
        break missingId;
      }

      id = R.id.simulation_distance;
      TextView simulationDistance = ViewBindings.findChildViewById(rootView, id);
      if (simulationDistance == null) {
        break missingId;
      }

      id = R.id.simulation_intensity;
      TextView simulationIntensity = ViewBindings.findChildViewById(rootView, id);
      if (simulationIntensity == null) {
        break missingId;
      }

      id = R.id.simulation_step;
      TextView simulationStep = ViewBindings.findChildViewById(rootView, id);
      if (simulationStep == null) {
        break missingId;
      }

      id = R.id.spinner_haptic_algorithm;
      Spinner spinnerHapticAlgorithm = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHapticAlgorithm == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the cast is the last check made on
      // rootView.
      return new FragmentAlgorithmSettingsBinding((LinearLayout) rootView, algoLoopDurationInput,
          algorithmDescription, btnResetSimulation, btnSimulate, chipApproaching,
          chipGroupScenario, chipMovingAway, chipStatic, intensityMaxInput, intensityMinInput,
          moveThresholdInput, simulationDistance, simulationIntensity, simulationStep,
          spinnerHapticAlgorithm);
    }
    // Reached only through a break, so id still holds the missing view's id. Example message:
    // "Missing required view with ID: fr.alvatro.vibeandseek:id/spinner_haptic_algorithm".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller never receives a partly built
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
