package com.veldalio.radio.app.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Set of Material typography styles to start with
val bigPlayerTypography = Typography(
    h1 = TextStyle(
        color = TextColor,
        fontSize = 44.sp,
        fontFamily = FontFamily.SansSerif,
    ),
    h2 = TextStyle(
        color = TextColor,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
    ),
    h3 = TextStyle(
        color = TextColor,
        fontSize = 18.sp,
        fontFamily = FontFamily.SansSerif,
        textAlign = TextAlign.Center
    ),
    subtitle1 = TextStyle(
        color = TextColor,
        fontSize = 15.sp,
        fontFamily = FontFamily.SansSerif,
    ),
    body1 = TextStyle(
        color = TextColor,
        fontSize = 32.sp,
        fontFamily = FontFamily.SansSerif,
    )
)
