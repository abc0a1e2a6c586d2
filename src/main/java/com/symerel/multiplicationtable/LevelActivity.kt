/*
 * Shows a grid of levels for one arithmetic operation, picked by the "operation" and "sign"
 * extras, and opens a detail screen when a level is tapped, sometimes after an interstitial ad.
 * onCreate applies the theme at "theme_position", wires the views and adapter in init, then loads
 * the banner. onResume clears interstitialCanceled and, when ADS_VISIBILITY is "YES", asks for a
 * new interstitial if a connection exists. onPause drops that ad and blocks level taps until the
 * next resume. A plain level tap either shows the ad, whose dismissal or show failure calls
 * ContinueIntent, or calls ContinueIntent directly; cube taps and the multiple dialog open their
 * screens with no ad.
 */
package com.symerel.multiplicationtable

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.symerel.multiplicationtable.adapter.LevelAdapter
import com.symerel.multiplicationtable.utils.Constants
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.thekhaeng.pushdownanim.PushDownAnim

/**
 * Registered with the LevelAdapter built in init as both its click listener and its cube listener.
 */
class LevelActivity : AppCompatActivity(), LevelAdapter.OnClick, LevelAdapter.OnCubeClick {
    internal var btn_back: ImageView? = null
    internal var app_bar: RelativeLayout? = null
    internal var txt_header: TextView? = null
    internal var recyclerView: RecyclerView? = null
    internal var btn_level_type: ImageView? = null
    internal var btn_multiple: Button? = null
    internal var background: LinearLayout? = null
    /**
     * Set to 10 for the five single-operand signs and to 100 for all others, then passed to
     * LevelAdapter.
     */
    internal var level_size: Int = 0
    private var operation: String? = null
    internal var sign: String? = null
    /**
     * One-based level number written by onclick and read later by ContinueIntent, which may run
     * from the ad callback after the tap has returned.
     */
    internal var Mainposition: Int = 0

    /**
     * True only when sign equals one of the five single-operand sign strings; forwarded to the
     * adapter and to the detail screens.
     */
    internal var isCube: Boolean = false
    internal var startColor: Int = 0
    internal var endColor: Int = 0
    internal var cellSize = 0
    internal var THEMEPOSITION = 0
    /**
     * Non-null only after a successful load that has not yet been shown; dismissal, show failure,
     * a failed load and onPause all set it back to null.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * True from onPause until the next onResume; while it is set, onclick neither shows an ad nor
     * navigates.
     */
    internal var interstitialCanceled = false
    internal lateinit var cd: ConnectionDetector_check
    lateinit var mAdView: AdView

