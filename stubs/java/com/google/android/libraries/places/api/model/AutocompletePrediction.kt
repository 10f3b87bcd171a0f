// Stand-in for Google Places (com.google.android.libraries.places), not served here: one suggestion
// for the typed text. The primary text is the place name up to its first comma.
package com.google.android.libraries.places.api.model

import android.text.Spannable
import android.text.SpannableString
import android.text.style.CharacterStyle

class AutocompletePrediction internal constructor(val placeId: String, private val fullText: String) {

    fun getPrimaryText(style: CharacterStyle?): SpannableString = styled(fullText.substringBefore(','), style)

    fun getFullText(style: CharacterStyle?): SpannableString = styled(fullText, style)

    private fun styled(text: String, style: CharacterStyle?) = SpannableString(text).apply {
        if (style != null) setSpan(CharacterStyle.wrap(style), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
