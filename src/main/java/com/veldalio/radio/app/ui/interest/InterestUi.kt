/*
 * Shows interest categories as bold headings above wrapping, tappable chips, and keeps the chosen
 * interests in sync with ConfirmUserStepsViewModel. InterestView reads the saved interest ids from
 * viewModel.interest and builds a map from each interest id to a selected flag. It passes that map
 * to updateStartPending and draws the list only once the saved ids are non-null. Each InterestRow
 * seeds one state per chip from the map, and a tap flips that state and reports it through
 * updateInterest. An optional MainAppViewModel flag scrolls the list back to its first item and is
 * then cleared.
 */
package com.veldalio.radio.app.ui.interest

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.core.network.model.AdCategoryInterestResponse
import com.veldalio.radio.core.network.model.AdInterest

/**
 * One category holding a single interest with id 0, used as sample data by InterestRowPreview.
 */
val mockList = listOf(AdCategoryInterestResponse(
    categoryId=0,
    categoryName="Sport",
    items=listOf(
        AdInterest(name="fotball", id=0),
    )
))

/**
 * Haandterer viewer for interests siden.
 * @param mainColor hovedfargen som brukes til aa styre farger paa UI
 * @param interestCategoriesList kategorier med interesser som vises
 * @param viewModel viewmodel for confirmusersteps views
 * @param padding padding gitt ifra parent.
 * @param paddingBottom bottom padding of composable
 */