    /**
     * Attached to the interstitial just before show; both dismissal and show failure clear the ad
     * so it is not shown again, then open the level.
     */
    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.e("LOGGG", "FullScreen ad dismissed")
                mInterstitialAd = null
                ContinueIntent()
            }

            // With no ad to wait for, the tapped level opens at once.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                mInterstitialAd = null
                ContinueIntent()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
            }

            override fun onAdClicked() {
                // Called when ad is clicked.
            }
        }

    /**
     * The theme must be set before setContentView for the inflated views to use it; an index
     * outside Constants.theme would throw here, and a missing extra falls back to theme 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        THEMEPOSITION = intent.getIntExtra("theme_position", 0)
        setTheme(Constants.theme[THEMEPOSITION])

        setContentView(R.layout.activity_level)

        init()
        showbanner()
    }

    /**
     * The banner request is made on every create, whatever ADS_VISIBILITY says.
     */
    private fun showbanner() {
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * Overload with no arguments, separate from the platform setTheme(int). It needs app_bar and
     * btn_multiple to be found first, so init calls it only after the findViewById calls. It
     * paints both with a start/end colour pair taken from THEMEPOSITION.
     */
    fun setTheme() {
        startColor = Constants.startColor[THEMEPOSITION]
        endColor = Constants.endColor[THEMEPOSITION]

        app_bar!!.background = Constants.getDrawable(applicationContext, startColor, endColor)
        btn_multiple!!.background =
            Constants.getButtonDrawable(0, 0, applicationContext, startColor, endColor)
    }

    private fun init() {

        // Either extra may be null; a null sign matches none of the sign strings and takes the
        // 100-level branch.
        operation = intent.getStringExtra("operation")
        sign = intent.getStringExtra("sign")

        btn_multiple = findViewById(R.id.btn_multiple)
        txt_header = findViewById(R.id.txt_header)
        recyclerView = findViewById(R.id.recyclerView)
        btn_back = findViewById(R.id.btn_back)
        btn_level_type = findViewById(R.id.btn_level_type)
        background = findViewById(R.id.background)
        app_bar = findViewById(R.id.app_bar)

        setTheme()

        btn_back!!.setOnClickListener { backIntent() }

        txt_header!!.text = operation

        // Example: the square-root sign gives isCube true and 10 levels, while any two-operand
        // sign gives 100 levels; both branches use 4 columns.
        if (sign == getString(R.string.sign_cube) || sign == getString(R.string.sign_square) || sign == getString(
                R.string.sign_cube_root
            ) || sign == getString(R.string.sign_square_root) || sign == getString(R.string.sign_factorial)
        ) {
            isCube = true
            level_size = 10
            cellSize = 4
        } else {
            isCube = false
            level_size = 100
            cellSize = 4
        }


        recyclerView!!.layoutManager = GridLayoutManager(applicationContext, cellSize)

        // The adapter gets the application context, not this activity, along with the size, mode
        // and theme index.
        val levelAdapter = LevelAdapter(applicationContext, level_size, isCube, THEMEPOSITION)
        recyclerView!!.adapter = levelAdapter
        levelAdapter.setListener(this)
        levelAdapter.setCubeListener(this)

        PushDownAnim.setPushDownAnimTo(btn_multiple).setScale(PushDownAnim.MODE_STATIC_DP, 5.0f)
            .setDurationPush(50).setDurationRelease(125)
            .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
            .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)

        btn_multiple!!.setOnClickListener { showMultipleDialog() }

        btn_level_type!!.setOnClickListener { v -> showMenu(v) }


    }

    /**
     * Builds a non-cancelable dialog with two number fields and a title set to operation. OK opens
     * MultipleActivity only when both fields hold text, passing that text as unparsed strings with
     * the current operation, sign, mode and theme. When a field is empty, a toast asks for a
     * number instead.
     */
    private fun showMultipleDialog() {

        val layout = LayoutInflater.from(this).inflate(R.layout.dialog_multiple, null)
        val alert = AlertDialog.Builder(this)
        alert.setView(layout)

        // Dialog view connection
        val dialogTitle = layout.findViewById<TextView>(R.id.dialogTitle)
        val edit_number = layout.findViewById<EditText>(R.id.edit_number)
        val edit_number_cell = layout.findViewById<EditText>(R.id.edit_number_cell)

        dialogTitle.text = operation

        // Dialog button click set
        alert.setCancelable(false)
            .setPositiveButton("OK") { dialog, id ->

                if (!TextUtils.isEmpty(edit_number.text.toString()) && !TextUtils.isEmpty(
                        edit_number_cell.text.toString()
                    )
                ) {
                    val intent = Intent(this@LevelActivity, MultipleActivity::class.java)
                    intent.putExtra("tbl_no", edit_number.text.toString())
                    intent.putExtra("multi_no", edit_number_cell.text.toString())
                    intent.putExtra("operation", operation)
                    intent.putExtra("sign", sign)
                    intent.putExtra("isCube", isCube)
                    intent.putExtra("theme_position", THEMEPOSITION)
                    startActivity(intent)
                    dialog.cancel()
                } else
                    Toast.makeText(this, "Please enter number..", Toast.LENGTH_SHORT).show()

            }
            .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }

        val alertDialog = alert.create()
        alertDialog.show()

    }

    /**
     * Starts a new MainActivity rather than finishing this one; the back key goes the same way
     * because onBackPressed does not call super.
     */
    private fun backIntent() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun onBackPressed() {
        backIntent()
    }

    /**
     * Only the setting item starts an activity, yet the listener returns true for every item, so
     * all clicks count as handled.
     */
    fun showMenu(v: View) {
        val popup = PopupMenu(this, v)
        popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)

        popup.setOnMenuItemClickListener {
            if (it.itemId == R.id.setting) {
                startActivity(Intent(this, SettingActivity::class.java))
            }
            true
        }

        popup.show()
    }

    /**
     * Opens the detail screen at once with the two numbers from the adapter, position + 1 as
     * tbl_no and the isCube flag, never showing an ad.
     */
    override fun oncubeclick(firstNumber: Int, secondNumber: Int, position: Int) {
        val intent = Intent(this@LevelActivity, DetailsLevelActivity::class.java)
        intent.putExtra("first_number", firstNumber)
        intent.putExtra("tbl_no", position + 1)
        intent.putExtra("operation", operation)
        intent.putExtra("second_number", secondNumber)
        intent.putExtra("sign", sign)
        intent.putExtra("theme_position", THEMEPOSITION)
        intent.putExtra("isCube", isCube)
        startActivity(intent)
    }

    /**
     * Example: tapping the first cell gives position 0, so Mainposition becomes 1. When no ad has
     * loaded, navigation happens at once.
     */
    override fun onclick(position: Int) {
        Mainposition = position + 1

        if (!interstitialCanceled) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback
                mInterstitialAd?.show(this)
            } else {
                ContinueIntent()
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        }
    }

    /**
     * Clearing the ad here means a resumed activity never shows an ad that was loaded before the
     * pause.
     */
    override fun onPause() {
        mInterstitialAd = null
        interstitialCanceled = true
        super.onPause()
    }

    /**
     * A new ConnectionDetector_check is made on each call; without a connection no request is sent
     * and mInterstitialAd stays as it was. Loading is asynchronous, so the ad may arrive well
     * after onResume has returned.
     */
    private fun CallNewInterstitial() {
        cd = ConnectionDetector_check(this)
        if (cd.isConnectingToInternet()) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                getString(R.string.admob_interstitial_id),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(p0: LoadAdError) {
                        Log.d("", p0.toString())
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(p0: InterstitialAd) {
                        mInterstitialAd = p0
                    }
                })
        }


    }

    /**
     * Unlike oncubeclick, sends only tbl_no, operation, sign and theme, with no isCube flag and no
     * first or second number.
     */
    private fun ContinueIntent() {
        val intent = Intent(this@LevelActivity, DetailsLevelActivity::class.java)
        intent.putExtra("tbl_no", Mainposition)
        intent.putExtra("operation", operation)
        intent.putExtra("sign", sign)
        intent.putExtra("theme_position", THEMEPOSITION)
        startActivity(intent)
    }

    /**
     * The flag is cleared before the new ad request, so taps made while that request is pending go
     * straight to the level.
     */
    override fun onResume() {
        super.onResume()

        interstitialCanceled = false

        if (resources.getString(R.string.ADS_VISIBILITY) == "YES")
            CallNewInterstitial()


    }
}
