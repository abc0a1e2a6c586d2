/*
 * Runs an arithmetic drill: each row shows one worked problem and the user must type the next
 * answer before another row is added. `init` reads the table number, sign and row limit from the
 * intent and shared preferences, then themes and wires the views. `createTest` advances the
 * operand and calls `getAnswer` to compute the numeric answer and row text, then rebinds a fresh
 * `TestAdapter` over the growing `strings` list. Typed text comes back through `onGetAnswer`. Both
 * the Go button and the keyboard's Next action compare it with `answerText`, and only a match adds
 * the next row.
 */
package com.symerel.multiplicationtable

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerel.multiplicationtable.adapter.TestAdapter
import com.symerel.multiplicationtable.utils.Constants
import com.thekhaeng.pushdownanim.PushDownAnim
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

/**
 * Implements `TestAdapter.GetAnswer` so the adapter can hand back the answer text and the EditText
 * it came from.
 */
class TestActivity : AppCompatActivity(), TestAdapter.GetAnswer {

    /**
     * Row texts in display order; the same list is passed to every adapter built here, so rows
     * accumulate across rebinds.
     */
    internal var strings: MutableList<String>? = null

    /**
     * Second operand of the newest row and also the count of rows shown, running from 1 up to
     * `rowCount`.
     */
    internal var multiplyNumber: Int = 0
    internal var operation: String? = null
    internal var twoDForm: DecimalFormat = DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
    /**
     * Number of rows in a test: the stored preference, default 20, or 10 when `isCube` is set.
     */
    internal var rowCount: Int = 0
    internal var table_no: Int = 0
    internal var sign: String? = null
    internal var string: String? = null
    /**
     * Last text reported by the adapter through `onGetAnswer`; it is what both answer checks
     * compare.
     */
    internal var editTextAnswer: String? = null
    internal var recyclerView: RecyclerView? = null
    internal var testAdapter: TestAdapter? = null
    internal var startColor: Int = 0
    internal var endColor: Int = 0
    internal var btn_go: Button? = null
    internal var app_bar: RelativeLayout? = null
    internal var background: RelativeLayout? = null
    internal var isCube: Boolean = false
    internal var isComplete: Boolean = false
    internal var THEMEPOSITION: Int = 0
    /**
     * Numeric answer of the newest row; division and root results are rounded to two decimals
     * first.
     */
    internal var answer: Double = 0.0
    internal var txt_header: TextView? = null
    internal var btn_back: ImageView? = null
    internal var editTexts: List<EditText>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before `setContentView`, or the inflated layout would not pick
        // it up.
        THEMEPOSITION = intent.getIntExtra("theme_position", 0)
        setTheme(Constants.theme[THEMEPOSITION])
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        setContentView(R.layout.activity_test)

        // Must run before `createTest`, which needs `strings`, `sign`, `rowCount` and the views
        // set here.
        init()


        createTest()

        testAdapter = TestAdapter(applicationContext, strings!!, isComplete, THEMEPOSITION, sign!!)

        recyclerView!!.adapter = testAdapter

        testAdapter!!.setAnswerListener(this)

        btn_go!!.setOnClickListener {


            // Scrolls to the end of the list, since `multiplyNumber` equals the number of rows.
            recyclerView!!.scrollToPosition(multiplyNumber)

            if (!TextUtils.isEmpty(editTextAnswer)) {

                Log.e("editTextAnswer", editTextAnswer!! + "  " + this.answer)

                var checkString: String? = null
                var s = answerText()
                var index = s.indexOf(".")

                // Drops a trailing ".0" so that whole answers match what the user types. 12.0
                // becomes "12", while 2.5 stays "2.5". A factorial is read exactly, in plain digits.
                // The match is exact text, so a typed "2.50" does not equal "2.5".
                if (s.substring(index) == ".0" || s.substring(index) == ".00") {
                    checkString = s.substring(0, index)
                } else {
                    checkString = answer.toString()
                }


                Log.e("editTextAnswer", editTextAnswer!! + "  " + checkString)
                // On an exact text match `createTest` adds the next row; otherwise the same row
                // stays and only a toast is shown.
                if (editTextAnswer == checkString)
                    createTest()
                else
                    Toast.makeText(this, "Wrong", Toast.LENGTH_SHORT).show()

            } else {
                Toast.makeText(this, "Please enter answer..", Toast.LENGTH_SHORT).show()

            }
        }