@Composable
fun InterestView(
    mainColor: Color,
    interestCategoriesList: List<AdCategoryInterestResponse>?,
    viewModel: ConfirmUserStepsViewModel,
    padding: PaddingValues,
    paddingBottom: Dp = 40.dp,
    mainAppViewModel: MainAppViewModel? = null
){

    // Remembered so the scroll position survives recomposition and the scroll-to-top effect below
    // can move the same list.
    val lazyListState = rememberLazyListState()
    // Scroll to top when requested
    if (mainAppViewModel != null) {
        val doScroll = mainAppViewModel.scrollToTop.observeAsState()
        // Keyed on the observed value, so the effect restarts whenever the flag changes. Resetting
        // it to false after scrolling lets the next true trigger a fresh scroll.
        LaunchedEffect(doScroll.value){
            if(doScroll.value == true){
                lazyListState.animateScrollToItem(0, 0)
                mainAppViewModel.setScrollTop(false)
            }
        }
    }

    val interestState = viewModel.interest.observeAsState()
    // Not remembered, so the map is rebuilt on every recomposition. When an id appears in several
    // categories, the containsKey check keeps the value from its first occurrence.
    val activitiesList = mutableMapOf<Int, Boolean>()

    if(interestState.value!=null){
        interestCategoriesList?.forEach { cate ->
            cate.items?.forEach { inter ->
                if(!activitiesList.containsKey(inter.id)){
                    // The id is turned into text before the membership check. For example, if the
                    // saved value contains "3", interests 3 and 5 give {3=true, 5=false}.
                    activitiesList[inter.id] = interestState.value!!.contains(inter.id.toString())
                }
            }
        }
    }else{
        // Until the saved ids arrive, every listed interest starts unselected.
        interestCategoriesList?.forEach { cate ->
            cate.items?.forEach { inter ->
                if(!activitiesList.containsKey(inter.id)){
                    activitiesList[inter.id] = false
                }
            }
        }
    }
    // Runs during composition, so the view model gets a freshly built map on each recomposition,
    // including the all-false map while nothing is drawn.
    viewModel.updateStartPending(activitiesList)

    // While the saved interests are still null, nothing is drawn at all.
    if(interestState.value!=null) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White
        ) {
            LazyColumn(modifier = Modifier.padding(padding), state = lazyListState) {
                item {
                    InterestContentDescription()
                }
                // With a null category list, the column holds only the description and no bottom
                // spacer.
                if(interestCategoriesList != null){
                    items(interestCategoriesList) { item ->
                        InterestRow(
                            categoriesChips = item,
                            mainColor = mainColor,
                            viewModel = viewModel,
                            userInterest = activitiesList
                        )
                    }
                    // Adds paddingBottom of blank space after the last category.
                    item {
                        Spacer(modifier = Modifier.height(paddingBottom))
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun InterestRow(
    categoriesChips: AdCategoryInterestResponse,
    mainColor: Color,
    viewModel: ConfirmUserStepsViewModel?=null,
    userInterest:Map<Int, Boolean>
) {
    Column(modifier = Modifier.padding(top = 16.dp)) {
        // A null category name shows an empty heading rather than failing.
        Text(text = categoriesChips.categoryName?:"", modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.Bold, fontSize = 22.sp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp, 0.dp, 4.dp, 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.Start),
                verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.Top),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(0.dp)
            ) {
                // FlowRow wraps the chips onto new lines when they do not fit across the width.
                categoriesChips.items?.forEach { inter ->
                    val localInterest = remember {
                        // The keyless remember reads userInterest once, when the chip first enters
                        // composition. After that, the chip's own state decides what it shows, and
                        // later changes to the map do not reset it.
                        mutableStateOf(userInterest[inter.id]?:false )
                    }
                    // Rebuilt only when viewModel or the interest changes. Local state is set
                    // first so the chip redraws at once, and with a null viewModel, as in the
                    // preview, only the local state changes.
                    val onClick: (Boolean) -> Unit = remember(viewModel, inter) {
                        { selected:Boolean ->
                            localInterest.value = selected
                            viewModel?.updateInterest(inter.id, selected)
                        }}
                    ChipsGroup(category = inter.name, select = localInterest.value,
                        mainColor = mainColor , onClick = onClick)
                }
            }
        }

    }
}

@Composable
fun ChipsGroup(category: String,  select:Boolean=false, mainColor: Color,
               onClick: (Boolean) -> Unit ){
    Surface(
        modifier = Modifier.padding(4.dp),
        shape = MaterialTheme.shapes.medium,
        color = mainColor,
        elevation = 0.dp
        ){
        // Keyed on select so the lambda always sends the opposite of what the chip currently
        // shows: a chip showing false sends true.
        val localOnClick = remember(onClick, select) {
                { onClick(!select) } }
        // A selected chip fills with mainColor and uses white text; an unselected one uses a light
        // grey fill with black text. Both keep the same grey one-dp border.
        Row(
            modifier = Modifier
                .clickable(onClick = localOnClick)
                .background(
                    if (select) mainColor else Color(
                        android.graphics
                            .Color
                            .parseColor("#f5f5f5")
                    )
                )
                .border(
                    BorderStroke(
                        1.dp,
                        Color(
                            android.graphics.Color.parseColor("#CBCBCB")
                        )
                    )
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = category,
                modifier = Modifier.padding(6.dp),
                color = if (select) Color.White else Color.Black,
                style = MaterialTheme.typography.body2
            )
        }
    }
}
@Composable
fun InterestContentDescription(){
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(8.dp, 16.dp, 8.dp, 0.dp)) {
        // Fixed introduction text, placed as the first item of the interest list.
        Text(text = "Si litt om deg selv, så vi kan " +
                "gjøre reklame og innhold mer relevant for deg.", style = MaterialTheme.typography.body1)
    }
}

@Preview
@Composable
fun InterestContentDescriptionPreview(){
    InterestContentDescription()
}

@Preview
@Composable
private fun ChipGroupPreview() {
    // Draws one unselected chip in black with a click handler that does nothing.
    ChipsGroup(category = "Test", select = false, mainColor = Color(android.graphics
        .Color.parseColor("#000000")), onClick = { selected -> })
}

@Preview
@Composable
private fun InterestRowPreview() {
    // Ids 0 and 1 are marked selected, but the mock category holds only id 0, so its single chip
    // renders selected and the entry for id 1 is never read.
    val userState = mapOf(0 to true, 1 to true)

    InterestRow(categoriesChips = mockList[0], mainColor = Color(android.graphics
        .Color.parseColor("#000000")), userInterest = userState)
}
