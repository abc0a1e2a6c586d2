/*
 * Main menu screen: it loads the activity_main layout, finds its views, fills two text views with
 * styled sample square and cube lines, and attaches click handlers to the menu cards. Each
 * operation card calls passIntent with a title string, a sign string and a theme position, which
 * opens LevelActivity. The settings icon opens SettingActivity, and the rate card starts an
 * external view intent. The view fields are shared state: init fills them, and only after that do
 * setClick and the rest of the class dereference them. Pressing back shows a confirmation dialog
 * instead of leaving directly.
 */
package com.symerel.multiplicationtable

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import com.thekhaeng.pushdownanim.PushDownAnim

class MainActivity : AppCompatActivity() {
    /**
     * Every view field starts as null and is assigned in init, so each one must be found in the
     * layout before setClick dereferences it with !!.
     */
    internal var btn_multiplication_table: CardView?=null
    internal var btn_addition:CardView?=null
    internal var btn_subtraction:CardView?=null
    internal  var btn_division:CardView?=null
    internal  var btn_square_cube:CardView?=null
    internal var btn_setting:ImageView?=null
    internal var btn_rate_us:CardView?=null
    internal var btn_cube_root:CardView?=null
    internal var btn_square:CardView?=null
    internal var btn_square_root:CardView?=null
    internal var btn_factorial:CardView?=null
    internal var app_bar:RelativeLayout?=null
    internal var txt_square:TextView?=null
    internal var txt_cube:TextView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This order is required because init assigns the fields that setClick dereferences.
        // Swapping the two calls would throw a NullPointerException on the first card.
        init()
        setClick()
    }
    private fun setClick() {
        // Each of the nine operation cards passes a different theme position from 0 to 8. The
        // numbers do not follow the card order: division sends 8 and factorial sends 3.
        btn_multiplication_table!!.setOnClickListener {
            val operation = getString(R.string.multiplication_table)
            val sign_multiplication = getString(R.string.sign_multiplication)
            passIntent(operation,sign_multiplication,0)
        }

        btn_addition!!.setOnClickListener {
            val operation = getString(R.string.addition)
            val sign_addition = getString(R.string.sign_addition)
            passIntent(operation,sign_addition,1)
        }

        btn_subtraction!!.setOnClickListener {
            val operation = getString(R.string.subtraction)
            val sign_subtraction = getString(R.string.sign_subtraction)
            passIntent(operation,sign_subtraction,2)
        }

        btn_division!!.setOnClickListener {
            val operation = getString(R.string.division)
            val sign_division = getString(R.string.sign_division)
            passIntent(operation,sign_division,8)
        }

        btn_square_cube!!.setOnClickListener {
            val operation = getString(R.string.square_cube_table)
            val sign_cube = getString(R.string.sign_cube)
            passIntent(operation,sign_cube,6)
        }
        btn_square!!.setOnClickListener {
            val operation = getString(R.string.square_table)
            val sign_square = getString(R.string.sign_square)
            passIntent(operation,sign_square,4)
        }

        btn_square_root!!.setOnClickListener {
            val operation = getString(R.string.square_root_table)
            val sign_square_root = getString(R.string.sign_square_root)
            passIntent(operation,sign_square_root,5)
        }

        btn_cube_root!!.setOnClickListener {
            val operation = getString(R.string.cube_root_table)
            val sign_cube_root = getString(R.string.sign_cube_root)
            passIntent(operation,sign_cube_root,7)
        }

        btn_factorial!!.setOnClickListener {
            val operation = getString(R.string.factorial_table)
            val sign_factorial = getString(R.string.sign_factorial)
            passIntent(operation,sign_factorial,3)
        }
        btn_rate_us!!.setOnClickListener {
            try {
                // ACTION_VIEW with a web URI lets the system choose an installed app that can
                // handle the address.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"))
                )
            }

        }

        btn_setting!!.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        // Only the views listed here get the press effect. They shrink by a fixed 5 dp in
        // MODE_STATIC_DP, take 50 ms to push down and 125 ms to release, and use the default
        // interpolator both ways.
        PushDownAnim.setPushDownAnimTo(btn_addition, btn_subtraction, btn_multiplication_table, btn_square_cube,
            btn_division,btn_setting,btn_cube_root,btn_square,btn_square_root)
            .setScale(PushDownAnim.MODE_STATIC_DP, 5f).setDurationPush(50).setDurationRelease(125)
            .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
            .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
    }

    /**
     * All three extras use plain string keys, so any receiving screen must read them back as
     * "operation", "sign" and "theme_position", with the last one as an Int.
     */
    fun passIntent(operation:String,sign:String,themePosition:Int) {
        val intent = Intent(this, LevelActivity::class.java)
        intent.putExtra("operation", operation)
        intent.putExtra("sign", sign)
        intent.putExtra("theme_position", themePosition)
        startActivity(intent)
    }

    private fun init() {
        btn_multiplication_table = findViewById(R.id.btn_multiplication_table)
        btn_addition = findViewById(R.id.btn_addition)
        btn_subtraction = findViewById(R.id.btn_subtracation)
        btn_division = findViewById(R.id.btn_division)
        btn_square_cube = findViewById(R.id.btn_square_cube)
        btn_setting = findViewById(R.id.btn_setting)
        btn_cube_root = findViewById(R.id.btn_cube_root)
        btn_square = findViewById(R.id.btn_square)
        btn_rate_us = findViewById(R.id.btn_rate_us)
        btn_square_root = findViewById(R.id.btn_square_root)
        btn_factorial = findViewById(R.id.btn_factorial)
        app_bar = findViewById(R.id.app_bar)
        // The app bar is tinted with the multiplication end color no matter which card is chosen
        // later.
        app_bar!!.setBackgroundColor(resources.getColor(R.color.multiplication_end_color))
        txt_square = findViewById(R.id.txt_square)

        txt_cube = findViewById(R.id.txt_cube)
        // Html.fromHtml turns the exponent into a superscript, and the two nested small tags
        // shrink it twice, so "2<sup>…2…</sup> = 4" is displayed as 2² = 4. setText replaces any
        // text from the layout, and append adds styled lines without losing their spans.
        txt_square!!.setText(Html.fromHtml("1<sup><small><small>2</small></small></sup> = 1"))
        txt_square!!.append("\n")
        txt_square!!.append(Html.fromHtml("2<sup><small><small>2</small></small></sup> = 4"))
        txt_square!!.append("\n")
        txt_square!!.append(Html.fromHtml("3<sup><small><small>2</small></small></sup> = 9"))

        // This builds the same three-line layout for cubes: 1³ = 1, 2³ = 8 and 3³ = 27.
        txt_cube!!.setText(Html.fromHtml("1<sup><small><small>3</small></small></sup> = 1"))
        txt_cube!!.append("\n")
        txt_cube!!.append(Html.fromHtml("2<sup><small><small>3</small></small></sup> = 8"))
        txt_cube!!.append("\n")
        txt_cube!!.append(Html.fromHtml("3<sup><small><small>3</small></small></sup> = 27"))
    }

    /**
     * super.onBackPressed is never called, so back always opens this dialog instead of closing the
     * screen.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        // Because the dialog is not cancelable, the back key and outside touches do not dismiss
        // it. Only Yes or No closes it.
        builder.setCancelable(false)
        builder.setMessage(resources.getString(R.string.exiterror))
        // finishAffinity finishes this activity together with the activities below it in the task
        // that share its affinity.
        builder.setPositiveButton(resources.getString(R.string.yes)) { dialog, which -> ActivityCompat.finishAffinity(this@MainActivity) }
        // Cancelling only dismisses the dialog and leaves the menu showing.
        builder.setNegativeButton(resources.getString(R.string.no)) { dialog, which -> dialog.cancel() }
        val dialog = builder.create()
        dialog.show()
    }
}
