/*
 * Holds typed references to the base_map layout: a FrameLayout root, a map-type toggle button and
 * the fragment container that holds the map. inflate creates the tree and passes it to bind. bind
 * requires both child ids and throws if either is missing.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

public final class BaseMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnToggleMapType;

  @NonNull
  public final FragmentContainerView map;

  private BaseMapBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnToggleMapType, @NonNull FragmentContainerView map) {
    this.rootView = rootView;
    this.btnToggleMapType = btnToggleMapType;
    this.map = map;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent while attaching later lets the inflater compute layout params from it.
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.base_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked first, so if both views are missing, the error names
      // btn_toggle_map_type.
      id = R.id.btn_toggle_map_type;
      MaterialButton btnToggleMapType = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleMapType == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new BaseMapBinding((FrameLayout) rootView, btnToggleMapType, map);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
