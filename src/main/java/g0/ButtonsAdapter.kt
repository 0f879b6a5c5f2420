/*
 * Binds a list of answer items into tappable rows, and each item gets either an emoji-text row or
 * an image-icon row. getItemViewType picks the row kind by whether IconResolver finds an icon for
 * the item's value. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder back by that same type, so all three must agree on the 0/1
 * codes. Each holder forwards taps on its container to the ItemClickListener with the position
 * stored at bind time, unless the row is highlighted. In the CHAT format, highlighted rows also
 * get a background, padding, text colors and a different icon-to-text constraint layout.
 */
package g0

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.renlera.sdk.R
import app.renlera.sdk.survey.model.SurveyFormat
import c0.AnswerItem
import com.vanniktech.emoji.EmojiTextView
import app.colorfade.ColorAnimations
import k0.AnswerListener
import k0.ItemClickListener
import m0.IconResolver
import app.widget.PoweredByStyler

/**
 * textColor and backgroundColor are passed unchanged into every holder and are read back from the
 * holder during binding. When showAll is true, every row binds as highlighted, so no row responds
 * to taps.
 */
class ButtonsAdapter(
    private val items: ArrayList<AnswerItem>,
    private val listener: AnswerListener,
    private val viewListener: ItemClickListener,
    private val textColor: String?,
    private val backgroundColor: String?,
    private val showAll: Boolean,
    private val surveyFormat: SurveyFormat
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type code for rows whose value resolves to an icon resource. The other code is 0, for
     * rows that show the value as emoji text.
     */
    private val customViewType = 1

    /**
     * The viewType comes from getItemViewType. Type 1 gets the custom layout with an image view,
     * and any other value gets the emoji-text layout and a ButtonViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == customViewType) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_renlera_widget_buttons_custom_item, parent, false)
            CustomButtonViewHolder(itemView, viewListener, textColor, backgroundColor)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_renlera_widget_buttons_item, parent, false)
            ButtonViewHolder(itemView, viewListener, textColor, backgroundColor)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast to ButtonViewHolder holds only because onCreateViewHolder builds that holder
        // for every type other than 1.
        if (holder.itemViewType == 0) {
            val btnHolder = holder as ButtonViewHolder
            btnHolder.emojiIconView.text = items[position].value
            btnHolder.textView.text = items[position].label
            btnHolder.itemPosition = position
            // itemPosition and highlighted are written before any styling because the click
            // listener set in the holder's init reads both of them when a tap arrives.
            btnHolder.highlighted = showAll || items[position].selected
            // Styling is only ever applied, never reset, so a styled holder is kept out of the
            // recycle pool; otherwise an unhighlighted row would keep the chat background, padding
            // and constraints.
            if (btnHolder.highlighted) {
                if (surveyFormat == SurveyFormat.CHAT) {
                    btnHolder.setIsRecyclable(false)
                    btnHolder.container.setBackgroundResource(R.drawable.renlera_widget_background)
                    // The padding dimension is read in pixels and applied to all four sides of the
                    // container.
                    val paddingPx = btnHolder.rootView.resources.getDimensionPixelSize(R.dimen.renlera_widget_padding)
                    btnHolder.container.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                    // The animation runs only when a background color was supplied, but the chat
                    // background drawable is set either way.
                    btnHolder.backgroundColor?.let {
                        ColorAnimations.animateBackgroundColor(btnHolder.container, it)
                    }
                    btnHolder.textView.setTextColor(Color.parseColor(btnHolder.textColor))
                    btnHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)

                    // The constraint set is cloned from the current center layer so that only the
                    // listed constraints change. The icon's END link is removed, the text's START
                    // is tied to the icon's END, and the text's TOP is aligned to the icon's TOP,
                    // which places the text beside the icon.
                    val set = ConstraintSet()
                    set.clone(btnHolder.centerLayer)
                    set.clear(R.id.renlera_widget_buttons_icon, ConstraintSet.END)
                    // The margin is 10dp converted to pixels and truncated by toInt. For example,
                    // a density of 2.625 gives 26.25, which becomes 26 px.
                    set.connect(
                        R.id.renlera_widget_buttons_text,
                        ConstraintSet.START,
                        R.id.renlera_widget_buttons_icon,
                        ConstraintSet.END,
                        (10 * btnHolder.rootView.resources.displayMetrics.density).toInt()
                    )
                    set.connect(
                        R.id.renlera_widget_buttons_text,
                        ConstraintSet.TOP,
                        R.id.renlera_widget_buttons_icon,
                        ConstraintSet.TOP,
                        0
                    )
                    set.applyTo(btnHolder.centerLayer)
                }
            }
        } else if (holder.itemViewType == customViewType) {
            val btnHolder = holder as CustomButtonViewHolder
            // When the icon lookup returns null, the image is left as it is. In practice this
            // branch is only reached for values that getItemViewType already resolved.
            IconResolver.resolveIcon(items[position].value)?.let {
                btnHolder.iconView.setImageResource(it)
            }
            btnHolder.textView.text = items[position].label
            btnHolder.itemPosition = position
            // The value is stored on the holder so the highlighted branch below can look up an
            // alternate icon for the same item.
            btnHolder.value = items[position].value
            btnHolder.highlighted = showAll || items[position].selected
            if (btnHolder.highlighted) {
                if (surveyFormat == SurveyFormat.CHAT) {
                    btnHolder.setIsRecyclable(false)
                    btnHolder.container.setBackgroundResource(R.drawable.renlera_widget_background)
                    val paddingPx = btnHolder.rootView.resources.getDimensionPixelSize(R.dimen.renlera_widget_padding)
                    btnHolder.container.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                    btnHolder.backgroundColor?.let {
                        ColorAnimations.animateBackgroundColor(btnHolder.container, it)
                    }
                    btnHolder.textView.setTextColor(Color.parseColor(btnHolder.textColor))
                    btnHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)

                    // On a background that PoweredByStyler judges light, the icon is replaced with
                    // the resource from resolveCustomIcon for the stored value. If no such
                    // resource exists, the icon set earlier stays.
                    if (PoweredByStyler.isLightColor(btnHolder.backgroundColor ?: "")) {
                        btnHolder.value?.let { IconResolver.resolveCustomIcon(it)?.let { customIconResId ->
                            btnHolder.iconView.setImageResource(
                                customIconResId
                            )
                        } }
                    }

                    // This is the same re-anchoring as for emoji rows, but it targets the image
                    // view's id, renlera_widget_buttons_icon_custom.
                    val set = ConstraintSet()
                    set.clone(btnHolder.centerLayer)
                    set.clear(R.id.renlera_widget_buttons_icon_custom, ConstraintSet.END)
                    set.connect(
                        R.id.renlera_widget_buttons_text,
                        ConstraintSet.START,
                        R.id.renlera_widget_buttons_icon_custom,
                        ConstraintSet.END,
                        (10 * btnHolder.rootView.resources.displayMetrics.density).toInt()
                    )
                    set.connect(
                        R.id.renlera_widget_buttons_text,
                        ConstraintSet.TOP,
                        R.id.renlera_widget_buttons_icon_custom,
                        ConstraintSet.TOP,
                        0
                    )
                    set.applyTo(btnHolder.centerLayer)
                }
            }
        }
    }

    /**
     * Returns 0 when IconResolver has no icon resource for the value, and customViewType (1)
     * otherwise. onCreateViewHolder and onBindViewHolder both branch on this result.
     */
    override fun getItemViewType(position: Int): Int {
        val resId = IconResolver.resolveIcon(items[position].value)
        return if (resId == null) 0 else customViewType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the hash of the value and label joined by a space. For example, value "5" and
     * label "Great" hash the string "5 Great", so two items with equal value and label get the
     * same id.
     */
    override fun getItemId(position: Int): Long {
        val value = items[position].value + " " + items[position].label
        return value.hashCode().toLong()
    }

    /**
     * Holds the views of an emoji-text row. It also keeps the bind-time position and highlight
     * state that the click listener reads.
     */
    class ButtonViewHolder(
        view: View,
        viewListener: ItemClickListener,
        val textColor: String?,
        val backgroundColor: String?
    ): RecyclerView.ViewHolder(view) {
        val rootView = view
        val container: ConstraintLayout = view.findViewById(R.id.renlera_widget_buttons_container)
        val centerLayer: ConstraintLayout = view.findViewById(R.id.renlera_widget_buttons_center_layer)
        val textView: TextView = view.findViewById(R.id.renlera_widget_buttons_text)
        val emojiIconView: EmojiTextView = view.findViewById(R.id.renlera_widget_buttons_icon)
        /**
         * Set on every bind. This is the position passed to onItemClick, not one queried from the
         * adapter at click time.
         */
        var itemPosition: Int = 0
        var highlighted: Boolean = false

        /**
         * A single listener is installed when the holder is created and reads the current field
         * values on each tap. A highlighted row therefore ignores taps.
         */
        init {
            container.setOnClickListener {
                if (!highlighted) {
                    viewListener.onItemClick(itemPosition)
                }
            }
        }
    }

    /**
     * Same role as ButtonViewHolder for rows whose value maps to an icon. It also keeps the item's
     * value for the alternate-icon lookup.
     */
    class CustomButtonViewHolder(
        view: View,
        viewListener: ItemClickListener,
        val textColor: String?,
        val backgroundColor: String?
    ): RecyclerView.ViewHolder(view) {
        val rootView = view
        val container: ConstraintLayout = view.findViewById(R.id.renlera_widget_buttons_container)
        val centerLayer: ConstraintLayout = view.findViewById(R.id.renlera_widget_buttons_center_layer)
        val textView: TextView = view.findViewById(R.id.renlera_widget_buttons_text)
        val iconView: AppCompatImageView = view.findViewById(R.id.renlera_widget_buttons_icon_custom)
        var itemPosition: Int = 0
        var highlighted: Boolean = false
        var value: String? = null

        init {
            container.setOnClickListener {
                if (!highlighted) {
                    viewListener.onItemClick(itemPosition)
                }
            }
        }
    }
}
