/*
 * Holds the shown image resource, the current line's index and that line's text.
 */
package com.example.mypatheticdoglife.viewmodel

import com.example.mypatheticdoglife.R

data class MainUiState(
    val mainImageSource: Int = R.drawable.ms_frame1,
    val lineIndex: Int = 0,
    val line: String = ""
)
