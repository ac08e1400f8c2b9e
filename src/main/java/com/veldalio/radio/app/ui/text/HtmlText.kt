/*
 * Renders an HTML string as clickable Compose text. The string is converted into annotated text by
 * HtmlConverter once per combination of html, linkColor, fontSize and weight. A tap looks up a
 * "URL" annotation at the tapped character offset and opens it with an ACTION_VIEW intent.
 */
package com.veldalio.radio.app.ui.text

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.veldalio.radio.app.ui.theme.purple
import com.veldalio.radio.app.utils.html.HtmlConverter

@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    html: String,
    linkColor: Color = purple,
    color: Color = Color.Black,
    fontSize: TextUnit = 14.sp,
    weight: FontWeight = FontWeight.Normal,
    maxLines: Int = Int.MAX_VALUE
) {
    // The context is read here during composition because the onClick lambda runs outside
    // composition and cannot read LocalContext itself.
    val context = LocalContext.current
    // The converted text is cached per html string, linkColor, fontSize and weight, and is
    // rebuilt when any of them changes.
    val newText = remember(html, linkColor, fontSize, weight) { HtmlConverter.htmlToText(html, linkColor, fontSize, weight) }

    // The color is applied through style rather than the converted text, so it need not be a
    // remember key. A tap with no "URL" annotation at that offset does nothing.
    ClickableText(
        text = newText,
        modifier = modifier,
        style = TextStyle(color = color, fontSize = fontSize, fontWeight = weight),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        onClick = {
            newText.getStringAnnotations("URL", it, it)
                .firstOrNull()
                ?.let { entry ->
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(entry.item))
                    // If no app can handle the URI, the exception is caught and the tap has no
                    // effect.
                    try {
                        context.startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
        })
}
