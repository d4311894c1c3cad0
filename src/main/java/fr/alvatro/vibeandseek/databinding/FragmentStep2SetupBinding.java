/*
 * Gives callers typed, non-null references to the views of the step-2 setup layout, whose root is
 * a FrameLayout. Both inflate overloads load R.layout.fragment_step2_setup and pass the root to
 * bind. bind finds every required child by id and only then calls the private constructor, so a
 * built instance never holds a null field. bind can also be called on a view that is already
 * inflated, and each call returns a new instance with no other state.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

/**
 * Vue "Step 2" (setup d'une partie) : créer une nouvelle zone ou choisir une zone existante pour la partie.
 */
public final class FragmentStep2SetupBinding implements ViewBinding {
  /**
   * The exact view passed to bind, returned unchanged by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnBackStep2;

  @NonNull
  public final MaterialButton btnNewZone;

  @NonNull
  public final MaterialButton btnNextStep2;

  @NonNull
  public final TextView step2Description;

  @NonNull
  public final TextView step2Title;

  @NonNull
  public final LinearLayout zoneSection;

  @NonNull
  public final Spinner zoneSpinner;

  private FragmentStep2SetupBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnBackStep2, @NonNull MaterialButton btnNewZone,
      @NonNull MaterialButton btnNextStep2, @NonNull TextView step2Description,
      @NonNull TextView step2Title, @NonNull LinearLayout zoneSection,
      @NonNull Spinner zoneSpinner) {
    this.rootView = rootView;
    this.btnBackStep2 = btnBackStep2;
    this.btnNewZone = btnNewZone;
    this.btnNextStep2 = btnNextStep2;
    this.step2Description = step2Description;
    this.step2Title = step2Title;
    this.zoneSection = zoneSection;
    this.zoneSpinner = zoneSpinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStep2SetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent from which to build its layout parameters,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStep2SetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters from it. Attaching is
    // left false here and done by hand below, so the view is added once at most. When
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_step2_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStep2SetupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming exactly the view that was
    // not found. The lookups stop at the first miss.
    missingId: {
      id = R.id.btn_back_step2;
      MaterialButton btnBackStep2 = ViewBindings.findChildViewById(rootView, id);
      if (btnBackStep2 == null) {
        break missingId;
      }

      id = R.id.btn_new_zone;
      MaterialButton btnNewZone = ViewBindings.findChildViewById(rootView, id);
      if (btnNewZone == null) {
        break missingId;
      }

      id = R.id.btn_next_step2;
      MaterialButton btnNextStep2 = ViewBindings.findChildViewById(rootView, id);
      if (btnNextStep2 == null) {
        break missingId;
      }

      id = R.id.step2_description;
      TextView step2Description = ViewBindings.findChildViewById(rootView, id);
      if (step2Description == null) {
        break missingId;
      }

      id = R.id.step2_title;
      TextView step2Title = ViewBindings.findChildViewById(rootView, id);
      if (step2Title == null) {
        break missingId;
      }

      id = R.id.zone_section;
      LinearLayout zoneSection = ViewBindings.findChildViewById(rootView, id);
      if (zoneSection == null) {
        break missingId;
      }

      id = R.id.zone_spinner;
      Spinner zoneSpinner = ViewBindings.findChildViewById(rootView, id);
      if (zoneSpinner == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other type fails here with a
      // ClassCastException, even after all seven lookups succeed.
      return new FragmentStep2SetupBinding((FrameLayout) rootView, btnBackStep2, btnNewZone,
          btnNextStep2, step2Description, step2Title, zoneSection, zoneSpinner);
    }
    // Reached only through a break. For example, if btn_new_zone is absent, id still holds
    // R.id.btn_new_zone, and the message ends with its full resource name in the form
    // package:id/btn_new_zone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
