/*
 * Drives the practice test screen. Each test opens the screen for one table, types into the answer
 * field of the last row and presses go or the keyboard's Next. A right answer fills in that row
 * and adds the next question; a wrong or empty answer shows a toast and adds nothing. The last
 * right answer turns the button to complete. With isCube set, tbl_no acts as the start of a range.
 */
package com.symerel.multiplicationtable

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun test(sign: Int, tableNo: Int, isCube: Boolean = false): TestActivity {
        val intent = Intent(app, TestActivity::class.java).putExtra("operation", "Table")
            .putExtra("sign", app.getString(sign)).putExtra("tbl_no", tableNo)
            .putExtra("theme_position", 2).putExtra("isCube", isCube)
        return Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
    }

    /**
     * txt_question holds the whole row once it is answered, but only the question up to "=" while
     * the row is open.
     */
    private fun rows(activity: TestActivity): List<TextView> =
        rowViews(activity.findViewById(R.id.recyclerView)).map { it.findViewById(R.id.txt_question) }

    private fun answer(activity: TestActivity, text: String): EditText {
        // Only the last row shows its field while the test runs, so the field is taken from that
        // row.
        val field = rowViews(activity.findViewById(R.id.recyclerView)).last().findViewById<EditText>(R.id.edit_answer)
        field.setText(text)
        return field
    }

    private fun go(activity: TestActivity) = activity.findViewById<Button>(R.id.btn_go).performClick()

    @Test
    fun rightAnswerAddsTheNextRow() {
        val activity = test(R.string.sign_subtraction, 1)
        // Table 1 starts with a single open question, and a negative answer is accepted like any
        // other.
        assertEquals(listOf("1 - 1 ="), rows(activity).map { it.text.toString() })
        answer(activity, "0")
        go(activity)
        answer(activity, "-1")
        go(activity)
        assertEquals(listOf("1 - 1 = 0", "1 - 2 = -1", "1 - 3 ="), rows(activity).map { it.text.toString() })
    }

    @Test
    fun wrongOrEmptyAnswersAddNoRow() {
        val activity = test(R.string.sign_division, 10)
        go(activity)
        assertEquals("Please enter answer..", ShadowToast.getTextOfLatestToast())
        // 10 ÷ 1 is answered right; then 6 for 10 ÷ 2 is wrong and leaves 2 rows.
        answer(activity, "10")
        go(activity)
        answer(activity, "6")
        go(activity)
        assertEquals("Wrong", ShadowToast.getTextOfLatestToast())
        assertEquals(2, rows(activity).size)
        answer(activity, "5")
        go(activity)
        // Next on the keyboard works like go, and 10 ÷ 3 is accepted as 3.33, two decimals like
        // the shown rows.
        answer(activity, "3.33").onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(4, rows(activity).size)
    }

    @Test
    fun lastRowCompletesTheTest() {
        // From 0 the ten rows are 1² to 10². Once the tenth answer is right, the button reads
        // complete and every row shows its answer, the last as "102 = 100".
        val activity = test(R.string.sign_square, 0, isCube = true)
        for (n in 1..10) {
            answer(activity, (n * n).toString())
            go(activity)
        }
        assertEquals(app.getString(R.string.complete), activity.findViewById<Button>(R.id.btn_go).text)
        val rows = rows(activity)
        assertEquals(10, rows.size)
        assertEquals("102 = 100", rows[9].text.toString())
    }

    @Test
    fun factorialAnswersAreCheckedInPlainExactDigits() {
        val activity = test(R.string.sign_factorial, 22, isCube = true)
        // Answers are checked as exact digits, since 23! and 24! both exceed a Long.
        answer(activity, "25852016738884976640000")
        go(activity)
        answer(activity, "620448401733239439360000").onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals("23! = 25852016738884976640000", rows(activity)[0].text.toString())
        // Two right answers leave three rows, with the third still open.
        assertEquals(3, rows(activity).size)
    }
}
