/*
 * Holds typed references to the play-area editor layout's root ConstraintLayout and its thirteen
 * required child views. Both inflate overloads inflate fragment_play_area_editor and hand the root
 * to bind. bind looks up each child by id in a fixed order and calls the private constructor only
 * when every lookup succeeds. Otherwise it throws a NullPointerException naming the first absent
 * id, so an instance never carries a null field.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import fr.alvatro.vibeandseek.R;

public final class FragmentPlayAreaEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final MaterialButton btnAddVertex;

  @NonNull
  public final MaterialButton btnDeletePolygon;

  @NonNull
  public final MaterialButton btnDeleteVertex;

  @NonNull
  public final MaterialButton btnDeleteZone;

  @NonNull
  public final MaterialButton btnDone;

  @NonNull
  public final MaterialButton btnEditZone;

  @NonNull
  public final MaterialButton btnSaveZone;

  @NonNull
  public final MaterialButton btnUndoVertex;

  @NonNull
  public final FloatingActionButton btnValidate;

  @NonNull
  public final LinearLayout editActionsLayout;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final TextInputEditText zoneNameInput;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after all
   * thirteen lookups returned non-null.
   */
  private FragmentPlayAreaEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull MaterialButton btnAddVertex,
      @NonNull MaterialButton btnDeletePolygon, @NonNull MaterialButton btnDeleteVertex,
      @NonNull MaterialButton btnDeleteZone, @NonNull MaterialButton btnDone,
      @NonNull MaterialButton btnEditZone, @NonNull MaterialButton btnSaveZone,
      @NonNull MaterialButton btnUndoVertex, @NonNull FloatingActionButton btnValidate,
      @NonNull LinearLayout editActionsLayout, @NonNull TextView instructionText,
      @NonNull TextInputEditText zoneNameInput) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.btnAddVertex = btnAddVertex;
    this.btnDeletePolygon = btnDeletePolygon;
    this.btnDeleteVertex = btnDeleteVertex;
    this.btnDeleteZone = btnDeleteZone;
    this.btnDone = btnDone;
    this.btnEditZone = btnEditZone;
    this.btnSaveZone = btnSaveZone;
    this.btnUndoVertex = btnUndoVertex;
    this.btnValidate = btnValidate;
    this.editActionsLayout = editActionsLayout;
    this.instructionText = instructionText;
    this.zoneNameInput = zoneNameInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayAreaEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayAreaEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root rather than parent; a non-null
    // parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_play_area_editor, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayAreaEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bottom_sheet;
      // A null result means no view with this id sits below rootView, and the remaining lookups
      // are skipped.
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.btn_add_vertex;
      MaterialButton btnAddVertex = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVertex == null) {
        break missingId;
      }

      id = R.id.btn_delete_polygon;
      MaterialButton btnDeletePolygon = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePolygon == null) {
        break missingId;
      }

      id = R.id.btn_delete_vertex;
      MaterialButton btnDeleteVertex = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteVertex == null) {
        break missingId;
      }

      id = R.id.btn_delete_zone;
      MaterialButton btnDeleteZone = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteZone == null) {
        break missingId;
      }

      id = R.id.btn_done;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_edit_zone;
      MaterialButton btnEditZone = ViewBindings.findChildViewById(rootView, id);
      if (btnEditZone == null) {
        break missingId;
      }

      id = R.id.btn_save_zone;
      MaterialButton btnSaveZone = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveZone == null) {
        break missingId;
      }

      id = R.id.btn_undo_vertex;
      MaterialButton btnUndoVertex = ViewBindings.findChildViewById(rootView, id);
      if (btnUndoVertex == null) {
        break missingId;
      }

      id = R.id.btn_validate;
      FloatingActionButton btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
        break missingId;
      }

      id = R.id.edit_actions_layout;
      LinearLayout editActionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (editActionsLayout == null) {
        break missingId;
      }

      id = R.id.instruction_text;
      TextView instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.zone_name_input;
      TextInputEditText zoneNameInput = ViewBindings.findChildViewById(rootView, id);
      if (zoneNameInput == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentPlayAreaEditorBinding((ConstraintLayout) rootView, bottomSheet,
          btnAddVertex, btnDeletePolygon, btnDeleteVertex, btnDeleteZone, btnDone, btnEditZone,
          btnSaveZone, btnUndoVertex, btnValidate, editActionsLayout, instructionText,
          zoneNameInput);
    }
    // Converts the numeric id into its resource name so the message names the view, e.g.
    // "fr.alvatro.vibeandseek:id/btn_done".
    String missingId = rootView.getResources().getResourceName(id);
    // Control reaches this point only through a break, since the labeled block otherwise always
    // ends in a return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
