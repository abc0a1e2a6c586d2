/*
 * Checks that every settings control writes its "myPrefs" key at once and that a newly opened
 * settings screen reads the stored values back. Seek bars are scaled: speech speed progress is ten
 * times the stored rate. Phone volume also sets the music stream volume.
 */
package com.symerel.multiplicationtable

import android.content.Context
import android.media.AudioManager
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun eachControlStoresItsPreference() {
        val activity = settings()
        activity.findViewById<CheckBox>(R.id.check_auto_play).performClick()
        assertFalse(prefs.getBoolean("auto_play", true))
        activity.findViewById<RadioButton>(R.id.range_10).performClick()
        assertEquals(10, prefs.getInt("multi_no", 0))
        activity.findViewById<RadioButton>(R.id.rd_read_yourSelf).performClick()
        assertEquals(app.getString(R.string.yourself), prefs.getString("format", null))
        activity.findViewById<RadioButton>(R.id.rd_simple).performClick()
        assertEquals(app.getString(R.string.simple_format), prefs.getString("format", null))
        // Progress 15 stores a rate of 1.5; the reverse mapping is checked in the next test, where
        // 0.8 shows as 8.
        activity.findViewById<SeekBar>(R.id.seekbar_speech_speed).progress = 15
        assertEquals(1.5f, prefs.getFloat("speech_rate", 0f))
        activity.findViewById<SeekBar>(R.id.seekbar_phone_volume).progress = 4
        assertEquals(4, prefs.getInt("phone_volume", 0))
        // The volume seek bar both stores its value and sets the music stream, so the audio
        // manager reads 4 as well.
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        activity.findViewById<SeekBar>(R.id.seek_text_size).progress = 42
        assertEquals(42, prefs.getInt("text_size", 0))
        activity.findViewById<Switch>(R.id.switch_sound).performClick()
        assertFalse(prefs.getBoolean("isSound", true))
        activity.findViewById<Switch>(R.id.switch_vibrate).performClick()
        assertFalse(prefs.getBoolean("isVibration", true))
    }

    @Test
    fun reopenedScreenShowsTheStoredChoices() {
        val fresh = settings()
        // With nothing stored, the 20 range and the explaining format are selected.
        assertTrue(fresh.findViewById<RadioButton>(R.id.range_20).isChecked)
        assertTrue(fresh.findViewById<RadioButton>(R.id.rd_explain).isChecked)

        // commit writes synchronously, so the next screen built reads these values.
        prefs.edit().putBoolean("auto_play", false).putInt("multi_no", 10)
            .putString("format", app.getString(R.string.yourself)).putFloat("speech_rate", 0.8f)
            .putBoolean("isSound", false).putBoolean("isVibration", false).putInt("text_size", 42).commit()
        val activity = settings()
        assertFalse(activity.findViewById<CheckBox>(R.id.check_auto_play).isChecked)
        assertTrue(activity.findViewById<RadioButton>(R.id.range_10).isChecked)
        assertTrue(activity.findViewById<RadioButton>(R.id.rd_read_yourSelf).isChecked)
        // A stored rate of 0.8 shows as progress 8.
        assertEquals(8, activity.findViewById<SeekBar>(R.id.seekbar_speech_speed).progress)
        assertEquals(42, activity.findViewById<SeekBar>(R.id.seek_text_size).progress)
        // Showing the stored text size on the seek bar does not write a different value back.
        assertEquals(42, prefs.getInt("text_size", 0))
        assertFalse(activity.findViewById<Switch>(R.id.switch_sound).isChecked)
        assertFalse(activity.findViewById<Switch>(R.id.switch_vibrate).isChecked)
    }
}
