/*
 * Drives the table detail screen under Robolectric. Each screen is built from the intent extras a
 * level tap sends; the tests then lay out its rows and play them aloud through the shadowed
 * text-to-speech engine. Values written to "myPrefs" before a screen is built change its row
 * count, text size and speech, and they stay in force for later screens in the same test. play
 * advances the main looper clock so that a chosen number of rows is reached, and spoken() reads
 * what the last speech engine was asked to say.
 */
package com.symerel.multiplicationtable

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetailsLevelActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

    /**
     * Returns the started activity. Use screen instead when the test must drive the lifecycle
     * afterwards, as closingTheScreenStopsPlay does.
     */
    private fun table(sign: Int, tableNo: Int, firstNumber: Int? = null) = screen(sign, tableNo, firstNumber).get()

    private fun screen(sign: Int, tableNo: Int, firstNumber: Int? = null): ActivityController<DetailsLevelActivity> {
        val intent = Intent(app, DetailsLevelActivity::class.java).putExtra("operation", "Table")
            .putExtra("sign", app.getString(sign)).putExtra("tbl_no", tableNo).putExtra("theme_position", 3)
        if (firstNumber != null) intent.putExtra("first_number", firstNumber).putExtra("isCube", true)
        return Robolectric.buildActivity(DetailsLevelActivity::class.java, intent).setup()
    }

    private fun rows(activity: DetailsLevelActivity): List<TextView> =
        rowViews(activity.findViewById(R.id.recyclerView)).map { it as TextView }

    private fun spoken(): List<String> =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList

    private fun play(activity: DetailsLevelActivity, steps: Int, stepMillis: Long = 4500) {
        activity.findViewById<View>(R.id.btn_floating).performClick()
        // The first idle runs the work the click posts, so the first row is reached at once. Each
        // further row needs one more stepMillis, so 3 steps at 5500 ms advance the clock 11000 ms.
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(stepMillis * (steps - 1), TimeUnit.MILLISECONDS)
    }

    @Test
    fun rowsFollowTheOperationAndSettings() {
        val rows = rows(table(R.string.sign_multiplication, 3))
        assertEquals(20, rows.size)
        assertEquals("3 × 2 = 6", rows[1].text.toString())
        assertEquals(30f, rows[1].textSize)

        // These values stay stored for the rest of this test, so the square root range below also
        // has 10 rows.
        prefs.edit().putInt("multi_no", 10).putInt("text_size", 24).commit()
        val division = rows(table(R.string.sign_division, 7))
        assertEquals(10, division.size)
        // Division rows show two decimals, so 7 ÷ 2 gives 3.50.
        assertEquals("7 ÷ 2 = 3.50", division[1].text.toString())
        assertEquals(24f, division[1].textSize)

        val range = rows(table(R.string.sign_square_root, 4, 10))
        assertEquals(10, range.size)
        // From first number 10 the rows start at 11, so row 0 is √11. A factorial range from 0
        // starts at 1!, which puts 5! at row 4.
        assertEquals("√11 = 3.32", range[0].text.toString())
        assertEquals("5! = 120", rows(table(R.string.sign_factorial, 1, 0))[4].text.toString())
        // From 20, row 2 is 23!, whose 23 digits exceed a Long and must still be shown exactly.
        assertEquals("23! = 25852016738884976640000", rows(table(R.string.sign_factorial, 3, 20))[2].text.toString())
    }

    @Test
    fun playReadsRowsAloudAndPauseStops() {
        val activity = table(R.string.sign_factorial, 1, 0)
        play(activity, 3, 5500)
        assertEquals(listOf("1 factorial equal 1", "2 factorial equal 2", "3 factorial equal 6"), spoken())
        val icon = activity.findViewById<ImageView>(R.id.img_floating)
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(icon.drawable).createdFromResId)

        // A second click pauses: thirty more seconds add no phrase, and the icon returns to play.
        activity.findViewById<View>(R.id.btn_floating).performClick()
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(3, spoken().size)
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun closingTheScreenStopsPlay() {
        val screen = screen(R.string.sign_multiplication, 2)
        play(screen.get(), 2)
        // Destroying the screen mid-play must stop its timer, so multiply_no stays at the 2 it had
        // reached.
        screen.pause().stop().destroy()
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(2, screen.get().multiply_no)
    }

    @Test
    fun simpleFormatAndAutoPlayRepeatTheTable() {
        prefs.edit().putString("format", app.getString(R.string.simple_format)).putInt("multi_no", 10).commit()
        // Ten rows are read over 11 steps. Spoken numbers drop the trailing zero (3.5, not 3.50),
        // and the eleventh step starts again at 7 ÷ 1.
        play(table(R.string.sign_division, 7), 11)
        assertEquals("7 2 Za 3.5", spoken()[1])
        assertEquals("7 10 Za 0.7", spoken()[9])
        assertEquals("7 1 Za 7.0", spoken()[10])
    }

    @Test
    fun withoutAutoPlayTheLastRowEndsPlaying() {
        prefs.edit().putBoolean("auto_play", false).putInt("multi_no", 10).commit()
        // Twenty steps over a ten-row table speak only ten rows when auto play is off, ending on 2
        // + 10.
        play(table(R.string.sign_addition, 2), 20)
        assertEquals(10, spoken().size)
        assertEquals("2 plus 10 equal 12", spoken().last())
    }

    @Test
    fun readYourselfAndSoundOffStepWithoutSpeaking() {
        prefs.edit().putString("format", app.getString(R.string.yourself)).commit()
        val yourself = table(R.string.sign_multiplication, 2)
        // Both the read-yourself format and the sound switch still advance multiply_no on each
        // step, but neither speaks.
        play(yourself, 3)
        assertEquals(3, yourself.multiply_no)
        assertTrue(spoken().isEmpty())

        // format is removed so that only the sound switch differs for the second screen.
        prefs.edit().remove("format").putBoolean("isSound", false).commit()
        val silent = table(R.string.sign_multiplication, 2)
        play(silent, 2)
        assertEquals(2, silent.multiply_no)
        assertTrue(spoken().isEmpty())
    }

    @Test
    fun practiceOpensTheTestWithTheTable() {
        val activity = table(R.string.sign_square, 4, 20)
        // The started test gets tbl_no 20, which is the range's first number rather than the
        // level's table number 4.
        activity.findViewById<View>(R.id.btn_practice).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TestActivity::class.java.name, started.component!!.className)
        assertEquals(20, started.getIntExtra("tbl_no", 0))
        assertEquals(app.getString(R.string.sign_square), started.getStringExtra("sign"))
        assertEquals(3, started.getIntExtra("theme_position", 0))
        assertTrue(started.getBooleanExtra("isCube", false))
    }
}