        // Returns false so the touch still reaches the RecyclerView and scrolling keeps working
        // after the keyboard hides.
        recyclerView!!.setOnTouchListener { view, event ->
            //focus is away. Hide the keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            false
        }

    }

    /**
     * Strips a trailing ".0" or ".00" for display, so "4.0" becomes "4" while "2.5" is returned
     * unchanged.
     */
    private fun checkString(checkString: String): String? {
        var check: String? = checkString
        if (!TextUtils.isEmpty(checkString)) {
            val index = checkString.indexOf(".")
            if (checkString.substring(index) == ".0" || checkString.substring(index) == ".00") {
                check = checkString.substring(0, index)
            }
        }
        return check
    }

    /**
     * Needs `app_bar`, `btn_go` and `background` already found, which is why `init` calls it after
     * `findViewById`.
     */
    fun setTheme() {
        startColor = Constants.startColor[THEMEPOSITION]
        endColor = Constants.endColor[THEMEPOSITION]
        app_bar!!.setBackground(Constants.getDrawable(applicationContext, startColor, endColor))
        btn_go!!.setBackground(Constants.getButtonDrawable(0, 0, applicationContext, startColor, endColor))
        background!!.setBackground(resources.getDrawable(Constants.levelCell[THEMEPOSITION]))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Status bar colour is set only from Lollipop on, matching the theme's end colour.
            window.statusBarColor = resources.getColor(Constants.endColor[THEMEPOSITION])
        }

    }

    /**
     * Picks the operation by comparing `sign` with string resources, sets `answer`, and appends
     * the row text to `strings`.
     */
    fun getAnswer() {
        if (sign == getString(R.string.sign_addition)) {

            // For table 5 and operand 3, addition gives 8.0, shown as "5 + 3 = 8".
            answer = (table_no + multiplyNumber).toDouble()
            string = table_no.toString() + " " + sign + " " + multiplyNumber + " = " + answer.toInt()
        } else if (sign == getString(R.string.sign_subtraction)) {

            answer = (table_no - multiplyNumber).toDouble()
            string = table_no.toString() + " " + sign + " " + multiplyNumber + " = " + answer.toInt()

        } else if (sign == getString(R.string.sign_multiplication)) {

            answer = (table_no * multiplyNumber).toDouble()
            string = table_no.toString() + " " + sign + " " + multiplyNumber + " = " + answer.toInt()

        } else if (sign == getString(R.string.sign_division)) {

            // Rounded through the two-decimal format: 10 / 3 gives 3.33 and 7 / 2 gives 3.5, which
            // is shown as "3.5".
            answer = twoDForm.format(table_no.toDouble() / multiplyNumber.toDouble()).toDouble()
            Log.e("answer", answer.toString() + "")
            string = table_no.toString() + " " + sign + " " + multiplyNumber + " = " + answer

        } else if (sign == getString(R.string.sign_cube)) {

            // The power and root cases work on `table_no + multiplyNumber`, so table 2 and operand
            // 1 cube 3, giving 27.
            answer = ((table_no + multiplyNumber) * (table_no + multiplyNumber) * (table_no + multiplyNumber)).toDouble()
            string = (table_no + multiplyNumber).toString() + "<sup><small>3</small></sup> = " + answer.toInt()

        } else if (sign == getString(R.string.sign_square)) {
            Log.e("table_no==", "" + table_no + " multi====" + multiplyNumber)
            answer = ((table_no + multiplyNumber) * (table_no + multiplyNumber)).toDouble()
            string = (table_no + multiplyNumber).toString() + "<sup><small>2</small></sup> = " + answer.toInt()

        } else if (sign == getString(R.string.sign_cube_root)) {

            // For a base of 8 the bisection returns 2.0, which `checkString` shows as "2".
            answer = twoDForm.format(cubicRoot((table_no + multiplyNumber).toDouble())).toDouble()
            string = getString(R.string.sign_cube_root) + (table_no + multiplyNumber) + " = " + checkString(answer.toString())

        } else if (sign == getString(R.string.sign_square_root)) {
            answer = twoDForm.format(Math.sqrt((table_no + multiplyNumber).toDouble())).toDouble()
            string = getString(R.string.sign_square_root) + (table_no + multiplyNumber) + " = " + checkString(answer.toString())

        } else if (sign == getString(R.string.sign_factorial)) {

            // Computed exactly in BigDecimal; 0 gives 1. The answer check reads it with all its
            // digits, as the row shows it.
            val b = calcFactorial(table_no + multiplyNumber)
            answer = b.toDouble()
            string = (table_no + multiplyNumber).toString() + getString(R.string.sign_factorial) + " = " + b.toPlainString()

        }
        strings!!.add(string!!)
    }

    /** The current answer as text to check against; a factorial in its exact plain digits. */
    private fun answerText(): String {
        // `setScale(1)` makes 5! read "120.0", so the caller's ".0" stripping yields "120", exact
        // even when the double answer would lose digits.
        return if (sign == getString(R.string.sign_factorial)) calcFactorial(table_no + multiplyNumber).setScale(1)
            .toPlainString() else answer.toString()
    }

    /**
     * Multiplies 1 through `num`, so 5 gives 120; for 0 or less the loop never runs and the result
     * is 1.
     */
    private fun calcFactorial(num: Int): BigDecimal {
        var r = BigDecimal.ONE
        for (i in 1..num) {
            r = r * BigDecimal(i)
            Log.e("i-====", "" + i)

        }
        return r
    }


    private fun init() {


        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // Rows per test come from the "multi_no" preference, defaulting to 20.
        rowCount = sharedPreferences.getInt("multi_no", 20)

        strings = ArrayList<String>()
        editTexts = ArrayList()
        table_no = intent.getIntExtra("tbl_no", 0)
        sign = intent.getStringExtra("sign")
        isCube = intent.getBooleanExtra("isCube", false)
        operation = intent.getStringExtra("operation")


        Log.e("firstNumber==", "" + table_no)

        btn_go = findViewById(R.id.btn_go)

        app_bar = findViewById(R.id.app_bar)
        recyclerView = findViewById(R.id.recyclerView)
        background = findViewById(R.id.background)
        setTheme()

        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)

        recyclerView!!.layoutManager = layoutManager


        txt_header = findViewById(R.id.txt_header)
        txt_header!!.text = operation

        btn_back = findViewById(R.id.btn_back)

        btn_back!!.setOnClickListener { onBackPressed() }

        // The cube flag caps the test at 10 rows, overriding the preference.
        if (isCube) {
            rowCount = 10
        }
        Log.e("sign", "" + rowCount)




        // Gives the Go button a press animation that shrinks it by 5 dp, with a 50 ms push and a
        // 125 ms release.
        PushDownAnim.setPushDownAnimTo(btn_go)
                .setScale(PushDownAnim.MODE_STATIC_DP, 5f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
    }

    // Bisection search between 0 and n for the cube root of n
    internal fun cubicRoot(n: Double): Double {
        // For n = 8: mid = 4, and 64 > 8 sets end = 4; the next mid = 2 cubes to exactly 8, so 2
        // is returned.
        var start = 0.0
        var end = n
        while (true) {
            val mid = (start + end) / 2
            if (diff(n, mid) <= 0.0000001)
                return mid
            if (mid * mid * mid > n)
                end = mid
            else
                start = mid
        }
    }

    /**
     * Absolute gap between n and the cube of `mid`, used as the stopping test for `cubicRoot`.
     */
    internal fun diff(n: Double, mid: Double): Double {
        return if (n > mid * mid * mid)
            n - mid * mid * mid
        else
            mid * mid * mid - n
    }


    /**
     * Advances the test by one row, or marks it complete, and then rebinds the list.
     */
    fun createTest() {


        // Each call adds one row, with multiplyNumber running 1..rowCount. Once it reaches
        // rowCount, the button switches to the complete label instead.
        if (multiplyNumber < rowCount) {
            // The operand is incremented before `getAnswer`, so the first row uses 1 and division
            // never sees 0.
            multiplyNumber += 1


            getAnswer()


        } else {


            // With all rows done, the button label changes and the adapter is told the test is
            // complete.
            btn_go!!.text = getString(R.string.complete)
            isComplete = true
            testAdapter!!.setComplete(isComplete)

        }


        // A new adapter is built on every call instead of notifying the old one, so the latest
        // `isComplete` and rows are passed in.
        testAdapter = TestAdapter(applicationContext, strings!!, isComplete, THEMEPOSITION, sign!!)

        recyclerView!!.adapter = testAdapter

        testAdapter!!.setAnswerListener(this)


    }

    /**
     * Called by the adapter with the typed text; it stores that text and binds the keyboard action
     * of that field.
     */
    override fun onGetAnswer(s: String, editText: EditText) {
        editTextAnswer = s


        // Each call replaces the field's editor listener, so only the latest binding reacts.
        editText.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                recyclerView!!.scrollToPosition(multiplyNumber)
                if (!TextUtils.isEmpty(editTextAnswer)) {

                    Log.e("editTextAnswer", editTextAnswer!! + "  " + this.answer)

                    var checkString: String? = null
                    var s = answerText()
                    var index = s.indexOf(".")

                    // Same comparison as the Go button: a whole answer loses its ".0", anything
                    // else is compared as `answer.toString()`.
                    if (s.substring(index) == ".0" || s.substring(index) == ".00") {
                        checkString = s.substring(0, index)
                    } else {
                        checkString = this.answer.toString()
                    }

                    Log.e("editTextAnswer", editTextAnswer!! + "  " + checkString)

                    if (editTextAnswer == checkString)
                        createTest()
                    else
                        Toast.makeText(this, "Wrong", Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(this, "Please enter answer..", Toast.LENGTH_SHORT).show()

                }

                // Only the Next action is consumed; other editor actions return false and keep
                // their default handling.
                handled = true
            }
            handled
        }
    }


}
