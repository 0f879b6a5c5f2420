/*
 * Binds answer items into score or icon tiles, and the layout depends on the survey format and on
 * whether the value resolves to an icon. getItemViewType returns 0 for an unresolved value and 1
 * for a resolved one. onCreateViewHolder picks one of four layouts from that code and the format,
 * and onBindViewHolder casts the holder by the same code. Taps go to the ItemClickListener with
 * the bind-time position only while a tile is unselected. Outside the CARD format, selected tiles
 * are enlarged or given another icon, tinted, and kept out of recycling.
 */
package g0

import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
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
 * tintColor is handed to each holder and read back from it when tinting. When showAll is true,
 * every tile binds as selected and ignores taps.
 */
class CardAdapter(
    private val items: ArrayList<AnswerItem>,
    private val listener: AnswerListener,
    private val viewListener: ItemClickListener,
    private val tintColor: String?,
    private val showAll: Boolean,
    private val surveyFormat: SurveyFormat
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val customViewType = 1

    /**
     * The layout depends on both axes. In CARD format, type 1 uses card_custom_item and other
     * types use card_score_item. In every other format, type 1 uses custom_item and other types
     * use score_item. Each of these layouts must contain renlera_widget_score_container, because
     * both holders look it up without a null check.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(
                when (surveyFormat) {
                    SurveyFormat.CARD -> {
                        when (viewType) {
                            customViewType -> {
                                R.layout.view_renlera_widget_card_custom_item
                            }
                            else -> {
                                R.layout.view_renlera_widget_card_score_item
                            }
                        }
                    }
                    else -> {
                        when (viewType) {
                            customViewType -> {
                                R.layout.view_renlera_widget_custom_item
                            }
                            else -> {
                                R.layout.view_renlera_widget_score_item
                            }
                        }
                    }
                },
                parent,
                false)
        return if (viewType == customViewType) {
            CardCustomViewHolder(itemView, viewListener, tintColor)
        } else {
            CardScoreViewHolder(itemView, viewListener, tintColor)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val resId = IconResolver.resolveIcon(items[position].value)
        return if (resId == null) 0 else customViewType
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder.itemViewType == 0) {
            val cardHolder = holder as CardScoreViewHolder
            // The emoji view is nullable, so a layout without renlera_widget_score_icon leaves the
            // value undisplayed instead of failing.
            cardHolder.scoreIconView?.text = items[position].value
            cardHolder.itemPosition = position
            cardHolder.selected = showAll || items[position].selected
            if (cardHolder.selected) {
                // Selection styling is skipped entirely for the CARD format. There, selection only
                // blocks clicks. Elsewhere it is never reset, so the styled holder is not recycled.
                if (surveyFormat != SurveyFormat.CARD) {
                    cardHolder.setIsRecyclable(false)
                    // The selected tile switches its emoji to the answered text size.
                    cardHolder.scoreIconView?.setEmojiSizeRes(R.dimen.renlera_widget_score_answered_text_size, true)
                    // The container's background must be a LayerDrawable with at least two layers.
                    // Layer index 1 is the one recolored, and any other background fails the cast.
                    cardHolder.tintColor?.let {
                        ColorAnimations.animateDrawableColor(
                            cardHolder.container.context,
                            (cardHolder.container.background as LayerDrawable).getDrawable(1),
                            it
                        )
                    }
                }
            }
        } else if (holder.itemViewType == customViewType) {
            val cardHolder = holder as CardCustomViewHolder
            cardHolder.value = items[position].value
            IconResolver.resolveIcon(items[position].value)?.let {
                cardHolder.iconView?.setImageResource(it)
            }
            cardHolder.itemPosition = position
            cardHolder.selected = showAll || items[position].selected
            if (cardHolder.selected) {
                if (surveyFormat != SurveyFormat.CARD) {
                    cardHolder.setIsRecyclable(false)
                    // On a tint that PoweredByStyler judges light, the icon is swapped for the
                    // resolveCustomIcon resource, if one exists for the stored value.
                    if (PoweredByStyler.isLightColor(cardHolder.tintColor ?: "")) {
                        IconResolver.resolveCustomIcon(cardHolder.value)?.let {
                            cardHolder.iconView?.setImageResource(it)
                        }
                    }
                    cardHolder.tintColor?.let {
                        ColorAnimations.animateDrawableColor(
                            cardHolder.container.context,
                            (cardHolder.container.background as LayerDrawable).getDrawable(1),
                            it
                        )
                    }
                }
            }
        }
    }

    /**
     * One tile per answer item, in list order.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The id hashes only the value, so items that differ only in label share an id.
        return items[position].value.hashCode().toLong()
    }

    /**
     * Holds a score tile's container and optional emoji view. It also keeps the position and
     * selection state that the tap listener reads.
     */
    class CardScoreViewHolder(
        view: View,
        viewListener: ItemClickListener,
        val tintColor: String?
    ) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.renlera_widget_score_container)
        val scoreIconView: EmojiTextView? = view.findViewById(R.id.renlera_widget_score_icon)
        var itemPosition: Int = 0
        var selected: Boolean = false

        /**
         * The listener reads selected and itemPosition at tap time, so both must be set by
         * onBindViewHolder before the tile is shown.
         */
        init {
            container.setOnClickListener {
                if (!selected) {
                    viewListener.onItemClick(itemPosition)
                }
            }
        }
    }

    /**
     * Holds an icon tile. It keeps the item's value so a selected tile can look up its alternate
     * icon.
     */
    class CardCustomViewHolder(
        view: View,
        viewListener: ItemClickListener,
        val tintColor: String?
    ) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.renlera_widget_score_container)
        val iconView: AppCompatImageView? = view.findViewById(R.id.renlera_widget_icon_custom)
        var itemPosition: Int = 0
        var selected: Boolean = false
        /**
         * Overwritten on every bind with the current item's value before the value is used.
         */
        var value: String = ""

        init {
            container.setOnClickListener {
                if (!selected) {
                    viewListener.onItemClick(itemPosition)
                }
            }
        }
    }
}
