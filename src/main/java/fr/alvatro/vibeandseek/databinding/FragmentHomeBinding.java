/*
 * Binds the home layout's three required views, a new-game button, a games RecyclerView and a
 * label, under a LinearLayout root. inflate builds the tree and calls bind, which looks up the ids
 * in order and either constructs the binding or throws, naming the first id it could not find.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.alvatro.vibeandseek.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNewGame;

  @NonNull
  public final RecyclerView gamesRecycler;

  @NonNull
  public final TextView myGamesLabel;

  /**
   * Only bind calls this, after all three lookups have succeeded, so the fields are never null.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnNewGame,
      @NonNull RecyclerView gamesRecycler, @NonNull TextView myGamesLabel) {
    this.rootView = rootView;
    this.btnNewGame = btnNewGame;
    this.gamesRecycler = gamesRecycler;
    this.myGamesLabel = myGamesLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself. When attachToParent is true, the root
    // is added to parent below, so parent must not be null.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    // If games_recycler is absent, the walk stops at the second lookup and my_games_label is not
    // checked, even if it is missing too.
    missingId: {
      id = R.id.btn_new_game;
      MaterialButton btnNewGame = ViewBindings.findChildViewById(rootView, id);
      if (btnNewGame == null) {
        break missingId;
      }

      id = R.id.games_recycler;
      RecyclerView gamesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (gamesRecycler == null) {
        break missingId;
      }

      id = R.id.my_games_label;
      TextView myGamesLabel = ViewBindings.findChildViewById(rootView, id);
      if (myGamesLabel == null) {
        break missingId;
      }

      // Throws ClassCastException here if rootView is a ViewGroup of another type, since no
      // earlier step checks the root's class.
      return new FragmentHomeBinding((LinearLayout) rootView, btnNewGame, gamesRecycler,
          myGamesLabel);
    }
    // Example message: "Missing required view with ID: fr.alvatro.vibeandseek:id/games_recycler".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
