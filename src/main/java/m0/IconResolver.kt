package m0

import app.renlera.sdk.R

/**
 * The drawables of the icon names that icon answers use; null for any other value.
 */
object IconResolver {
    /**
     * Any other name gives null, so callers must handle a missing icon.
     */
    fun resolveIcon(value: String): Int? = when (value) {
        "like" -> R.drawable.renlera_icon_like
        "dislike" -> R.drawable.renlera_icon_dislike
        else -> null
    }

    /** The icon's variant for a light background. */
    fun resolveCustomIcon(value: String): Int? = when (value) {
        "like" -> R.drawable.renlera_icon_like_light
        "dislike" -> R.drawable.renlera_icon_dislike_light
        else -> null
    }
}
