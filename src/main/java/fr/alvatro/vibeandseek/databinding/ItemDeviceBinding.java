/*
 * Gives callers typed, non-null references to the views of one device item, whose root is a
 * MaterialCardView: four buttons and a name text. The inflate overloads load R.layout.item_device
 * and hand the root to bind. bind resolves all five children before the private constructor runs,
 * so a returned instance never has a null field.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import fr.alvatro.vibeandseek.R;

public final class ItemDeviceBinding implements ViewBinding {
  /**
   * The card passed to bind, returned by getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnTestDevice;

  @NonNull
  public final MaterialButton deviceIconOscillate;

  @NonNull
  public final MaterialButton deviceIconRotate;

  @NonNull
  public final MaterialButton deviceIconVibrate;

  @NonNull
  public final MaterialTextView deviceName;

  private ItemDeviceBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnTestDevice, @NonNull MaterialButton deviceIconOscillate,
      @NonNull MaterialButton deviceIconRotate, @NonNull MaterialButton deviceIconVibrate,
      @NonNull MaterialTextView deviceName) {
    this.rootView = rootView;
    this.btnTestDevice = btnTestDevice;
    this.deviceIconOscillate = deviceIconOscillate;
    this.deviceIconRotate = deviceIconRotate;
    this.deviceIconVibrate = deviceIconVibrate;
    this.deviceName = deviceName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the card gets no parent-based layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater size the card from the
    // parent's layout parameters without adding it. The optional addView below then attaches it
    // once, and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is assigned before its lookup, so the break at the first missing view leaves id
    // identifying it for the error message.
    missingId: {
      id = R.id.btn_test_device;
      MaterialButton btnTestDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnTestDevice == null) {
        break missingId;
      }

      id = R.id.device_icon_oscillate;
      MaterialButton deviceIconOscillate = ViewBindings.findChildViewById(rootView, id);
      if (deviceIconOscillate == null) {
        break missingId;
      }

      id = R.id.device_icon_rotate;
      MaterialButton deviceIconRotate = ViewBindings.findChildViewById(rootView, id);
      if (deviceIconRotate == null) {
        break missingId;
      }

      id = R.id.device_icon_vibrate;
      MaterialButton deviceIconVibrate = ViewBindings.findChildViewById(rootView, id);
      if (deviceIconVibrate == null) {
        break missingId;
      }

      id = R.id.device_name;
      MaterialTextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      // The cast requires the root to be a MaterialCardView; another root type throws a
      // ClassCastException here.
      return new ItemDeviceBinding((MaterialCardView) rootView, btnTestDevice, deviceIconOscillate,
          deviceIconRotate, deviceIconVibrate, deviceName);
    }
    // For example, if device_icon_rotate is absent, id holds R.id.device_icon_rotate,
    // device_icon_vibrate and device_name are never looked up, and the message names
    // device_icon_rotate's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
