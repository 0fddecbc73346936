/*
 * Holds optional top and bottom outfit names, each defaulting to "empty".
 */
package com.example.mypatheticdoglife.data.datastore

data class OutfitSelection(
    val top: String? = "empty",
    val bottom: String? = "empty"
)
