package app.renlera.display

/**
 * A [Display] that hands its calls on to the [Display] set last.
 */
interface DisplayController : Display {
    /**
     * Called on each resume. The newest display replaces the one before.
     */
    fun setDisplay(display: Display)

    fun clearDisplay()
}
