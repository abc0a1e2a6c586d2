/*
 * Maps a theme position, 0 to 8, to its style, gradient colors and level cell drawable through
 * four parallel arrays that must share one order. It also builds gradient drawables from a pair of
 * color resource ids. getButtonDrawable and getFloatingButton both start from getDrawable and then
 * reshape the result.
 */
package com.symerel.multiplicationtable.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.symerel.multiplicationtable.R

/**
 * Per theme position: 0 multiplication, 1 addition, 2 subtraction, 3 factorial, 4 square,
 * 5 square root, 6 square/cube, 7 cube root, 8 division.
 */
object Constants {
    /**
     * Each array holds nine entries, so adding an operation means adding an entry to all four
     * arrays in the same slot.
     */
    val theme = intArrayOf(
        R.style.AppTheme_Multiplication, R.style.AppTheme_Addition, R.style.AppTheme_Subtraction,
        R.style.AppTheme_Factorial, R.style.AppTheme_Square, R.style.AppTheme_SquareRoot,
        R.style.AppTheme_SquareCube, R.style.AppTheme_CubeRoot, R.style.AppTheme_Division
    )
    val startColor = intArrayOf(
        R.color.multiplication_start_color, R.color.addition_start_color, R.color.subtraction_start_color,
        R.color.factorial_start_color, R.color.square_start_color, R.color.square_root_start_color,
        R.color.square_cube_start_color, R.color.cube_root_start_color, R.color.division_start_color
    )
    val endColor = intArrayOf(
        R.color.multiplication_end_color, R.color.addition_end_color, R.color.subtraction_end_color,
        R.color.factorial_end_color, R.color.square_end_color, R.color.square_root_end_color,
        R.color.square_cube_end_color, R.color.cube_root_end_color, R.color.division_end_color
    )
    val levelCell = intArrayOf(
        R.drawable.level_cell_multiplication, R.drawable.level_cell_addition, R.drawable.level_cell_subtraction,
        R.drawable.level_cell_factorial, R.drawable.level_cell_square, R.drawable.level_cell_square_root,
        R.drawable.level_cell_square_cube, R.drawable.level_cell_cube_root, R.drawable.level_cell_division
    )

    /** The app bar's gradient from the startColor resource to the endColor resource. */
    fun getDrawable(context: Context, startColor: Int, endColor: Int): Drawable {
        // Takes color resource ids, not color values, and resolves them through the context; the
        // start color is on the left.
        return GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor))
        )
    }

    /** A button's gradient with corners of cornerRadius dp and an endColor border of strokeWidth dp. */
    fun getButtonDrawable(cornerRadius: Int, strokeWidth: Int, context: Context, startColor: Int, endColor: Int): Drawable {
        // Sizes are in dp, so a cornerRadius of 8 at density 2.0 gives 16 px.
        val density = context.resources.displayMetrics.density
        // Each call builds a new drawable, so reshaping it leaves other callers' drawables
        // unchanged; the cast holds because getDrawable builds a GradientDrawable.
        val drawable = getDrawable(context, startColor, endColor) as GradientDrawable
        drawable.cornerRadius = cornerRadius * density
        // The stroke width is truncated to whole pixels, so 1 dp at density 1.5 gives 1 px.
        drawable.setStroke((strokeWidth * density).toInt(), ContextCompat.getColor(context, endColor))
        return drawable
    }

    /** The round play button's background. */
    fun getFloatingButton(context: Context, startColor: Int, endColor: Int): Drawable {
        val drawable = getDrawable(context, startColor, endColor) as GradientDrawable
        // The oval is a circle only on a square view.
        drawable.shape = GradientDrawable.OVAL
        return drawable
    }
}
