package com.veldalio.radio.app.ui.bars

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.veldalio.radio.core.network.model.PodcastCategoriesRank

/**
 * A horizontally scrolling row of category chips, one per ranked category, in the given order.
 * A chip shows the category's display name (its name when that is missing); a tap hands the
 * category to onCategoryClick.
 */
@Composable
fun CategoryChooserBar(
    modifier: Modifier = Modifier,
    categories: List<PodcastCategoriesRank>,
    onCategoryClick: (PodcastCategoriesRank) -> Unit,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        itemsIndexed(categories) { _, category ->
            Text(
                text = category.displayName ?: category.name.orEmpty(),
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(android.graphics.Color.parseColor("#ededed")))
                    .clickable { onCategoryClick(category) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = Color.Black,
            )
        }
    }
}
