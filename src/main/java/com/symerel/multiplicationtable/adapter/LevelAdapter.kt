/*
 * Fills a grid of tappable level cells, each styled from the Constants theme tables indexed by
 * THEMEPOSITION. In cube mode each cell is labelled with a range of ten, and a tap parses that
 * label back into its two bounds for OnCubeClick. Otherwise cells show 1-based numbers, and a tap
 * reports the zero-based position to OnClick. Listeners are set after construction, and a tap with
 * no listener set does nothing.
 */
package com.symerel.multiplicationtable.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symerel.multiplicationtable.R
import com.symerel.multiplicationtable.utils.Constants
import com.thekhaeng.pushdownanim.PushDownAnim

class LevelAdapter(
    private val context: Context,
    private val LEVELSIZE: Int,
    private val isCube: Boolean,
    private val THEMEPOSITION: Int
) : RecyclerView.Adapter<LevelAdapter.MyViewHolder>() {
    private var onClick: OnClick? = null
    private var onCubeClick: OnCubeClick? = null

    /**
     * The click lambdas read this field at tap time, so a listener set after binding still gets
     * taps.
     */
    fun setListener(onClick: OnClick) {
        this.onClick = onClick
    }

    fun setCubeListener(onClick: OnCubeClick) {
        this.onCubeClick = onClick
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_level, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        val d: Drawable = context.resources.getDrawable(Constants.levelCell[THEMEPOSITION])
        myViewHolder.cell.setBackgroundDrawable(d)
        myViewHolder.textView.setTextColor(ContextCompat.getColor(context, Constants.endColor[THEMEPOSITION]))
        // In cube mode cube_no is the end of this cell's range, and the cell is labelled
        // "(cube_no-10)-cube_no", so position 0 shows "0-10".
        if (isCube) {
            val cube_no = (position + 1) * 10
            myViewHolder.textView.text = (cube_no - 10).toString() + "-" + cube_no
            myViewHolder.cell.setOnClickListener {
                if (onCubeClick != null) {
                    // Both bounds are recovered by splitting the label on "-", so the label
                    // must keep the "a-b" form.
                    val splittedData: Array<String> =
                        myViewHolder.textView.text.toString().split("-".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    // For position 2 the label "20-30" yields oncubeclick(20, 30, 2).
                    onCubeClick!!.oncubeclick(
                        splittedData[0].toInt(),
                        splittedData[1].toInt(),
                        position
                    )
                }
            }
        } else {
            // Only number cells override the layout's text size.
            myViewHolder.textView.textSize = 20f
            // The label is position + 1 while onclick receives position, so the first cell shows 1
            // and reports 0.
            myViewHolder.textView.text = "" + (position + 1)
            myViewHolder.cell.setOnClickListener {
                if (onClick != null) {
                    onClick!!.onclick(position)
                }
            }
        }

        // Reattached on every bind to give the cell a press effect: a static 5 dp shrink, a 50 ms
        // push and a 125 ms release.
        PushDownAnim.setPushDownAnimTo(myViewHolder.cell).setScale(PushDownAnim.MODE_STATIC_DP, 5f)
            .setDurationPush(50).setDurationRelease(125)
            .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR
            )
    }


    override fun getItemCount(): Int {
        // In cube mode the last label ends at LEVELSIZE * 10.
        return LEVELSIZE
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView
        var cell: LinearLayout

        init {
            textView = itemView.findViewById(R.id.txt_level)
            cell = itemView.findViewById(R.id.cell)
        }
    }

    interface OnClick {
        /**
         * position is the zero-based adapter index, one less than the number shown.
         */
        fun onclick(position: Int)
    }

    interface OnCubeClick {
        /**
         * firstNumber and cubeNo are the lower and upper bounds parsed from the tapped cell's label.
         */
        fun oncubeclick(firstNumber: Int, cubeNo: Int, position: Int)
    }
}
