/*
 * Base activity that sets up edge-to-edge drawing, optional immersive full screen, inset padding
 * on a root view supplied by the subclass, and one reusable dimmed loading overlay. onCreate sets
 * up edge-to-edge and full screen before calling super, then builds the overlay once. Subclasses
 * must call initActivity with their root view before insets arrive, because the inset listener
 * reads rootView. The listener pads the bottom for the keyboard or navigation bar and sizes an
 * optional statusBarBackground view to the top inset. showLoadingOverlay and hideLoadingOverlay
 * add and remove that single overlay on the content's root group.
 */
package fr.alvatro.vibeandseek

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.NestedScrollView
import kotlin.math.max

abstract class BaseActivity(private val isFullScreen: Boolean = false) : AppCompatActivity() {

    private lateinit var rootView: View
    private lateinit var overlay: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window setup runs before super.onCreate, so it is in place before any content is
        // inflated.
        enableEdgeToEdge()

        if (isFullScreen) enableFullScreen()

        super.onCreate(savedInstanceState)
        createLoadingOverlay()
    }

    private fun enableFullScreen() {
        // Masquer automatiquement les barres système
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        // Hidden bars come back only briefly after a swipe from the screen edge.
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    fun initActivity(root: View) {
        rootView = root
        applyInsets(rootView)
    }

    private fun applyInsets(view: View) {
        // The bottom padding takes the larger inset, e.g. keyboard 800 px versus navigation bar 48
        // px gives 800; left, top and right padding are reset to 0.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val cutoutInsets = insets.displayCutout
            val isLandscape =
                rootView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            // On applique le padding bottom (clavier ou navigation bar)
            v.setPadding(0, 0, 0, imeInsets.bottom.coerceAtLeast(navInsets.bottom))

            if (isFullScreen) {

                // max(1, …) keeps the bar at least 1 px tall even when there is no cutout.
                val topPadding = max(1, cutoutInsets?.safeInsetTop ?: 0) // Hauteur de la status bar
                val leftPadding = max(1, cutoutInsets?.safeInsetLeft ?: 0)
                val rightPadding = max(1, cutoutInsets?.safeInsetRight ?: 0)

                val statusBarBackground = rootView.findViewById<View>(R.id.statusBarBackground)

                statusBarBackground?.let { view ->
                    val finalTopPadding =
                        if (isLandscape) dpToPx(10f) else topPadding

                    view.layoutParams.height = finalTopPadding
                    view.requestLayout()
                }
            } else {
                val statusBarBackground = rootView.findViewById<View>(R.id.statusBarBackground)

                statusBarBackground?.let { view ->
                    val topPadding = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                    // Takes the larger of the status bar inset and the cutout's safe top, falling
                    // back to 1 with no cutout, e.g. status bar 63 px gives 63.
                    val finalTopPadding = max(topPadding.top, cutoutInsets?.safeInsetTop ?: 1)

                    view.layoutParams.height = finalTopPadding
                    view.requestLayout()
                }
            }

            // Returning CONSUMED stops these insets from reaching child views.
            WindowInsetsCompat.CONSUMED
        }
    }


    /**
     * The overlay is semi-transparent black, clickable and focusable so it takes touches meant for
     * the views beneath, and its high elevation draws it above siblings; the spinner is a 200×200
     * px box centered in it.
     */
    private fun createLoadingOverlay() {
        overlay = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setPadding(0, 0, 0, 0)
            setBackgroundColor(Color.parseColor("#80000000"))
            isClickable = true
            isFocusable = true
            elevation = 999f
        }

        val progressBar = ProgressBar(this).apply {
            layoutParams = FrameLayout.LayoutParams(200, 200, Gravity.CENTER)
        }

        overlay.addView(progressBar)
    }

    /**
     * If the content's first child is a ScrollView or NestedScrollView, the overlay goes into that
     * view's parent instead, since a scroll view holds only one child; any other first child must
     * be a ViewGroup.
     */
    private fun getRootViewForOverlay(): ViewGroup {
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        val rootViewFromContent = contentView.getChildAt(0)

        return when (rootViewFromContent) {
            is ScrollView,
            is NestedScrollView -> rootViewFromContent.parent as ViewGroup

            else -> rootViewFromContent as ViewGroup
        }
    }

    /**
     * Pair each call with hideLoadingOverlay: the single overlay instance cannot be added while it
     * already has a parent.
     */
    protected fun showLoadingOverlay() {
        getRootViewForOverlay().addView(overlay)
    }

    protected fun hideLoadingOverlay() {
        getRootViewForOverlay().removeView(overlay)
    }

    /**
     * Converts using screen density and truncates, e.g. 10 dp at density 2.75 gives 27 px.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }
}
