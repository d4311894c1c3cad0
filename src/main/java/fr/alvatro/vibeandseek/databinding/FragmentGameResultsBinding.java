/*
 * Binds the game results layout, rooted in a ConstraintLayout, to fifteen typed fields: action
 * buttons, containers such as the map and stats areas, and a text view for each statistic. Data
 * flows one way: inflate creates the tree, bind resolves each id in a fixed order, and the private
 * constructor stores the results. Any id that cannot be found ends bind with an exception naming
 * it, so a returned binding has every field filled.
 */
package fr.alvatro.vibeandseek.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import fr.alvatro.vibeandseek.R;

public final class FragmentGameResultsBinding implements ViewBinding {
  /**
   * Held as ConstraintLayout, the type bind casts to, and getRoot returns it with that narrower
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are final and set only by the constructor, so a binding's views cannot be
   * swapped after bind returns.
   */
  @NonNull
  public final MaterialButton backToVictoryButton;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final MaterialCardView cardTime;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final MaterialButton newGameButton;

  @NonNull
  public final TextView resultSubtitle;

  @NonNull
  public final TextView resultTitle;

  @NonNull
  public final TextView statAverageValue;

  @NonNull
  public final TextView statClosestValue;

  @NonNull
  public final TextView statDistanceValue;

  @NonNull
  public final TextView statGuessesValue;

  @NonNull
  public final TextView statTimeValue;

  @NonNull
  public final TextView statZoneValue;

  @NonNull
  public final GridLayout statsGrid;

  @NonNull
  public final LinearLayout statsLayout;

  /**
   * Takes the views in the same order bind finds them. It trusts them to be non-null and checks
   * nothing.
   */
  private FragmentGameResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton backToVictoryButton, @NonNull LinearLayout bottomActions,
      @NonNull MaterialCardView cardTime, @NonNull FrameLayout mapContainer,
      @NonNull MaterialButton newGameButton, @NonNull TextView resultSubtitle,
      @NonNull TextView resultTitle, @NonNull TextView statAverageValue,
      @NonNull TextView statClosestValue, @NonNull TextView statDistanceValue,
      @NonNull TextView statGuessesValue, @NonNull TextView statTimeValue,
      @NonNull TextView statZoneValue, @NonNull GridLayout statsGrid,
      @NonNull LinearLayout statsLayout) {
    this.rootView = rootView;
    this.backToVictoryButton = backToVictoryButton;
    this.bottomActions = bottomActions;
    this.cardTime = cardTime;
    this.mapContainer = mapContainer;
    this.newGameButton = newGameButton;
    this.resultSubtitle = resultSubtitle;
    this.resultTitle = resultTitle;
    this.statAverageValue = statAverageValue;
    this.statClosestValue = statClosestValue;
    this.statDistanceValue = statDistanceValue;
    this.statGuessesValue = statGuessesValue;
    this.statTimeValue = statTimeValue;
    this.statZoneValue = statZoneValue;
    this.statsGrid = statsGrid;
    this.statsLayout = statsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root's layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here is fixed. Attaching is done by addView below so that inflate still returns
    // the layout root, not parent.
    View root = inflater.inflate(R.layout.fragment_game_results, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup assigns id before searching, so after a break id names exactly the view that was
   * not found.
   */
  @NonNull
  public static FragmentGameResultsBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back_to_victory_button;
      MaterialButton backToVictoryButton = ViewBindings.findChildViewById(rootView, id);
      if (backToVictoryButton == null) {
        break missingId;
      }

      // Unlike the others, this id is written in camel case and must be referenced as
      // R.id.bottomActions. Renaming it in the layout stops this line from compiling.
      id = R.id.bottomActions;
      LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.card_time;
      MaterialCardView cardTime = ViewBindings.findChildViewById(rootView, id);
      if (cardTime == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.new_game_button;
      MaterialButton newGameButton = ViewBindings.findChildViewById(rootView, id);
      if (newGameButton == null) {
        break missingId;
      }

      id = R.id.result_subtitle;
      TextView resultSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (resultSubtitle == null) {
        break missingId;
      }

      id = R.id.result_title;
      TextView resultTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultTitle == null) {
        break missingId;
      }

      id = R.id.stat_average_value;
      TextView statAverageValue = ViewBindings.findChildViewById(rootView, id);
      if (statAverageValue == null) {
        break missingId;
      }

      id = R.id.stat_closest_value;
      TextView statClosestValue = ViewBindings.findChildViewById(rootView, id);
      if (statClosestValue == null) {
        break missingId;
      }

      id = R.id.stat_distance_value;
      TextView statDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (statDistanceValue == null) {
        break missingId;
      }

      id = R.id.stat_guesses_value;
      TextView statGuessesValue = ViewBindings.findChildViewById(rootView, id);
      if (statGuessesValue == null) {
        break missingId;
      }

      id = R.id.stat_time_value;
      TextView statTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (statTimeValue == null) {
        break missingId;
      }

      id = R.id.stat_zone_value;
      TextView statZoneValue = ViewBindings.findChildViewById(rootView, id);
      if (statZoneValue == null) {
        break missingId;
      }

      // Container views such as stats_grid and stats_layout are required just like the text views
      // inside them, so a layout variant that lacks either one fails bind.
      id = R.id.stats_grid;
      GridLayout statsGrid = ViewBindings.findChildViewById(rootView, id);
      if (statsGrid == null) {
        break missingId;
      }

      id = R.id.stats_layout;
      LinearLayout statsLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsLayout == null) {
        break missingId;
      }

      // The cast is the final check. Lookups can succeed on any ViewGroup root, so a root other
      // than ConstraintLayout fails only here, with ClassCastException.
      return new FragmentGameResultsBinding((ConstraintLayout) rootView, backToVictoryButton,
          bottomActions, cardTime, mapContainer, newGameButton, resultSubtitle, resultTitle,
          statAverageValue, statClosestValue, statDistanceValue, statGuessesValue, statTimeValue,
          statZoneValue, statsGrid, statsLayout);
    }
    // id still holds the value set just before the failed lookup. Example message: "Missing
    // required view with ID: fr.alvatro.vibeandseek:id/stat_zone_value".
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name (package, type and entry), so the failing id can
    // be matched to the layout file.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
