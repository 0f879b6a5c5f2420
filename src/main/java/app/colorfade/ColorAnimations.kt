/*
 * Fades a colour from the library's default background colour to a colour given as a string over
 * 300 ms. Each interpolated ARGB value becomes an SRC_ATOP colour filter on a drawable or on a
 * view's background. The animate functions build and start the animator immediately, while
 * createBackgroundColorAnimator returns it unstarted so the caller decides when it runs.
 */
package app.colorfade

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.renlera.sdk.R

internal object ColorAnimations {

    /**
     * The cast to Int only holds for ARGB animators like the ones built here; SRC_ATOP keeps the
     * drawable's own alpha and replaces its colour.
     */
    fun tintDrawable(drawable: Drawable, animator: ValueAnimator) {
        drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            animator.animatedValue as Int,
            BlendModeCompat.SRC_ATOP
        )
    }

    fun tintBackground(view: View, animator: ValueAnimator) {
        // Same tint as tintDrawable, but applied to whatever drawable the view currently has as
        // its background.
        view.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            animator.animatedValue as Int,
            BlendModeCompat.SRC_ATOP
        )
    }

    fun animateDrawableColor(context: Context, drawable: Drawable, color: String) {
        ValueAnimator.ofObject(
            ArgbEvaluator(),
            ContextCompat.getColor(context, R.color.renlera_background_default),
            Color.parseColor(color)
        ).apply {
            addUpdateListener { tintDrawable(drawable, it) }
            duration = 300
            start()
        }
    }

    fun animateBackgroundColor(view: View, color: String) {
        createBackgroundColorAnimator(view, color).start()
    }

    fun createBackgroundColorAnimator(view: View, color: String): ValueAnimator =
        ValueAnimator.ofObject(
            ArgbEvaluator(),
            ContextCompat.getColor(view.context, R.color.renlera_background_default),
            Color.parseColor(color)
        ).apply {
            addUpdateListener { tintBackground(view, it) }
            duration = 300
        }
}
