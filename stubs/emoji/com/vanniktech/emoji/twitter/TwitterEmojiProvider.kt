// Stand-in: the Twitter emoji set is not served, so this provider hands on to the served Google set.
package com.vanniktech.emoji.twitter

import com.vanniktech.emoji.EmojiProvider
import com.vanniktech.emoji.google.GoogleEmojiProvider

/**
 * Draws Google emoji images, unlike the library's provider, which draws Twitter ones.
 */
class TwitterEmojiProvider : EmojiProvider by GoogleEmojiProvider()
