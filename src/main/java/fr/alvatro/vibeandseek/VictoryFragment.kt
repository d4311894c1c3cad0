package fr.alvatro.vibeandseek

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton

import fr.alvatro.vibeandseek.model.GameManager
import fr.alvatro.vibeandseek.model.MediaType
import fr.alvatro.vibeandseek.model.VictoryConfig

/**
 * Victory screen.
 * Displays the victory image or video and plays victory music from the loaded game configuration.
 */
class VictoryFragment : Fragment() {

    /**
     * Nullable so the references can be dropped in onDestroyView while the fragment instance lives
     * on.
     */
    private var imageView: ImageView? = null
    private var videoView: VideoView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_victory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageView = view.findViewById(R.id.victory_image)
        videoView = view.findViewById(R.id.victory_video)

        // Get victory config from GameManager
        val config = GameManager.getInstance().victoryConfig.withDefaults()

        // Setup media
        setupMedia(config)

        // Start victory vibration through GameService
        startVictoryVibration()

        // Handle back button - navigate home and reset game
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                resetGameAndGoHome()
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed with the view and does not pile
        // up when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)

        // Setup New Game button
        val newGameButton: MaterialButton = view.findViewById(R.id.new_game_button)
        newGameButton.setOnClickListener {
            resetGameAndGoHome()
        }

        // Setup View Stats button
        val viewStatsButton: MaterialButton = view.findViewById(R.id.view_stats_button)
        viewStatsButton.setOnClickListener {
            navigateToStats()
        }
    }

    private fun navigateToStats() {
        // Navigate to results screen
        findNavController().navigate(R.id.action_victoryFragment_to_gameResultsFragment)
    }

    /**
     * Reset the game and navigate to home screen.
     */
    private fun resetGameAndGoHome() {
        // Reset game via GameService
        (requireActivity() as? MainActivity)?.gameService?.resetGame()
        
        // The game is reset before leaving, so the home screen never sees the finished game.
        findNavController().navigate(R.id.action_victoryFragment_to_homeFragment)
    }

    private fun setupMedia(config: VictoryConfig) {
        // Order matters: visual media wins over music, a video never gets music, and an unknown
        // media type falls through to music only.
        when {
            // Image: show image + play music if exists
            config.mediaUrl.isNotBlank() && config.mediaType == MediaType.IMAGE -> {
                loadImage(config.mediaUrl)
                playMusic(config.musicUrl)
            }
            // Video: play video if exists, ignore audio
            config.mediaUrl.isNotBlank() && config.mediaType == MediaType.VIDEO -> {
                playVideo(config.mediaUrl)
            }
            // No visual media: just play music
            config.musicUrl.isNotBlank() -> {
                playMusic(config.musicUrl)
            }
        }
    }

    private fun loadImage(imagePath: String) {
        imageView?.let {
            it.visibility = View.VISIBLE
            // Glide.with(this) ties the request to the fragment lifecycle, so it is cancelled when
            // the fragment goes away.
            Glide.with(this)
                .load(imagePath)
                .into(it)
        }
    }

    /**
     * Without MainActivity or its gameService nothing plays and no error is raised.
     */
    private fun playMusic(musicPath: String) {
        // Delegate to GameService for media playback
        (requireActivity() as? MainActivity)?.gameService?.playVictoryMusic(musicPath)
    }

    private fun playVideo(videoPath: String) {
        if (videoPath.isBlank()) return

        try {
            videoView?.apply {
                setVideoPath(videoPath)
                // Playback starts from both the prepared listener and start(), so the video runs
                // once it is ready.
                setOnPreparedListener { player ->
                    player.start()
                }
                // Returning true marks the error as handled, which keeps VideoView from showing
                // its own error dialog.
                setOnErrorListener { _, _, _ ->
                    true
                }
                visibility = View.VISIBLE
                start()
            }
        } catch (e: Exception) {
            // Ignore video loading errors
        }
    }

    /**
     * Start victory vibration pattern through GameService.
     */
    private fun startVictoryVibration() {
        (requireActivity() as? MainActivity)?.gameService?.hapticsManager?.startVictoryVibration()
    }

    /**
     * The views are gone after this point; loadImage and playVideo skip their work while these are
     * null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Release view references
        imageView = null
        videoView = null
    }
}
