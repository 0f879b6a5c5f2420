/*
 * Checks the answer adapters and the powered-by badge on their own, inside a Robolectric activity
 * with no SDK init or server. bind makes and binds a holder for one position the way a
 * RecyclerView would, so the holder's class follows the adapter's view type. items gives an emoji
 * answer at position 0 and an icon answer at position 1, either both selected or neither. The
 * click lambda handed to each adapter adds the clicked position to clicks.
 */
package app.renlera.sdk

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.renlera.sdk.survey.model.SurveyFormat
import app.widget.PoweredByStyler
import c0.AnswerItem
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.twitter.TwitterEmojiProvider
import g0.ButtonsAdapter
import g0.CardAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private lateinit var activity: Activity
    private val clicks = mutableListOf<Int>()

    @Before
    fun setUp() {
        // The adapters' emoji views need a provider installed before they are made.
        EmojiManager.install(TwitterEmojiProvider())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun items(selected: Boolean) = arrayListOf(AnswerItem("😀", "A lot", selected), AnswerItem("like", "Yes", selected))

    private fun buttons(format: SurveyFormat, selected: Boolean) =
        ButtonsAdapter(items(selected), {}, { clicks.add(it) }, "#303140", "#FFD54F", false, format)

    private fun cards(format: SurveyFormat, selected: Boolean) =
        CardAdapter(items(selected), {}, { clicks.add(it) }, "#FFD54F", false, format)

    /**
     * The parent is a new FrameLayout each time, and the view type comes from the adapter for that
     * position.
     */
    private fun <T : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<T>, position: Int): T =
        adapter.createViewHolder(FrameLayout(activity), adapter.getItemViewType(position))
            .also { adapter.bindViewHolder(it, position) }

    @Test
    fun plainAndIconAnswersHaveTheirOwnViewType() {
        // The emoji answer gets the plain holder and the icon answer the custom one, in both
        // adapters, with cards checked under CHAT and CARD.
        assertTrue(bind(buttons(SurveyFormat.CHAT, false), 0) is ButtonsAdapter.ButtonViewHolder)
        assertTrue(bind(buttons(SurveyFormat.CHAT, false), 1) is ButtonsAdapter.CustomButtonViewHolder)
        assertTrue(bind(cards(SurveyFormat.CHAT, false), 0) is CardAdapter.CardScoreViewHolder)
        assertTrue(bind(cards(SurveyFormat.CARD, false), 1) is CardAdapter.CardCustomViewHolder)
    }

    @Test
    fun aSelectedAnswerIsHighlightedAndTakesNoMoreClicks() {
        (bind(buttons(SurveyFormat.CHAT, false), 0) as ButtonsAdapter.ButtonViewHolder).container.performClick()
        val selected = bind(buttons(SurveyFormat.CHAT, true), 0) as ButtonsAdapter.ButtonViewHolder
        assertTrue(selected.highlighted)
        selected.container.performClick()
        val card = bind(cards(SurveyFormat.CHAT, true), 1) as CardAdapter.CardCustomViewHolder
        card.container.performClick()
        assertEquals(listOf(0), clicks)
        // The selected "like" card shows the light like drawable.
        assertEquals(R.drawable.renlera_icon_like_light, shadowOf(card.iconView!!.drawable).createdFromResId)
    }

    @Test
    fun chatRestylesASelectedAnswerAndCardLeavesIt() {
        // 19 sp in pixels for this display: CHAT sets a selected button's text to it, while CARD
        // leaves the size as laid out.
        val sp19 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19f, activity.resources.displayMetrics)
        val chat = bind(buttons(SurveyFormat.CHAT, true), 0) as ButtonsAdapter.ButtonViewHolder
        val card = bind(buttons(SurveyFormat.CARD, true), 0) as ButtonsAdapter.ButtonViewHolder
        assertEquals(sp19, chat.textView.textSize, 0.01f)
        assertNotEquals(sp19, card.textView.textSize, 0.01f)
        // The same holds for the score emoji: CHAT takes the answered size from resources, and
        // CARD does not.
        val answered = activity.resources.getDimensionPixelSize(R.dimen.renlera_widget_score_answered_text_size).toFloat()
        val chatScore = bind(cards(SurveyFormat.CHAT, true), 0) as CardAdapter.CardScoreViewHolder
        val cardScore = bind(cards(SurveyFormat.CARD, true), 0) as CardAdapter.CardScoreViewHolder
        assertEquals(answered, chatScore.scoreIconView!!.emojiSize, 0.01f)
        assertNotEquals(answered, cardScore.scoreIconView!!.emojiSize, 0.01f)
    }

    @Test
    fun isLightColorReadsShorthandAndMalformedHexAndSplitsAt186() {
        // "#fff" is read as shorthand, and the malformed "#12345" counts as light. For greys, BB
        // is 187 and BA is 186, so 186 falls on the dark side, with or without the "#".
        assertTrue(PoweredByStyler.isLightColor("#fff"))
        assertFalse(PoweredByStyler.isLightColor("#000"))
        assertTrue(PoweredByStyler.isLightColor("#12345"))
        assertTrue(PoweredByStyler.isLightColor("BBBBBB"))
        assertFalse(PoweredByStyler.isLightColor("#BABABA"))
        // Only a leading "#" is removed; one inside the string is kept.
        assertEquals("abc", PoweredByStyler.normalizeHex("#abc"))
        assertEquals("a#bc", PoweredByStyler.normalizeHex("a#bc"))
    }

    @Test
    fun applyStyleHidesTintsAndLinksTheBadge() {
        // Each call inflates a fresh widget layout and styles its badge for channel "ch" and
        // survey "nps".
        fun styled(disabled: Boolean, colorHex: String) =
            LayoutInflater.from(activity).inflate(R.layout.view_renlera_widget, null)
                .findViewById<View>(R.id.renlera_powered_by)
                .also { PoweredByStyler.applyStyle(disabled, "ch", "nps", activity, colorHex, it) }
        val text = { badge: View -> badge.findViewById<TextView>(R.id.renleraPoweredByText).currentTextColor }
        val hidden = styled(true, "#FFFFFF")
        // A disabled badge is gone and takes no clicks.
        assertEquals(View.GONE, hidden.visibility)
        assertFalse(hidden.hasOnClickListeners())
        // On white the badge text is white; on the dark "#303140" it takes the clear content
        // colour.
        assertEquals(Color.WHITE, text(styled(false, "#FFFFFF")))
        val dark = styled(false, "#303140")
        assertEquals(activity.getColor(R.color.renlera_powered_by_clear_content), text(dark))
        dark.performClick()
        // A click opens the site with the channel and survey as query parameters.
        assertEquals("https://renlera.app/?channel=ch&survey=nps", shadowOf(activity).nextStartedActivity.dataString)
    }
}
