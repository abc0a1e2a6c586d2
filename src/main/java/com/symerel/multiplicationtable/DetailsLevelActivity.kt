/*
 * Shows one arithmetic table for a number picked on the previous screen and can read its rows
 * aloud, one after another. onCreate applies the theme from the intent. init then reads
 * preferences and extras, binds the views and the DetailsAdapter, and wires the play button;
 * setMethods must follow init because it uses the practice button that init finds. Pressing play
 * starts a CountDownTimer that restarts itself, and each run's single tick calls setFormat.
 * setFormat advances multiply_no, computes the row's result, builds speakString directly or
 * through speakFormat, and hands it to speakOut. multiply_no, isPlay and isTimer are shared by the
 * timer, the buttons and back navigation.
 */
package com.symerel.multiplicationtable

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.symerel.multiplicationtable.adapter.DetailsAdapter
import com.symerel.multiplicationtable.utils.Constants
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.thekhaeng.pushdownanim.PushDownAnim

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class DetailsLevelActivity : AppCompatActivity(), TextToSpeech.OnInitListener {

    internal var recyclerView: RecyclerView? = null
    internal var detailsAdapter: DetailsAdapter? = null
    internal var txt_header: TextView? = null
    internal var img_floating: ImageView? = null
    internal var app_bar: RelativeLayout? = null
    internal var background: RelativeLayout? = null
    internal var btn_practice: Button? = null
    internal var btn_back: ImageView? = null
    internal var btn_floating: RelativeLayout? = null
    /**
     * Index into the Constants theme, colour and cell arrays; it is read from the intent and
     * passed on to TestActivity.
     */
    internal var THEMEPOSITION = 0
    internal var startColor: Int = 0
    internal var endColor:Int = 0
    internal var pref: SharedPreferences? = null
    /**
     * Number of rows in the table: 20 when the preference is unset or 0, and 10 in cube mode.
     */
    internal var max_multiply_no: Int = 0
    /**
     * Row last spoken; it is 0 before playback has spoken any row, so the next tick speaks row 1.
     */
    internal var multiply_no: Int = 0
    internal var firstmultiply_no: Int = 0
    internal var secondmultiply_no: Int = 0
    internal var table_no: Int = 0
    /**
     * Play state of the floating button: true while playback is on and the pause icon shows.
     */
    internal var isPlay: Boolean = false
    internal var countDownTimer: CountDownTimer? = null
    lateinit var mAdView: AdView
    private var tts: TextToSpeech? = null
    internal var format: String? = null
    internal var speechRate: Float = 0.0f
    internal var isAutoPlay: Boolean = false
    internal var operation: String? = null
    /**
     * True from a timer run's tick until its onFinish; the handlers check it before
     * countDownTimer!! because it can only become true after setSpeech has created the timer.
     */
    internal var isTimer: Boolean = false
    internal var isCube: Boolean = false
    internal var speakString: String? = null
    internal var sign: String? = null
    internal var isSound: Boolean = false
    /**
     * English symbols keep the decimal point as "." whatever the device locale, so the formatted
     * text can be parsed back with parseDouble.
     */
    private val twoDForm = DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        THEMEPOSITION = intent.getIntExtra("theme_position", 0)
        // This is the platform setTheme(Int), which has to run before setContentView for the style
        // to apply; the no-argument setTheme below only colours views.
        setTheme(Constants.theme[THEMEPOSITION])
        setContentView(R.layout.activity_detail_level)

        init()
        setMethods()
        showbanner()
    }

    private fun showbanner() {

        mAdView = findViewById<AdView>(R.id.adView)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

    }

    /**
     * Colours the app bar, page background, practice button and play button from the Constants
     * arrays for THEMEPOSITION; it dereferences the views with !!, so it can run only after init
     * has found them.
     */
    fun setTheme() {
        startColor = Constants.startColor[THEMEPOSITION]
        endColor = Constants.endColor[THEMEPOSITION]
        app_bar!!.background = Constants.getDrawable(applicationContext, startColor, endColor)
        background!!.background = resources.getDrawable(Constants.levelCell[THEMEPOSITION])
        btn_practice!!.background =
            Constants.getButtonDrawable(0, 0, applicationContext, startColor, endColor)
        btn_floating!!.background =
            Constants.getFloatingButton(applicationContext, startColor, endColor)
    }

    private fun setMethods() {
        // Stops any playback and resets the icon, then opens TestActivity with the same table,
        // sign, theme and cube flag.
        btn_practice!!.setOnClickListener(View.OnClickListener {
            isPlay = false
            if (isTimer)
                countDownTimer!!.cancel()
            img_floating!!.setImageResource(R.drawable.ic_play_arrow_black_24dp)

            val intent = Intent(this@DetailsLevelActivity, TestActivity::class.java)
            intent.putExtra("tbl_no", table_no)
            intent.putExtra("sign", sign)
            intent.putExtra("theme_position", THEMEPOSITION)
            intent.putExtra("operation", operation)
            intent.putExtra("isCube", isCube)
            startActivity(intent)
        })
    }


    fun setSpeech() {
        // The interval (20 s) is longer than the run (4.5 s, or 5.5 s in cube mode), so
        // CountDownTimer calls onTick once right at start and then onFinish; each run therefore
        // speaks one row.
        countDownTimer = object : CountDownTimer(if (isCube) 5500L else 4500L, 20000L) {

            override fun onTick(millisUntilFinished: Long) {
                isTimer = true
                Log.e("time===", "" + isTimer)
                setFormat()
            }

            override fun onFinish() {
                isTimer = false
                // Restarting from onFinish makes the timer loop, one row per run, until a button,
                // back navigation, onDestroy or the end of the table cancels it.
                countDownTimer!!.start()
            }

        }.start()
    }


    /**
     * Finds the cube root by bisection on [0, n], which contains the root when n is at least 1.
     * For n = 27 the midpoints go 13.5, 6.75, 3.375, 1.6875 and so on, narrowing towards 3 until
     * mid cubed is within 1e-7 of 27.
     */
    private fun cubicRoot(n: Double): Double {
        // set boundaries:
        var min = 0.0
        var max = n

        // bisect until mid^3 is close enough to n
        while (true) {
            val mid = (min + max) / 2
            if (diff(n, mid) <= 0.0000001) {
                return mid
            } else if (mid * mid * mid > n) {
                max = mid
            } else {
                min = mid
            }
        }
    }


    /**
     * Runs on each timer tick. For example, with multiplication, table 7 and multiply_no 2, it
     * becomes 3, iCal is 21.0, and the explain format speaks "7 times 3 equal 21".
     */
    fun setFormat() {

        var iCal: Double = 0.0
        // multiply_no is raised before it is used, so the first step speaks row 1, the last the
        // table's last row, and every operation below sees a value of at least 1.
        if (multiply_no < max_multiply_no) {
            multiply_no++

            if (sign == getString(R.string.sign_addition)) {
                iCal = (table_no + multiply_no).toDouble()

            } else if (sign == getString(R.string.sign_subtraction)) {
                iCal = (table_no - multiply_no).toDouble()
            } else if (sign == getString(R.string.sign_multiplication)) {
                iCal = (table_no * multiply_no).toDouble()

            } else if (sign == getString(R.string.sign_division)) {
                // Rounded to two decimals as the table shows it, e.g. 7 / 2 gives 3.5. The
                // divisor here is never 0.
                iCal = twoDForm.format(table_no.toDouble() / multiply_no).toDouble()

            } else if (sign == getString(R.string.sign_cube)) {
                // Cube, square, their roots and factorial work on a single number, the table
                // number plus the row; for example, table 4 row 2 cubes 6 to 216.
                iCal = ((table_no + multiply_no) * (table_no + multiply_no) * (table_no + multiply_no)).toDouble()
            } else if (sign == getString(R.string.sign_square)) {
                iCal = ((table_no + multiply_no) * (table_no + multiply_no)).toDouble()
            } else if (sign == getString(R.string.sign_cube_root)) {

                // The cube root of 10 is about 2.1544, which formats to "2.15" and parses back to
                // 2.15.
                val value = twoDForm.format(cubicRoot((table_no + multiply_no).toDouble()))
                iCal = java.lang.Double.parseDouble(value)
            } else if (sign == getString(R.string.sign_square_root)) {
                var b = twoDForm.format(Math.sqrt((table_no + multiply_no).toDouble()))

                iCal = java.lang.Double.parseDouble(b)
            } else if (sign == getString(R.string.sign_factorial)) {


                // The factorial is computed as a Double, e.g. 5 gives 120.0.
                iCal = calcFactorial(table_no + multiply_no)
            }

            if (format == getString(R.string.simple_format)) {

                // The simple format uses iCal unformatted, so a whole result keeps its ".0", as in
                // "3 4 Za 12.0".
                speakString = table_no.toString() + " " + multiply_no.toString() + " Za " + iCal
            } else if (format == getString(R.string.explain_format)) {
                speakFormat("equal", iCal)
            }

            // The "read yourself" format sets no speakString: its rows step by in silence.
            if (isSound) {
                speakOut(speakString ?: "")
            }

        } else {

            // Reached on the tick after the last row. Cancelling stops the loop; with auto play
            // the timer starts again and multiply_no is reset, so the new run's first tick speaks
            // row 1 again.
            countDownTimer!!.cancel()
            if (isAutoPlay) {
                countDownTimer!!.start()
                multiply_no = 0
            }
        }
    }

    fun speakFormat(s: String, iCal: Double) {
        var calString: String
        // Double.toString of a finite value always contains a dot, including in exponent form.
        var dotindex: Int = iCal.toString().indexOf(".")

        calString = (iCal).toString()

        // Drops a zero fraction so whole results are spoken without ".0": 21.0 becomes "21", while
        // 2.33 stays "2.33".
        if (iCal.toString().substring(dotindex) == ".0" || iCal.toString().substring(dotindex) == ".00") {
            calString = iCal.toString().substring(0, dotindex)
        }

        // Binary operations read the table and the row as two operands; the branches from square
        // onward read their sum as one operand, as in "6 Square  equal 36".
        if (sign == getString(R.string.sign_addition)) {
            speakString =
                    table_no.toString() + " plus " + multiply_no.toString() + " " + s + " " + calString
        } else if (sign == getString(R.string.sign_subtraction)) {

            speakString =
                    table_no.toString() + " minus " + multiply_no.toString() + " " + s + " " + calString

        } else if (sign == getString(R.string.sign_division)) {

            speakString =
                    table_no.toString() + " divide " + multiply_no.toString() + " " + s + " " + calString

        } else if (sign == getString(R.string.sign_multiplication)) {

            speakString =
                    table_no.toString() + " times " + multiply_no.toString() + " " + s + " " + calString

        } else if (sign == getString(R.string.sign_square)) {

            speakString =
                    (table_no + multiply_no).toString() + " Square " + " " + s + " " + calString

        } else if (sign == getString(R.string.sign_square_root)) {

            speakString =
                    (table_no + multiply_no).toString() + " Square root " + " " + s + " " + calString

        } else if (sign == getString(R.string.sign_cube)) {

            speakString =
                    (table_no + multiply_no).toString() + " cube " + " " + s + " " + calString

        } else if (sign == getString(R.string.sign_cube_root)) {


            speakString =
                    (table_no + multiply_no).toString() + " cube root" + " " + s + " " + calString


        } else if (sign == getString(R.string.sign_factorial)) {

            speakString =
                    (table_no + multiply_no).toString() + " factorial" + " " + s + " " + calString

        }


        Log.e("speakString", "" + speakString)

    }

    private fun init() {

        // Defaults apply when a key is missing: auto play and sound are on, the format is null and
        // the row count is 0.
        pref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        max_multiply_no = pref!!.getInt("multi_no", 0)
        format = pref!!.getString("format", null)
        isAutoPlay = pref!!.getBoolean("auto_play", true)
        speechRate = pref!!.getFloat("speech_rate", 0.0f)

        firstmultiply_no = intent.getIntExtra("first_number", 0)
        secondmultiply_no = intent.getIntExtra("second_number", 0)
        sign = intent.getStringExtra("sign")
        isCube = intent.getBooleanExtra("isCube", false)
        // Creating the engine starts its setup asynchronously; the outcome arrives later in
        // onInit, which sets the language and rate.
        tts = TextToSpeech(this, this)
        table_no = intent.getIntExtra("tbl_no", 0)
        operation = intent.getStringExtra("operation")
        isSound = pref!!.getBoolean("isSound", true)
        img_floating = findViewById<ImageView>(R.id.img_floating)
        app_bar = findViewById<RelativeLayout>(R.id.app_bar)
        btn_practice = findViewById<Button>(R.id.btn_practice)
        btn_floating = findViewById<RelativeLayout>(R.id.btn_floating)
        txt_header = findViewById<TextView>(R.id.txt_header)
        background = findViewById<RelativeLayout>(R.id.background)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val llm = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(llm)
        setTheme()
        txt_header!!.text = operation
        btn_back = findViewById(R.id.btn_back)

        btn_back!!.setOnClickListener(View.OnClickListener {

            // Stops the timer only when a run is active, then leaves through onBackPressed.
            if (isTimer) {
                isPlay = false
                countDownTimer!!.cancel()
                img_floating!!.setImageResource(R.drawable.ic_play_arrow_black_24dp)
            }
            onBackPressed()
        })


        PushDownAnim.setPushDownAnimTo(btn_practice,btn_floating)
            .setScale(PushDownAnim.MODE_STATIC_DP, 5.0f)
            .setDurationPush(50)
            .setDurationRelease(125)
            .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
            .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)

        // 0 means no row count was saved, so the table falls back to 20 rows.
        if (max_multiply_no == 0) {
            max_multiply_no = 20
        }
        // Cube mode replaces the table number with the first_number extra and fixes the table at
        // 10 rows.
        if (isCube) {
            table_no = firstmultiply_no
            max_multiply_no = 10
        }
        Log.e("firstmultiply_no==", "" +operation)

        // Built only after the row count and table number are final, since the adapter receives
        // them as constructor values; sign!! requires the "sign" extra.
        detailsAdapter =
            DetailsAdapter(applicationContext, table_no, max_multiply_no, sign!!, THEMEPOSITION)

        recyclerView!!.setAdapter(detailsAdapter)

        btn_floating!!.setOnClickListener(View.OnClickListener {
            // Pausing cancels the timer but keeps multiply_no, so playing again continues from the
            // next row; setSpeech creates a fresh timer each time.
            if (isPlay) {
                isPlay = false

                countDownTimer!!.cancel()
                img_floating!!.setImageResource(R.drawable.ic_play_arrow_black_24dp)
            } else {
                isPlay = true
                setSpeech()
                img_floating!!.setImageResource(R.drawable.ic_pause_black_24dp)
            }
        })

        // With no saved format, rows are spoken in the explain format.
        if (TextUtils.isEmpty(format)) {
            format = getString(R.string.explain_format)
        }


    }

    /**
     * Multiplies 1 through num as a Double, which avoids Int overflow past 12!; past 170! the
     * result becomes Infinity.
     */
    private fun calcFactorial(num: Int): Double {
        var result = 1.0
        // for input below 1 the loop is skipped and 1 is returned
        for (i in 1..num) {
            result *= i.toDouble()
            Log.e("i-====", "" + i)
        }
        return result
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Stops playback on the way out so the timer does not keep speaking; super runs first.
        if (isTimer) {
            isPlay = false
            countDownTimer!!.cancel()
            img_floating!!.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        }
    }

    // Implements TextToSpeech.OnInitListener.
    override fun onInit(status: Int) {
        // check for successful instantiation
        if (status == TextToSpeech.SUCCESS) {
            // Locale.US matches the English words that speakFormat builds.
            val result = tts!!.setLanguage(Locale.US)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            } else {

                // speakOut skips empty text, so this call speaks nothing; the saved rate then
                // applies to later utterances.
                speakOut("")
                speechRate = pref!!.getFloat("speech_rate", 0.0f)
                tts!!.setSpeechRate(speechRate)
            }
        } else {
            Toast.makeText(baseContext, "TTS Engine Initilization Failed!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun speakOut(inputString: String) {
        if (!TextUtils.isEmpty(inputString)) {
            Log.e("s==", "" + inputString)
            // QUEUE_FLUSH drops anything still being spoken, so each row replaces the previous one
            // instead of queueing behind it.
            tts!!.speak(inputString, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    // Important to override activity onDestroy method and shutdown TTS.
    protected override fun onDestroy() {
        // The self-restarting play timer would otherwise keep speaking after the screen is gone.
        countDownTimer?.cancel()
        if (tts != null) {
            tts!!.stop()
            // stop ends the current utterance and shutdown releases the engine; nothing can be
            // spoken afterwards.
            tts!!.shutdown()
        }
        super.onDestroy()
    }

    // returns difference between n and mid^3 (absolute value)
    private fun diff(n: Double, mid: Double): Double {
        val a = mid * mid * mid
        // Absolute difference between n and mid cubed, the stopping measure for cubicRoot.
        return if (n > a) n - a else a - n
    }

}
