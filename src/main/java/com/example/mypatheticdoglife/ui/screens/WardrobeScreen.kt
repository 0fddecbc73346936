/*
 * Shows a wardrobe screen where the user picks a top and a bottom and sees a preview of the
 * combined outfit. The outfit lives in WardrobeViewModel and reaches the screen through its
 * outfitState flow. Tapping a thumbnail calls setTop or setBottom, the flow emits the new outfit,
 * and the screen recomposes with a preview image from getImageForCombination. A remembered
 * category index switches between the tops row and the bottoms row. Both the system back key and
 * the on-screen back button depend on a single needsConfirmation flag.
 */
package com.example.mypatheticdoglife.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.mypatheticdoglife.ui.composables.BackButton
import com.example.mypatheticdoglife.ui.composables.BackConfirmDialog
import com.example.mypatheticdoglife.ui.composables.BackConfirmText
import com.example.mypatheticdoglife.ui.composables.CategoryMenu
import com.example.mypatheticdoglife.viewmodel.WardrobeViewModel
import com.example.mypatheticdoglife.viewmodel.bottoms
import com.example.mypatheticdoglife.viewmodel.bottomsImg
import com.example.mypatheticdoglife.viewmodel.tops
import com.example.mypatheticdoglife.viewmodel.topsImg

@Composable
fun WardrobeScreen(
    nav: NavController,
    wardrobeVM: WardrobeViewModel = viewModel()
){
    // This starts false, which leaves BackHandler disabled, so the system back key falls through
    // to default navigation. BackButton receives the same flag, so both back paths follow one
    // rule.
    var needsConfirmation by remember { mutableStateOf(false) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    // This is an index into the category list, where 0 is "Top" and 1 is "Bottom". CategoryMenu
    // updates it through onCategorySelected.
    var selected by remember { mutableIntStateOf(0) }

    // collectAsState subscribes to the flow, and every new outfit value triggers a recomposition
    // of this screen.
    val outfit by wardrobeVM.outfitState.collectAsState()

    // These locals are rebuilt from outfit on each recomposition, so the preview always reflects
    // the view model's current top and bottom.
    var selectedTop = outfit.top
    var selectedBottom = outfit.bottom

    //handle physical back button that's encompassing phones that don't have the back button on screen
    BackHandler(needsConfirmation) {
        // This only raises the dialog flag; the navigation away is left to BackConfirmDialog,
        // which is given nav.
        showConfirmDialog = true
    }

    //run the back confirmation dialog
    if (showConfirmDialog) {
        // onDismiss clears the flag, which removes the dialog from composition on the next
        // recomposition.
        BackConfirmDialog(
            backConfirmText = BackConfirmText(
                popUpTitle = "That was cool..",
                popUpText = "But what happens in the wardrobe stays in the wardrobe..",
                leavePageTitle = "Okay",
                stayOnPageTitle = "Stay a little more"
            ),
            onDismiss = { showConfirmDialog = false },
            nav = nav
        )
    }

    // Both the preview and the menu align to BottomCenter; the menu is declared later, so it draws
    // over the lower part of the preview, up to 250dp tall.
    Box(
        modifier = Modifier.fillMaxSize()
            .padding(top = 0.dp)
    ) {
        BackButton(
            nav = nav,
            modifier = Modifier.align(Alignment.TopStart)
                .padding(12.dp),
            needsConfirmation = needsConfirmation,
            backConfirmationText = BackConfirmText(
                popUpTitle = "That was cool..",
                popUpText = "But what happens in the wardrobe stays in the wardrobe..",
                leavePageTitle = "Okay",
                stayOnPageTitle = "Stay a little more"
            )
        )

        //preview of the current outfit
        Image(
            painter = painterResource(wardrobeVM.getImageForCombination(selectedTop ?: "topempty", selectedBottom ?: "bottomempty")),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
            contentScale = ContentScale.FillWidth
        )

        //what we wear
        CategoryMenu(
            categories = listOf("Top", "Bottom"),
            selectedIndex = selected,
            onCategorySelected = { selected = it },
            modifier = Modifier.align(Alignment.BottomCenter)
                .heightIn(max = 250.dp)
        ) {
            // The two checks are separate, so an index other than 0 or 1 would show neither row.
            if(selected == 0) {
                LazyRow(
                    modifier = Modifier.padding(8.dp)
                        .weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Map.getValue throws NoSuchElementException if a name in tops has no entry in
                    // topsImg.
                    items(tops) { top ->
                        Image(
                            painter = painterResource(topsImg.getValue(top)),
                            contentDescription = null,
                            modifier = Modifier.size(120.dp)
                                .clickable {
                                    selectedTop = top
                                    // The preview changes only once the view model emits the new
                                    // outfit. For example, with a top set and no bottom, the
                                    // preview requests getImageForCombination(top, "bottomempty").
                                    wardrobeVM.setTop(top)
                                }
                                .clip(RoundedCornerShape(12.dp))
                        )
                    }
                }
            }
            if(selected == 1) {
                LazyRow(
                    modifier = Modifier.padding(8.dp)
                        .weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // As with tops, every name in bottoms needs a matching key in bottomsImg, or
                    // getValue throws.
                    items(bottoms) { bottom ->
                        Image(painter = painterResource(bottomsImg.getValue(bottom)),
                            contentDescription = null,
                            modifier = Modifier.size(120.dp)
                                .clickable {
                                    selectedBottom = bottom
                                    // This triggers the same emit-and-recompose path as setTop,
                                    // updating only the bottom half of the combination.
                                    wardrobeVM.setBottom(bottom)
                                }
                                .clip(RoundedCornerShape(12.dp))
                        )
                    }
                }
            }
        }
    }
}
