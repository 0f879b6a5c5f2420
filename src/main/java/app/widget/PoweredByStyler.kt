/*
 * Styles the "powered by" badge of a survey widget and wires up its click behaviour. When the
 * badge is disabled it is hidden. Otherwise applyStyle picks tint and background from the widget's
 * current colour, using isLightColor and normalizeHex to turn a hex string into a luminance
 * decision. A click calls openPoweredByLink, which fires an ACTION_VIEW intent for a URL formatted
 * from the channel and survey IDs.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.renlera.sdk.R

internal object PoweredByStyler {

    /**
     * The white value is applied as a tint in applyStyle and is also the fallback colour in
     * isLightColor. The dark value is only ever compared against and is never applied.
     */
    private const val lightColorContentHex = "#FFFFFF"
    private const val darkColorContentHex = "#303140"

    fun applyStyle(
        disablePoweredByRenlera: Boolean,
        channelId: String,
        surveyId: String,
        context: Context,
        currentColorHex: String?,
        poweredByRenlera: View
    ) {
        // Returns early, so no tint, visibility change or click listener is set.
        if (disablePoweredByRenlera) {
            poweredByRenlera.visibility = View.GONE
            return
        }

        // A null colour skips tinting and keeps the view's existing colours, but the badge is
        // still shown and clickable.
        currentColorHex?.let { hex ->
            if (isLightColor(hex)) {
                val tintColor = Color.parseColor(lightColorContentHex)
                val tintColorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        tintColor, BlendModeCompat.SRC_ATOP
                    )
                poweredByRenlera.findViewById<ImageView>(R.id.renleraPoweredByLogo)
                    .colorFilter = tintColorFilter
                poweredByRenlera.findViewById<TextView>(R.id.renleraPoweredByText)
                    .setTextColor(tintColor)
                poweredByRenlera.background.colorFilter = tintColorFilter
            } else {
                // This branch replaces the background with a drawable resource and leaves it
                // untinted, whereas the branch above tints the existing background.
                poweredByRenlera.setBackgroundResource(R.drawable.renlera_widget_powered_by_clear_background)

                val textColor =
                    ContextCompat.getColor(context, R.color.renlera_powered_by_clear_content)
                val textColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    textColor, BlendModeCompat.SRC_ATOP
                )
                poweredByRenlera.findViewById<ImageView>(R.id.renleraPoweredByLogo)
                    .colorFilter = textColorFilter
                poweredByRenlera.findViewById<TextView>(R.id.renleraPoweredByText)
                    .setTextColor(textColor)
            }
        }

        poweredByRenlera.visibility = View.VISIBLE

        // The badge is clickable but not focusable, so a tap opens the link without the view
        // taking focus.
        poweredByRenlera.isClickable = true
        poweredByRenlera.isFocusable = false
        poweredByRenlera.isFocusableInTouchMode = false
        poweredByRenlera.setOnClickListener { _ ->
            openPoweredByLink(context, channelId, surveyId)
        }
    }

    private fun openPoweredByLink(context: Context, channelId: String, surveyId: String) {
        // The string resource is formatted with channelId and surveyId as its two arguments.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.renlera_powered_by_url, channelId, surveyId)),
            )
        )
    }

    fun isLightColor(colorHex: String): Boolean {
        var colorString = normalizeHex(colorHex)
        // Expand shorthand hex, e.g. "abc" -> "aabbcc"
        if (colorString.length == 3) {
            colorString = colorString.map { char -> "$char$char" }
                .joinToString("")
        }
        // Any length other than 3 or 6 after expansion falls back to white, which scores 255 and
        // counts as light.
        if (colorString.length != 6) {
            colorString = normalizeHex(lightColorContentHex)
        }

        // If a 6-character string contains non-hex characters, toInt(16) throws
        // NumberFormatException.
        val red = colorString.substring(0, 2)
            .toInt(16)
        val green = colorString.substring(2, 4)
            .toInt(16)
        val blue = colorString.substring(4, 6)
            .toInt(16)

        // Weighted sum in the range 0..255. For example, #303140 gives 0.299*48 + 0.587*49 +
        // 0.114*64 = 50.411, which is not above 186, so the colour is not light.
        val perceivedLuminosity =
            0.299 * red + 0.587 * green + 0.114 * blue

        val contentColor =
            if (perceivedLuminosity > 186.0) darkColorContentHex else lightColorContentHex

        // True means the colour is light, and applyStyle then tints the content white.
        return contentColor == darkColorContentHex
    }

    fun normalizeHex(color: String): String {
        var hexColor = color
        val hashIndex = hexColor.indexOf("#")
        // Strips a # only when it is the first character, so "ab#cde" is returned unchanged.
        if (hashIndex == 0) {
            hexColor = hexColor.substring(1)
        }
        return hexColor
    }
}
