/*
 * Builds the splash screen in Jetpack Compose: a full-bleed background image, with a transparent
 * Scaffold layered over it. The Scaffold holds a scrolling column (a square splash image, a bold
 * header and three check-marked bullet lines) and a bottom bar that offers login or registration.
 * The screen keeps no state of its own beyond scroll position. Both navigation actions are lambdas
 * passed in by the caller and forwarded unchanged to the bar's buttons. Image URLs are nullable
 * and go straight to Coil requests.
 */
package com.veldalio.radio.app.ui.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.BottomAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

@Composable
fun SplashButtonBar(modifier: Modifier = Modifier, themeColor: Color, onNavigateLogin: () -> Unit, onNavigateRegister: () -> Unit) {
   // The transparent container lets the background image from SplashScreen show behind the buttons
   // instead of a solid bar.
   BottomAppBar(
       containerColor = Color.Transparent,
   ) {
      Row(
         modifier = Modifier.fillMaxWidth(),
         horizontalArrangement = Arrangement.Center,
         verticalAlignment = Alignment.CenterVertically
      ){
         // The login button is filled with the caller's theme color and draws white content. It
         // takes its "LOGG INN" label and person icon from LeadingIconButton's defaults.
         LeadingIconButton(colors = ButtonDefaults.buttonColors(backgroundColor = themeColor, contentColor = Color.White), onClick = onNavigateLogin)
         Spacer(modifier = Modifier.width(10.dp))
         Text("eller")
         Spacer(modifier = Modifier.width(10.dp))
         // Registration is a plain text button with black content, so it reads as the secondary
         // choice beside the filled login button.
         TextButton(
            onClick = onNavigateRegister,
            colors = ButtonDefaults.textButtonColors(
               contentColor = Color.Black,
            ),
         ) {
            Text("REGISTRER DEG")
         }
      }
   }
}






/**
 * The two URLs load independently. The background fills the whole screen, while the splash image
 * sits at the top of the scrolling content.
 */
@Composable
fun SplashScreen(themeColor: Color, splashImageUrl: String?, backgroundImageUrl: String?, onNavigateLogin: () -> Unit, onNavigateRegister: () -> Unit) {
   val scrollState = rememberScrollState()

   Box(
      modifier = Modifier
         .fillMaxSize()
         .background(Color.White),
      contentAlignment = Alignment.TopStart
   ) {
      // This is declared first inside the Box, so it draws beneath the Scaffold. Crop scaling
      // fills the screen at the cost of trimming the image's edges.
      AsyncImage(
         model = ImageRequest.Builder(LocalContext.current).data(backgroundImageUrl).build(),
         modifier = Modifier.fillMaxSize(),
         contentScale = ContentScale.Crop,
         contentDescription = null
      )

      // The Scaffold's background must stay transparent. Otherwise it would paint over the
      // background image placed beneath it in the Box.
      Scaffold(
         backgroundColor = Color.Transparent,
         modifier = Modifier.fillMaxSize(),
         bottomBar = {
            SplashButtonBar(
               themeColor = themeColor,
               onNavigateLogin = onNavigateLogin,
               onNavigateRegister = onNavigateRegister
            )
         },
      ) { padding ->
         Column(
            modifier = Modifier
               .fillMaxSize()
               .padding(padding)
               .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            // aspectRatio(1f) makes the height equal the full width. For example, a 360 dp wide
            // screen reserves a 360 dp square, so the text below does not jump when the image
            // arrives. While the image loads, a theme-colored spinner fills that slot, and a 300
            // ms crossfade blends in the loaded image.
            SubcomposeAsyncImage(
               model = ImageRequest.Builder(LocalContext.current)
                  .data(splashImageUrl)
                  .crossfade(300)
                  .build(),
               modifier = Modifier
                  .fillMaxWidth()
                  .aspectRatio(1f),
               contentDescription = "splash-bildet",
               loading = {
                  CircularProgressIndicator(color = themeColor)
               }
            )
            Spacer(modifier = Modifier.height(10.dp))
            Column(
               modifier = Modifier
                  .fillMaxWidth()
                  .background(Color.Transparent)
                  .padding(horizontal = 5.dp),
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.Start
            ){
               // header text
               SplashHeaderText()

               // bullet points
               SplashBulletPoint("Gratis og ubegrenset tilgang til Norges mest populære radiokanaler og podkaster")
               // Each bullet is a separate SplashBulletPoint, so adding a line here needs no other
               // layout change.
               SplashBulletPoint("Følg podkaster, last ned offline og lytt videre andre steder du er logget inn.")
               SplashBulletPoint("Velg varsler og annonsepreferanser. Gjør lytteopplevelsen relevant og personlig")
            }
         }
      }
   }
}


@Composable
fun SplashBulletPoint(text: String){
   // Vertical centering keeps the icon level with single-line text.
   Row(
      modifier = Modifier
         .fillMaxWidth()
         .background(color =  Color.Transparent)
         .padding(5.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
   ){
      Icon(
         imageVector = Icons.Outlined.CheckCircle,
         tint = Color(android.graphics.Color.parseColor("#A4A4A4")),
         contentDescription = null
      )

      Spacer(modifier = Modifier.width(5.dp))

      // fillMaxWidth lets long bullet text wrap within the row's width.
      Text(
         text = text,
         modifier = Modifier
            .fillMaxWidth(),
         fontSize = 15.sp,
      )
   }
}

/**
 * The horizontal padding of 5 dp adds to the 5 dp padding of the enclosing column, giving 10 dp
 * from the screen edge.
 */
@Composable
fun SplashHeaderText(){
   Text(
      text = "Vi har laget en helt ny og moderne lytteapp til deg!",
      modifier = Modifier
         .fillMaxWidth()
         .padding(start = 5.dp, top = 10.dp, end = 5.dp, bottom = 10.dp),
      fontSize = 25.sp,
      fontWeight = FontWeight.Bold
   )
}


@Composable
fun LeadingIconButton(
    text: String = "LOGG INN",
    leadingIcon: ImageVector = Icons.Outlined.Person,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    onClick: () -> Unit
) {
    Button(onClick = onClick, colors = colors) {
        Icon(
            leadingIcon,
            contentDescription = null,
        )

        // The gap between icon and label equals the button's own end content padding, calculated
        // for left-to-right layout. This makes the inner spacing match the padding at the button's
        // edge.
        Spacer(Modifier.width(ButtonDefaults.ContentPadding.calculateEndPadding(LayoutDirection.Ltr)))
        Text(text)
    }
}

/**
 * Renders the button with its default label and icon and a click action that does nothing.
 */
@Preview
@Composable
fun PreviewLeadingIconButton() {
    LeadingIconButton(onClick = { })
}
