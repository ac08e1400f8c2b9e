/*
 * Turns an HTML snippet into a Compose AnnotatedString whose links are styled and tagged.
 * HtmlCompat produces a Spanned; its plain text is copied into a builder, then each URLSpan range
 * receives an underlined link style plus a "URL" string annotation at the same offsets.
 */
package com.veldalio.radio.app.utils.html

import android.text.Spanned
import android.text.style.URLSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.core.text.HtmlCompat

abstract class HtmlConverter {
    companion object {
        fun htmlToText(
            html: String,
            linkColor: Color,
            fontSize: TextUnit,
            fontWeight: FontWeight,
        ): AnnotatedString {
            val spanned: Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
            val builder = AnnotatedString.Builder()
            // The builder starts empty and receives exactly spanned.toString(), so Spanned span
            // offsets map one-to-one onto builder indices.
            builder.append(spanned.toString())

            spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
                val start = spanned.getSpanStart(span)
                val end = spanned.getSpanEnd(span)
                val url = span.url

                // Only link ranges get the given colour, size and weight; other text keeps the
                // caller's defaults.
                builder.addStyle(
                    style = SpanStyle(
                        color = linkColor,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        textDecoration = TextDecoration.Underline
                    ),
                    start = start,
                    end = end
                )
                // Callers can fetch "URL" annotations at a tapped offset to recover the link
                // target.
                builder.addStringAnnotation(
                    tag = "URL",
                    annotation = url,
                    start = start,
                    end = end
                )
            }
            return builder.toAnnotatedString()
        }
    }
}
