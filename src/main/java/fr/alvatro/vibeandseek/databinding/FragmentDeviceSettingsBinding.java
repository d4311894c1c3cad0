/*
 * Binds the device settings layout, whose root is a ScrollView, to seven typed view fields.
 * inflate builds the tree and forwards it to bind. bind finds each view by id in declaration order
 * and constructs the binding only when all seven are present; otherwise it throws, naming the
 * first absent id.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import fr.alvatro.vibeandseek.R;

public final class FragmentDeviceSettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView to match the cast in bind, so getRoot needs no cast at the call site.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnIntifaceCentral;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialButton btnTestAll;

  @NonNull
  public final TextView connectedDevicesText;

  @NonNull
  public final TextView connectionStatus;

  @NonNull
  public final RecyclerView devicesList;

  @NonNull
  public final TextInputEditText serverAddressInput;

  /**
   * Only reached from bind with seven non-null views, so none of the public fields is ever null.
   */
  private FragmentDeviceSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnIntifaceCentral, @NonNull MaterialButton btnScan,
      @NonNull MaterialButton btnTestAll, @NonNull TextView connectedDevicesText,
      @NonNull TextView connectionStatus, @NonNull RecyclerView devicesList,
      @NonNull TextInputEditText serverAddressInput) {
    this.rootView = rootView;
    this.btnIntifaceCentral = btnIntifaceCentral;
    this.btnScan = btnScan;
    this.btnTestAll = btnTestAll;
    this.connectedDevicesText = connectedDevicesText;
    this.connectionStatus = connectionStatus;
    this.devicesList = devicesList;
    this.serverAddressInput = serverAddressInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout root's layout_ attributes have no container to resolve against
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root rather than parent.
    // Attaching is then done by hand below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_device_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceSettingsBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    // Worked case: if btn_scan and devices_list are both missing, the walk breaks at btn_scan, the
    // second lookup, and devices_list is never checked.
    missingId: {
      id = R.id.btn_intiface_central;
      MaterialButton btnIntifaceCentral = ViewBindings.findChildViewById(rootView, id);
      if (btnIntifaceCentral == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btn_test_all;
      MaterialButton btnTestAll = ViewBindings.findChildViewById(rootView, id);
      if (btnTestAll == null) {
        break missingId;
      }

      id = R.id.connected_devices_text;
      TextView connectedDevicesText = ViewBindings.findChildViewById(rootView, id);
      if (connectedDevicesText == null) {
        break missingId;
      }

      id = R.id.connection_status;
      TextView connectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.devices_list;
      RecyclerView devicesList = ViewBindings.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }

      id = R.id.server_address_input;
      TextInputEditText serverAddressInput = ViewBindings.findChildViewById(rootView, id);
      if (serverAddressInput == null) {
        break missingId;
      }

      // A root that is a ViewGroup but not a ScrollView can get past every lookup and only fails
      // here, with ClassCastException.
      return new FragmentDeviceSettingsBinding((ScrollView) rootView, btnIntifaceCentral, btnScan,
          btnTestAll, connectedDevicesText, connectionStatus, devicesList, serverAddressInput);
    }
    // Example message: "Missing required view with ID: fr.alvatro.vibeandseek:id/btn_scan".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
