/*
 * Tints a ProgressBar's indeterminate drawable with one color, choosing the method by the running
 * SDK level. Below Lollipop it uses a PorterDuff SRC_IN color filter. From Lollipop up to before Q
 * it sets a tint through DrawableCompat. From Q on it uses a BlendModeColorFilter with SRC_ATOP.
 * Only applyProgressBarColor is public, and the private helpers are reached only through its when
 * branches.
 */
package io.wellanor.modulo.utility

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ProgressBar

import androidx.annotation.RequiresApi
import androidx.core.graphics.drawable.DrawableCompat

class ProgressBarUtility {
    companion object {
        fun applyProgressBarColor(progressBar: ProgressBar, color: Int) {
            // The branches are checked in order, so a device on API 28 skips the first test (28 is
            // not below Lollipop) and takes the second, because 28 is below Q (29).
            when {
                // Before Lollipop
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> {
                    applyProgressBarColorLegacy(
                        progressBar = progressBar,
                        color = color
                    )
                }
                // Lollipop - Before BlendMode
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                    applyProgressBarColorUpdated(
                        progressBar = progressBar,
                        color = color
                    )
                }
                // BlendMode
                else -> {
                    applyProgressBarColorModern(
                        progressBar = progressBar,
                        color = color
                    )
                }
            }
        }

        private fun applyProgressBarColorLegacy(progressBar: ProgressBar, color: Int) {
            progressBar.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        private fun applyProgressBarColorUpdated(progressBar: ProgressBar, color: Int) {
            var drawable: Drawable = DrawableCompat.wrap(progressBar.indeterminateDrawable)
            drawable.setTint(color)
            // The unwrapped drawable is set back on the progress bar, so the view ends up holding
            // the drawable that the tint was applied to.
            drawable = DrawableCompat.unwrap(drawable)
            progressBar.indeterminateDrawable = drawable
        }

        /**
         * BlendMode and BlendModeColorFilter exist only from Q, and the else branch above is
         * reached only when SDK_INT is at least Q.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        private fun applyProgressBarColorModern(progressBar: ProgressBar, color: Int) {
            progressBar.indeterminateDrawable.colorFilter = BlendModeColorFilter(
                color,
                BlendMode.SRC_ATOP
            )
        }
    }
}
