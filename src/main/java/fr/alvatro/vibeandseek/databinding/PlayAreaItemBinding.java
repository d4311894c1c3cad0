/*
 * Gives callers typed, non-null references to the two texts of a play area item, whose root is a
 * MaterialCardView. The inflate overloads load R.layout.play_area_item and pass the root to bind.
 * bind finds both texts before the private constructor runs.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import fr.alvatro.vibeandseek.R;

public final class PlayAreaItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView zoneDetails;

  @NonNull
  public final TextView zoneName;

  private PlayAreaItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView zoneDetails,
      @NonNull TextView zoneName) {
    this.rootView = rootView;
    this.zoneDetails = zoneDetails;
    this.zoneName = zoneName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayAreaItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent-based layout parameters are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayAreaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.play_area_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayAreaItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is set before its lookup, so a break leaves id naming the first missing text.
    missingId: {
      id = R.id.zone_details;
      TextView zoneDetails = ViewBindings.findChildViewById(rootView, id);
      if (zoneDetails == null) {
        break missingId;
      }

      id = R.id.zone_name;
      TextView zoneName = ViewBindings.findChildViewById(rootView, id);
      if (zoneName == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView makes this cast throw a ClassCastException.
      return new PlayAreaItemBinding((MaterialCardView) rootView, zoneDetails, zoneName);
    }
    // For example, if zone_name is absent after zone_details is found, id holds R.id.zone_name,
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
