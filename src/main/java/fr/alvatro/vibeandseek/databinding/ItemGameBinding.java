/*
 * Gives callers typed, non-null references to one game item's views, whose root is a
 * ConstraintLayout: two buttons and two texts. The inflate overloads load R.layout.item_game and
 * pass the root to bind. bind finds the four children by id and only then creates the instance.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

public final class ItemGameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final TextView gameName;

  @NonNull
  public final TextView gameSubtitle;

  /**
   * Typed and looked up as a MaterialButton. findChildViewById returns a generic type, so a view
   * of another class with this id fails on assignment with a ClassCastException.
   */
  @NonNull
  public final MaterialButton ivImported;

  private ItemGameBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnShare,
      @NonNull TextView gameName, @NonNull TextView gameSubtitle,
      @NonNull MaterialButton ivImported) {
    this.rootView = rootView;
    this.btnShare = btnShare;
    this.gameName = gameName;
    this.gameSubtitle = gameSubtitle;
    this.ivImported = ivImported;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent-based layout parameters and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. The addView below is the sole attach, and a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup records its id first, so a break leaves id naming the missing view.
    missingId: {
      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.game_name;
      TextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.game_subtitle;
      TextView gameSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (gameSubtitle == null) {
        break missingId;
      }

      id = R.id.iv_imported;
      MaterialButton ivImported = ViewBindings.findChildViewById(rootView, id);
      if (ivImported == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ItemGameBinding((ConstraintLayout) rootView, btnShare, gameName, gameSubtitle,
          ivImported);
    }
    // For example, if game_subtitle is absent, id holds R.id.game_subtitle, and the message ends
    // with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
