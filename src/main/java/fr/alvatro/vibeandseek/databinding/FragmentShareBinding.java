/*
 * Gives typed access to the share layout: one export MaterialButton and eight SwitchMaterial
 * fields named in locked/visible pairs, inside a ScrollView root. inflate builds the view tree
 * from fragment_share and delegates to bind. bind fetches the nine ids in a fixed order and
 * constructs the binding only when every one resolves. Otherwise it throws a NullPointerException
 * carrying the missing id's resource name.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import fr.alvatro.vibeandseek.R;

public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnExportGame;

  @NonNull
  public final SwitchMaterial switchDisplayLocked;

  @NonNull
  public final SwitchMaterial switchDisplayVisible;

  @NonNull
  public final SwitchMaterial switchTreasureLocked;

  @NonNull
  public final SwitchMaterial switchTreasureVisible;

  @NonNull
  public final SwitchMaterial switchVictoryLocked;

  @NonNull
  public final SwitchMaterial switchVictoryVisible;

  @NonNull
  public final SwitchMaterial switchZoneLocked;

  @NonNull
  public final SwitchMaterial switchZoneVisible;

  /**
   * Private; bind is its sole caller, and only after all nine lookups return non-null.
   */
  private FragmentShareBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnExportGame, @NonNull SwitchMaterial switchDisplayLocked,
      @NonNull SwitchMaterial switchDisplayVisible, @NonNull SwitchMaterial switchTreasureLocked,
      @NonNull SwitchMaterial switchTreasureVisible, @NonNull SwitchMaterial switchVictoryLocked,
      @NonNull SwitchMaterial switchVictoryVisible, @NonNull SwitchMaterial switchZoneLocked,
      @NonNull SwitchMaterial switchZoneVisible) {
    this.rootView = rootView;
    this.btnExportGame = btnExportGame;
    this.switchDisplayLocked = switchDisplayLocked;
    this.switchDisplayVisible = switchDisplayVisible;
    this.switchTreasureLocked = switchTreasureLocked;
    this.switchTreasureVisible = switchTreasureVisible;
    this.switchVictoryLocked = switchVictoryLocked;
    this.switchVictoryVisible = switchVictoryVisible;
    this.switchZoneLocked = switchZoneLocked;
    this.switchZoneVisible = switchZoneVisible;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent: no parent-derived layout params and
    // nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_export_game;
      MaterialButton btnExportGame = ViewBindings.findChildViewById(rootView, id);
      if (btnExportGame == null) {
        break missingId;
      }

      id = R.id.switch_display_locked;
      // Each switch is looked up on its own; a layout lacking switch_display_locked fails here,
      // and none of the later switches are checked.
      SwitchMaterial switchDisplayLocked = ViewBindings.findChildViewById(rootView, id);
      if (switchDisplayLocked == null) {
        break missingId;
      }

      id = R.id.switch_display_visible;
      SwitchMaterial switchDisplayVisible = ViewBindings.findChildViewById(rootView, id);
      if (switchDisplayVisible == null) {
        break missingId;
      }

      id = R.id.switch_treasure_locked;
      SwitchMaterial switchTreasureLocked = ViewBindings.findChildViewById(rootView, id);
      if (switchTreasureLocked == null) {
        break missingId;
      }

      id = R.id.switch_treasure_visible;
      SwitchMaterial switchTreasureVisible = ViewBindings.findChildViewById(rootView, id);
      if (switchTreasureVisible == null) {
        break missingId;
      }

      id = R.id.switch_victory_locked;
      SwitchMaterial switchVictoryLocked = ViewBindings.findChildViewById(rootView, id);
      if (switchVictoryLocked == null) {
        break missingId;
      }

      id = R.id.switch_victory_visible;
      SwitchMaterial switchVictoryVisible = ViewBindings.findChildViewById(rootView, id);
      if (switchVictoryVisible == null) {
        break missingId;
      }

      id = R.id.switch_zone_locked;
      SwitchMaterial switchZoneLocked = ViewBindings.findChildViewById(rootView, id);
      if (switchZoneLocked == null) {
        break missingId;
      }

      id = R.id.switch_zone_visible;
      SwitchMaterial switchZoneVisible = ViewBindings.findChildViewById(rootView, id);
      if (switchZoneVisible == null) {
        break missingId;
      }

      // ClassCastException here if the root view is not a ScrollView.
      return new FragmentShareBinding((ScrollView) rootView, btnExportGame, switchDisplayLocked,
          switchDisplayVisible, switchTreasureLocked, switchTreasureVisible, switchVictoryLocked,
          switchVictoryVisible, switchZoneLocked, switchZoneVisible);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id into its package:type/entry form, so the message names the
    // view rather than a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
