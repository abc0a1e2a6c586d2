/*
 * Checks the home screen. The package's launch intent must point at MainActivity, and each
 * operation card must open LevelActivity with its own operation, sign and theme position. The rate
 * button and settings icon must start their screens, and back must ask before the activity
 * finishes.
 */
package com.symerel.multiplicationtable

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built in a field initializer, so JUnit's new instance for each test gives every test a
     * freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launcherIsTheMainMenu() {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // In the plain text the exponent digit follows the base with no mark, so "22 = 4" is 2
        // squared and "23 = 8" is 2 cubed.
        assertEquals("12 = 1\n22 = 4\n32 = 9", activity.findViewById<TextView>(R.id.txt_square).text.toString())
        assertEquals("13 = 1\n23 = 8\n33 = 27", activity.findViewById<TextView>(R.id.txt_cube).text.toString())
    }

    @Test
    fun eachCardOpensItsOperationLevels() {
        // Positions 0 to 8 follow the order of the arrays in Constants, so a card's theme_position
        // picks its theme and colors.
        val cards = listOf(
            Triple(R.id.btn_multiplication_table, R.string.multiplication_table, R.string.sign_multiplication) to 0,
            Triple(R.id.btn_addition, R.string.addition, R.string.sign_addition) to 1,
            Triple(R.id.btn_subtracation, R.string.subtraction, R.string.sign_subtraction) to 2,
            Triple(R.id.btn_factorial, R.string.factorial_table, R.string.sign_factorial) to 3,
            Triple(R.id.btn_square, R.string.square_table, R.string.sign_square) to 4,
            Triple(R.id.btn_square_root, R.string.square_root_table, R.string.sign_square_root) to 5,
            Triple(R.id.btn_square_cube, R.string.square_cube_table, R.string.sign_cube) to 6,
            Triple(R.id.btn_cube_root, R.string.cube_root_table, R.string.sign_cube_root) to 7,
            Triple(R.id.btn_division, R.string.division, R.string.sign_division) to 8
        )
        for ((card, position) in cards) {
            activity.findViewById<View>(card.first).performClick()
            // nextStartedActivity removes the intent it returns, so each loop turn sees only the
            // card just clicked.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(LevelActivity::class.java.name, started.component!!.className)
            assertEquals(activity.getString(card.second), started.getStringExtra("operation"))
            assertEquals(activity.getString(card.third), started.getStringExtra("sign"))
            assertEquals(position, started.getIntExtra("theme_position", -1))
        }
    }

    @Test
    fun rateUsOpensTheStoreAndTheIconOpensSettings() {
        activity.findViewById<View>(R.id.btn_rate_us).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Only the store address prefix is checked, not the page for this app.
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/"))

        activity.findViewById<View>(R.id.btn_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksBeforeExiting() {
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.exiterror), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // Declining closes the dialog and leaves the activity running; the looper idle lets the
        // posted dismissal run first.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming on a second back finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
