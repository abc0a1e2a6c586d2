/*
 * Exercises the level grid. Each test opens LevelActivity with an operation sign and theme
 * position, lays out its cells and checks the intent that a tap or dialog sends. With a network, a
 * tap goes through the full-screen ad, whose dismissal is logged before the table opens; with no
 * active network, the table opens with no dismissal logged. The multiple dialog is followed
 * through to the screen it opens, and the menu, back key and banner are checked on one screen.
 */
package com.symerel.multiplicationtable

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LevelActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The operation here is always "Table"; position picks the theme and defaults to 0, the
     * multiplication slot.
     */
    private fun level(sign: Int, position: Int = 0): LevelActivity {
        val intent = Intent(app, LevelActivity::class.java).putExtra("operation", "Table")
            .putExtra("sign", app.getString(sign)).putExtra("theme_position", position)
        return Robolectric.buildActivity(LevelActivity::class.java, intent).setup().get()
    }

    private fun cell(activity: LevelActivity, position: Int): View =
        rowViews(activity.findViewById(R.id.recyclerView))[position]

    @Test
    fun levelTapOpensItsTableThroughTheAdWhenOnline() {
        val activity = level(R.string.sign_multiplication)
        // Multiplication shows 100 levels; cell 4 is labelled 5 and opens table 5.
        assertEquals(100, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val cell = cell(activity, 4)
        assertEquals("5", cell.findViewById<TextView>(R.id.txt_level).text)
        cell.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsLevelActivity::class.java.name, started.component!!.className)
        assertEquals(5, started.getIntExtra("tbl_no", 0))
        assertEquals(app.getString(R.string.sign_multiplication), started.getStringExtra("sign"))
        // The default network state here counts as online, so this tap goes through the ad, and
        // the log line shows its dismissal ran.
        assertTrue(ShadowLog.getLogs().any { it.msg == "FullScreen ad dismissed" })
    }

    @Test
    fun offlineLevelTapOpensItsTableWithoutAd() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes ConnectionDetector_check report offline. The tap then opens
        // table 1 with no dismissal logged.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(ConnectionDetector_check(app).isConnectingToInternet())
        val activity = level(R.string.sign_addition, 1)
        cell(activity, 0).performClick()
        assertEquals(1, shadowOf(activity).nextStartedActivity.getIntExtra("tbl_no", 0))
        assertFalse(ShadowLog.getLogs().any { it.msg == "FullScreen ad dismissed" })
    }

    @Test
    fun rangeTapPassesItsFirstNumber() {
        val activity = level(R.string.sign_square, 4)
        // The square theme at position 4 shows 10 range cells. Cell 3 covers 30-40 and passes both
        // ends as first_number and second_number, with isCube set.
        assertEquals(10, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
        val cell = cell(activity, 3)
        assertEquals("30-40", cell.findViewById<TextView>(R.id.txt_level).text)
        cell.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsLevelActivity::class.java.name, started.component!!.className)
        assertEquals(30, started.getIntExtra("first_number", -1))
        assertEquals(40, started.getIntExtra("second_number", -1))
        assertTrue(started.getBooleanExtra("isCube", false))
    }

    @Test
    fun multipleDialogOpensACustomTable() {
        val activity = level(R.string.sign_multiplication)
        fun dialog(): AlertDialog {
            // Each call taps btn_multiple again and returns the newest dialog, so every step below
            // works on a fresh dialog.
            activity.findViewById<View>(R.id.btn_multiple).performClick()
            return ShadowAlertDialog.getLatestAlertDialog()
        }

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the work posted by the dialog button run before the toast and the intent are
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals("Please enter number..", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        var open = dialog()
        open.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(open.isShowing)

        open = dialog()
        // Number 7 with 5 cells gives rows 7 × 1 to 7 × 5, so row 2 is 7 × 3 = 21.
        open.findViewById<EditText>(R.id.edit_number).setText("7")
        open.findViewById<EditText>(R.id.edit_number_cell).setText("5")
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MultipleActivity::class.java.name, started.component!!.className)

        // The started intent is fed straight into a new MultipleActivity to check what it builds
        // from those extras.
        val multiple = Robolectric.buildActivity(MultipleActivity::class.java, started).setup().get()
        val rows = rowViews(multiple.findViewById(R.id.recyclerView))
        assertEquals(5, rows.size)
        assertEquals("7 × 3 = 21", (rows[2] as TextView).text.toString())
        assertEquals(View.GONE, multiple.findViewById<View>(R.id.btn_practice).visibility)
    }

    @Test
    fun menuOpensSettingsBackOpensTheMenuAndTheBannerLoads() {
        val activity = level(R.string.sign_division, 8)
        // The banner view is expected to show light grey once its ad request has loaded.
        assertEquals(Color.LTGRAY, (activity.findViewById<View>(R.id.adView).background as ColorDrawable).color)

        activity.findViewById<View>(R.id.btn_level_type).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the setting item, as a tap on that entry
        // would call it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.setting))
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Back from the level grid starts MainActivity.
        activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
