/*
 * Called with the adapter position of a tapped answer row.
 */
package k0

fun interface ItemClickListener {
    fun onItemClick(position: Int)
}
