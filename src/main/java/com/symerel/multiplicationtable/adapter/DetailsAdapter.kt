/*
 * Builds the rows of a RecyclerView that shows one arithmetic table. Row p combines table_no with
 * the operand p + 1 using the operation chosen by sign, which is matched against the sign strings
 * in the app's resources. Each bind writes the row into detailText, which may hold HTML
 * superscripts. It then renders the text through Html.fromHtml, with a colour picked by
 * THEMEPOSITION and a text size read from the "myPrefs" preferences. Division and roots go through
 * the two-decimal formatter and checkString, and cube roots come from the bisection in cubicRoot
 * and diff.
 */
package com.symerel.multiplicationtable.adapter

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symerel.multiplicationtable.R
import com.symerel.multiplicationtable.utils.Constants
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * sign must equal one of the R.string sign_* strings exactly, or no branch in onBindViewHolder
 * builds text for the row.
 */
class DetailsAdapter(
    private val context: Context,
    private val table_no: Int,
    private val multiplyNumber: Int,
    private val sign: String,
    private val THEMEPOSITION: Int
) : RecyclerView.Adapter<DetailsAdapter.Holder>() {

    internal var pref: SharedPreferences? = null
    internal var text_size: Int = 0
    private val twoDForm = DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
    /**
     * Shared across binds and overwritten per row; if sign matches no branch it keeps the previous
     * row's text, or null on the first bind.
     */
    private var detailText: String? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_detail_level, viewGroup, false)
        return Holder(view)
    }

    /**
     * Row at position p shows operand rowCount = p + 1, so rows run from 1 to multiplyNumber.
     */
    override fun onBindViewHolder(myViewHolder: Holder, position: Int) {
        val rowCount = position + 1
        pref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        if (sign == context.getString(R.string.sign_addition)) {
            var text: String = context.getString(R.string.sign_addition)

            detailText = table_no.toString() + " " + text + " " + rowCount +
                " = " + (table_no + rowCount.toDouble()).toInt()
        } else if (sign == context.getString(R.string.sign_subtraction)) {
            val text: String = context.getString(R.string.sign_subtraction)
            // Goes negative once rowCount exceeds table_no, e.g. table 3 at row 5 gives -2.
            detailText = table_no.toString() + " " + text + " " + rowCount +
                " = " + (table_no.toDouble() - rowCount.toDouble()).toInt()
        } else if (sign == context.getString(R.string.sign_multiplication)) {
            var text: String = context.getString(R.string.sign_multiplication)
            detailText = table_no.toString() + " " + text + " " + rowCount +
                " = " + (table_no.toDouble() * rowCount.toDouble()).toInt()
        } else if (sign == context.getString(R.string.sign_division)) {
            var text: String = context.getString(R.string.sign_division)
            // rowCount is at least 1, so the divisor is never zero; 10 / 4 formats to "2.50" and
            // stays, while 10 / 5 formats to "2.00" and checkString cuts it to "2".
            detailText = (table_no.toString() + " " + text + " "
                    + rowCount + " = "
                    + checkString((twoDForm.format((table_no.toDouble() / rowCount.toDouble())).toString())))
        } else if (sign == context.getString(R.string.sign_cube)) {
            // Cube and square rows use table_no + rowCount as the base, so table 2 at row 1 shows
            // 3 with a superscript 3 and "= 27".
            val text: String = (" = "+((table_no.toDouble() + rowCount.toDouble())
                    * (table_no.toDouble() + rowCount.toDouble())
                    * (table_no.toDouble() + rowCount.toDouble())).toInt())
            detailText = (table_no + rowCount).toString() + "<sup><small>3</small></sup>" + text
        } else if (sign == context.getString(R.string.sign_square)) {
            val text : String = (" = "+(((table_no + rowCount.toDouble())
                    * (table_no.toDouble() + rowCount.toDouble())).toInt()))
            detailText = (table_no + rowCount).toString() + "<sup><small>2</small></sup>" + text
        } else if (sign == context.getString(R.string.sign_cube_root)) {
            // Rounded to two decimals and parsed back, and not passed through checkString, so a
            // base of 8 shows "2.0".
            val value: Double = twoDForm.format(cubicRoot((table_no.toDouble() + rowCount.toDouble())))
                .toDouble()
            detailText = (context.getString(R.string.sign_cube_root) + ((table_no + rowCount.toDouble())
                .toInt()) + " = " + value)
        } else if (sign == context.getString(R.string.sign_square_root)) {
            // value.toString() turns 2.00 back into "2.0", which checkString trims to "2"; a base
            // of 2 shows 1.41.
            val value: Double = twoDForm.format(Math.sqrt(table_no + rowCount.toDouble()))
                .toDouble()

            detailText = context.getString(R.string.sign_square_root) + ((table_no + rowCount.toDouble())
                .toInt()) + " = " + (checkString(value.toString()))
        } else if (sign == context.getString(R.string.sign_factorial)) {
            val text : String = context.getString(R.string.sign_factorial)
            // Computed exactly in BigDecimal and shown with all its digits: 5! prints "120" and
            // 11! prints "39916800".
            val value: BigDecimal =
                calcFactorial((table_no + rowCount.toDouble()).toInt())
            detailText = ((table_no + rowCount).toString() + text) + " = " + value.toPlainString()
        }
        // Defaults to 30 when nothing was stored; the textSize setter treats the value as sp.
        text_size = pref!!.getInt("text_size", 30)

        myViewHolder.textView.setTextColor(ContextCompat.getColor(context, Constants.endColor[THEMEPOSITION]));
        // fromHtml renders the sup/small markup of the square and cube rows.
        myViewHolder.textView.setText(Html.fromHtml(detailText))
        myViewHolder.textView.textSize = text_size.toFloat()
    }

    // Drops a trailing ".0" or ".00" from a formatted number.
    private fun checkString(checkString: String): String {
        var checkString: String = checkString
        if (!TextUtils.isEmpty(checkString)) {
            // Takes everything from the first '.' onward, such as ".50" or ".0", and only the two
            // all-zero fractions are removed.
            val sub: String = checkString.substring(checkString.indexOf("."))
            if ((sub == ".0") || (sub == ".00")) {
                checkString = checkString.substring(0, checkString.indexOf("."))
            }
        }
        return checkString
    }


    override fun getItemCount(): Int {
        return multiplyNumber
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var textView: TextView

        init {
            textView = itemView.findViewById(R.id.txt_tbl)
        }
    }

    /**
     * Returns 1 for num <= 0 because the loop range is then empty.
     */
    private fun calcFactorial(num: Int): BigDecimal {
        // BigDecimal keeps the result exact past the range of Long, which overflows from 21! on.
        var fact: BigDecimal = BigDecimal.ONE

        for (i in 1..num) {
            fact *= BigDecimal(i)
            Log.e("i-====", "" + i)
        }

        return fact
    }

    /**
     * Bisects on [0, n] until the midpoint's cube is within 1e-7 of n: for n = 8, mid 4 cubes to
     * 64 > 8 so high becomes 4, then mid 2 cubes to exactly 8 and 2 is returned.
     */
    private fun cubicRoot(n: Double): Double {
        var low: Double = 0.0
        var high: Double = n


        // Bisect until the cube of mid
        // is within the required
        // accuracy of n.
        while (diff(n, (low + high) / 2) > 1e-7) {

            // Find mid.
            val mid: Double = (low + high) / 2


            // If cube of mid is
            // greater than n shift
            // last to mid.
            if (mid * mid * mid > n) high = mid


            // If cube of mid is less
            // than n shift first to mid.
            else low = mid
        }
        return (low + high) / 2
    }

    /**
     * Absolute gap between n and mid cubed, used as the loop's stopping measure.
     */
    private fun diff(n: Double, mid: Double): Double {

        // If the difference is negative
        // then make it positive.
        val cub: Double = mid * mid * mid
        return if (n > cub) n - cub else cub - n
    }
}
