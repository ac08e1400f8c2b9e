/*
 * Shows a description that is cut to two lines with a blue "Vis mer" link when it overflows, and
 * shown in full with a "Vis mindre" link after a tap. The text is laid out first, onTextLayout
 * stores the layout, and that new layout starts an effect that rebuilds the displayed string,
 * which triggers another layout. Tapping flips the expanded flag, which changes maxLines and so
 * the layout and the string again. One overload takes a String; the other takes an AnnotatedString
 * and can turn the behaviour off.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import timber.log.Timber

/**
 * Start and end padding always use left-to-right layout, and the bottom padding is always zero.
 */
@Composable
fun ExpandableText(
    text: String,
    values: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
) {
    // Starts collapsed. Unlike finalTextState, it is not keyed on text, so a new text keeps the
    // current expanded state.
    val expandDescriptionState = remember { mutableStateOf(false) }
    // Holds the latest layout, and its changes are what restart the effect below.
    val textLayoutResultState = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Stays false until the text has once overflowed two lines, so short text never reacts to
    // taps.
    val isClickableState = remember { mutableStateOf(false) }
    // Set from text on first composition and whenever text changes; the layout effect below then
    // rebuilds it.
    val finalTextState = remember(text) {
        mutableStateOf(AnnotatedString(text))
    }
    val textLayoutResult = textLayoutResultState.value


    // Reruns on every new layout, so each rewrite of finalTextState leads to one more pass over
    // the new layout.
    LaunchedEffect(key1 = textLayoutResult) {
        Timber.i("Cjdwijwdiajwdjwid: ${expandDescriptionState.value} && ${textLayoutResult?.hasVisualOverflow}")
        if(textLayoutResult == null) return@LaunchedEffect
        // In the expanded state maxLines is unlimited, so the full text is shown with the collapse
        // link after it.
        if(expandDescriptionState.value){
           finalTextState.value = buildAnnotatedString {
               append("$text ... ")
               withStyle(SpanStyle(color = Color.Blue)) {
                   append("Vis mindre")
               }
           }
        }else if(!expandDescriptionState.value && textLayoutResult.hasVisualOverflow){
            // Gives the end offset of the second line. For example, if the end is 80 and the
            // suffix "... Vis mer" has 11 characters, 69 characters are kept, trailing spaces and
            // dots are removed, and then " " plus the suffix is added. That gives about 81
            // characters, close to the two lines that fit.
            val lineEndIndex = textLayoutResult.getLineEnd(1, visibleEnd = false)
            val annotatedString = buildAnnotatedString {
                append("... ")
                withStyle(SpanStyle(color = Color.Blue)) {
                    append("Vis mer")
                }
            }
            // Shorten the first two lines so the "Vis mer" link fits at the end
            val expandableText = "${text.substring(startIndex = 0, endIndex = lineEndIndex).dropLast(annotatedString.length)
                 .dropLastWhile { it == ' ' || it == '.' }}"
            // The link is inside the same Text, so a tap anywhere on the text toggles it, not just
            // a tap on the link.
            finalTextState.value = buildAnnotatedString {
                append(expandableText)
                append(" ")
                append(annotatedString)
            }
            // Never set back to false, so once the text has been truncated it stays tappable in
            // both states.
            isClickableState.value = true
        }
    }


    Text(
        text = finalTextState.value,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = values.calculateStartPadding(LayoutDirection.Ltr),
                top = values.calculateTopPadding(),
                end = values.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 0.dp,
            )
            .clickable(enabled = isClickableState.value) {
                // Changing this alters maxLines on the next composition, which leads to a new
                // layout and a rebuilt string.
                expandDescriptionState.value = !expandDescriptionState.value
            }
            .animateContentSize(),
        fontSize = 16.sp,
        maxLines = if (expandDescriptionState.value) Int.MAX_VALUE else 2,
        onTextLayout = { textLayoutResultState.value = it },
    )
}


/**
 * Works like the String overload but keeps the spans of the input when expanded. With isExpandable
 * false, the text is shown in full and is never rewritten.
 */
@Composable
fun ExpandableText(
    text: AnnotatedString,
    isExpandable: Boolean = true,
    values: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
) {
    val expandDescriptionState = remember { mutableStateOf(false) }
    val textLayoutResultState = remember { mutableStateOf<TextLayoutResult?>(null) }
    val isClickableState = remember { mutableStateOf(false) }
    // Reset to the given text whenever text changes.
    val finalTextState = remember(text) {
        mutableStateOf(text)
    }
    val textLayoutResult = textLayoutResultState.value

    LaunchedEffect(key1 = textLayoutResult) {
        Timber.i("Cjdwijwdiajwdjwid: ${expandDescriptionState.value} && ${textLayoutResult?.hasVisualOverflow}")
        if(textLayoutResult == null) return@LaunchedEffect
        // Returns before isClickableState is set, so the text never becomes clickable.
        if(!isExpandable) return@LaunchedEffect
        if(expandDescriptionState.value){
           finalTextState.value = buildAnnotatedString {
               // Appending the AnnotatedString keeps its styles in front of the blue link.
               append(text)
               append(" ")
               withStyle(SpanStyle(color = Color.Blue)) {
                   append("Vis mindre")
               }
           }
        }else if(!expandDescriptionState.value && textLayoutResult.hasVisualOverflow){
            // The truncated part goes through toString, so its spans are dropped and only the link
            // keeps a style.
            val lineEndIndex = textLayoutResult.getLineEnd(1, visibleEnd = false)
            val annotatedString = buildAnnotatedString {
                append("... ")
                withStyle(SpanStyle(color = Color.Blue)) {
                    append("Vis mer")
                }
            }
            // Shorten the first two lines so the "Vis mer" link fits at the end
            val expandableText = "${text.subSequence(0, lineEndIndex).toString().dropLast(annotatedString.length)
                 .dropLastWhile { it == ' ' || it == '.' }}"
            finalTextState.value = buildAnnotatedString {
                append(expandableText)
                append(" ")
                append(annotatedString)
            }
            isClickableState.value = true
        }
    }


    // Same layout as the String overload. maxLines is also unlimited when expansion is turned off.
    Text(
        text = finalTextState.value,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = values.calculateStartPadding(LayoutDirection.Ltr),
                top = values.calculateTopPadding(),
                end = values.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 0.dp,
            )
            .clickable(enabled = isClickableState.value) {
                expandDescriptionState.value = !expandDescriptionState.value
            }
            .animateContentSize(),
        fontSize = 16.sp,
        maxLines = if (expandDescriptionState.value || !isExpandable) Int.MAX_VALUE else 2,
        onTextLayout = { textLayoutResultState.value = it },
    )
}
