/*
 * Lists the rows of a practice test in a RecyclerView, parsing each as HTML and tinting it with
 * the theme's end color. While isComplete is false, the last row shows only its question and an
 * answer field. setComplete switches every row to its full text. Text typed in a field goes to the
 * GetAnswer listener together with the field itself, so the listener can act on that field.
 */
package com.symerel.multiplicationtable.adapter

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symerel.multiplicationtable.R
import com.symerel.multiplicationtable.utils.Constants

class TestAdapter(
    private val context: Context,
    private val strings: List<String>,
    private var isComplete: Boolean,
    private val THEMEPOSITION: Int,
    private val sign: String
) : RecyclerView.Adapter<TestAdapter.Holder>() {
    /**
     * Null until setAnswerListener is called, so anything typed before then is dropped by the safe
     * call in the watcher.
     */
    private var getAnswer: GetAnswer? = null

    fun setAnswerListener(getAnswer: GetAnswer) {
        this.getAnswer = getAnswer
    }

    fun setComplete(isComplete: Boolean) {
        this.isComplete = isComplete
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_test, viewGroup, false)
        return Holder(view)
    }

    /**
     * Each row is "question = answer". While the test runs, the last row shows only the question
     * up to "=" and the field for its answer.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = strings[position]
        // THEMEPOSITION must be 0 to 8, the size of Constants.endColor.
        holder.textView.setTextColor(ContextCompat.getColor(context, Constants.endColor[THEMEPOSITION]))
        // Visibility is set in both branches because holders are reused across positions, and a
        // holder that once showed the field must hide it again.
        if (!isComplete && position == strings.size - 1) {
            // Keeps the text up to and including "=", so "1 - 3 = -2" becomes "1 - 3 =". A row
            // without "=" gives indexOf -1 and so an empty string.
            holder.textView.text = Html.fromHtml(row.substring(0, row.indexOf("=") + 1))
            holder.editText.visibility = View.VISIBLE
        } else {
            holder.textView.text = Html.fromHtml(row)
            holder.editText.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return strings.size
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.txt_question)
        var editText: EditText = itemView.findViewById(R.id.edit_answer)

        init {
            // Added once per holder rather than on each bind, so it reports for whichever row the
            // holder is bound to at the time.
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    getAnswer?.onGetAnswer(s.toString(), editText)
                }
            })
        }
    }

    interface GetAnswer {
        fun onGetAnswer(s: String, editText: EditText)
    }
}
