/*
 * Loads stored settings from the "myPrefs" preferences, shows them in the check box, radio groups,
 * seek bars and switches, and writes each later change back through one shared editor. onCreate
 * inflates the layout, then init binds the views and sets their starting states, and only then
 * does setClick attach the listeners. Every listener saves its value with apply, which writes
 * asynchronously. The volume bar also sets the device's music stream volume directly.
 */
package com.symerel.multiplicationtable

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Switch
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatActivity

import com.symerel.multiplicationtable.utils.Constants

class SettingActivity : AppCompatActivity() {


    /**
     * Assigned near the end of init; the volume listener dereferences it with !!, so init must run
     * before that listener can fire.
     */
    internal var audioManager: AudioManager? = null
    internal var speechRate: Float = 0f
    internal var isAutoPlay: Boolean = false
    internal var phoneVolume: Int = 0
    internal var multiplyNumber: Int = 0
    internal var format: String? = null
    internal var textSize: Int=0
    internal var  isSound: Boolean = false
    internal var isVibrate: Boolean = false
    internal lateinit var pref: SharedPreferences
    internal lateinit var editor: SharedPreferences.Editor
    internal lateinit var btn_back: ImageView
    internal lateinit var  check_auto_play: CheckBox
    internal lateinit var rg_range: RadioGroup
    internal lateinit var tbl_type: RadioGroup
    internal lateinit var seek_speech_speed: SeekBar
    internal lateinit var seek_phone_volume: SeekBar
    internal lateinit var seek_text_size: SeekBar
    internal  lateinit var range_10:RadioButton
    internal  lateinit var range_20:RadioButton
    internal  lateinit var rd_read_yourSelf:RadioButton
    internal  lateinit var  rd_simple:RadioButton
    internal lateinit var  rd_explain:RadioButton
    internal lateinit var scrollView:ScrollView
    internal lateinit var app_bar: RelativeLayout
    internal lateinit var soundSwitch:Switch
    internal lateinit var vibrateSwitch:Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // init runs before setClick so the starting checks and progress set in init do not reach
        // any listener and do not rewrite the stored values.
        init()
        setClick()
    }

    private fun setClick() {
        check_auto_play.setOnCheckedChangeListener(
            { compoundButton, b ->
                isAutoPlay = b
                // The auto-play change is saved through setSharedPreference rather than inline
                // like the other widgets.
                setSharedPreference(isAutoPlay)
            })

        rg_range.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId -> // checkedId is the RadioButton selected
            val rb = group.findViewById<RadioButton>(checkedId)

            // The range is chosen by comparing the button's label with the string resources. A
            // label matching neither keeps the previous multiplyNumber, which is still written
            // again.
            if (rb.text.toString() == getString(R.string.range_10)) {
                multiplyNumber = 10
            } else if (rb.text.toString() == getString(R.string.range_20)) {
                multiplyNumber = 20
            }
            editor.putInt("multi_no", multiplyNumber)

            editor.apply()
        })
        tbl_type.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                // The stored format is the resource text itself, and init compares against that
                // same text to pick the checked button.
                R.id.rd_explain-> format = getString(R.string.explain_format)
                R.id.rd_read_yourSelf-> format = getString(R.string.yourself)
                R.id.rd_simple-> format = getString(R.string.simple_format)
            }
            editor.putString("format", format)
            editor.apply()
        }

        seek_speech_speed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This uses integer division, so progress 15 gives 1.0 here. Only speechRateNew,
                // 1.5 for the same progress, is stored.
                speechRate = (progress / 10).toFloat()
                val speechRateNew = progress.toFloat() / 10
                editor.putFloat("speech_rate", speechRateNew)
                editor.apply()
                Log.e("speechRate", speechRateNew.toString() + "  " + progress
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        // init sets this bar's max to the music stream's maximum index, so progress maps directly
        // onto a volume index.
        seek_phone_volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar,
                                           newVolume: Int, fromUser: Boolean) {
                phoneVolume = newVolume
                editor.putInt("phone_volume", phoneVolume)
                editor.apply()

                // Flags 0 change the volume without any extra system behaviour; this runs on every
                // progress change, not only on release.
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, phoneVolume, 0)



            }
            override fun onStartTrackingTouch(seek: SeekBar) {

            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })


        seek_text_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar,
                                           textsize: Int, fromUser: Boolean) {
                // The raw progress is stored as the text size with no scaling.
                textSize = textsize
                editor.putInt("text_size", textSize)
                editor.apply()
            }


            override fun onStartTrackingTouch(seek: SeekBar) {

            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })


        // Sound and vibration are saved under the "isSound" and "isVibration" keys, which init
        // reads back with a default of true.
        soundSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            isSound =  isChecked
            editor.putBoolean("isSound", isSound)
            editor.apply()
        }

        vibrateSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            isVibrate =  isChecked
            editor.putBoolean("isVibration", isVibrate)
            editor.apply()
        }

    }

    private fun init() {
        // A single editor is created here and reused by every listener. Each apply commits
        // whatever was put since the previous one.
        pref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        editor = pref.edit()
        // Defaults when nothing is stored: auto play true, range 0, format null and speech rate 0.
        isAutoPlay = pref.getBoolean("auto_play", true)
        multiplyNumber = pref.getInt("multi_no", 0)
        format = pref.getString("format", null)
        speechRate = pref.getFloat("speech_rate", 0f)
        isSound = pref.getBoolean("isSound", true)
        isVibrate = pref.getBoolean("isVibration", true)
        btn_back=findViewById(R.id.btn_back)
        check_auto_play=findViewById(R.id.check_auto_play)
        rg_range=findViewById(R.id.rg_range)
        tbl_type=findViewById(R.id.tbl_type)
        range_10=findViewById(R.id.range_10)
        range_20=findViewById(R.id.range_20)
        rd_explain=findViewById(R.id.rd_explain)
        rd_simple=findViewById(R.id.rd_simple)
        rd_read_yourSelf=findViewById(R.id.rd_read_yourSelf)
        seek_phone_volume=findViewById(R.id.seekbar_phone_volume)
        seek_text_size=findViewById(R.id.seek_text_size)
        seek_speech_speed= findViewById(R.id.seekbar_speech_speed)
        scrollView=findViewById(R.id.scrollView)
        soundSwitch=findViewById(R.id.switch_sound)
        vibrateSwitch=findViewById(R.id.switch_vibrate)
        app_bar=findViewById(R.id.app_bar)
        // The app bar always uses the first start and end colour pair.
        val cStart = Constants.startColor[0]
        val cEnd = Constants.endColor[0]
        // The bar shows the stored text size; when none is stored, 30 is written and shown.
        textSize = pref.getInt("text_size", 30)
        editor.putInt("text_size", textSize)
        editor.apply()
        seek_text_size.progress=textSize
        app_bar.background=Constants.getDrawable(applicationContext,cStart,cEnd)
        btn_back.setOnClickListener {
            onBackPressed()
        }
        // A stored value of 0 means no range has been saved yet, so it shows the same as 20.
        if (multiplyNumber == 20||multiplyNumber==0){
            range_20.isChecked = true
        }else{
            range_10.isChecked = true
        }
        // A null or empty format selects the explain option. A stored text matching none of the
        // three strings leaves the group unchecked.
        if (TextUtils.isEmpty(format)) {
            rd_explain.isChecked = true
        } else {

            if (format == getString(R.string.simple_format)){
                rd_simple.isChecked = true
            } else if(format ==getString(R.string.explain_format)){
                rd_explain.isChecked = true
            }
            else if(format ==getString(R.string.yourself)){
                rd_read_yourSelf.isChecked = true
            }
        }
        val manager = getSystemService(
            Context.AUDIO_SERVICE) as AudioManager

        val volume_level = manager
            .getStreamVolume(AudioManager.STREAM_MUSIC)
        val max_volume_level = manager
            .getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        Log.e("volume_level==", ""+max_volume_level+"   "+volume_level)

        // The max is set before the progress so the current volume index is measured against the
        // stream's own scale.
        seek_phone_volume.max = max_volume_level

        check_auto_play.isChecked = isAutoPlay
        // Reverses the stored division, so a stored 1.5 becomes progress 15.
        seek_speech_speed.progress=(speechRate*10).toInt()
        seek_phone_volume.progress = volume_level
        // This is a separate AudioManager from the application context, kept in the field for the
        // volume listener.
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager


        soundSwitch.isChecked=isSound
        vibrateSwitch.isChecked=isVibrate

    }

    /**
     * Writes only the auto_play key. Other settings are saved inside their own listeners.
     */
    fun setSharedPreference(isAutoPlay: Boolean) {
        editor.putBoolean("auto_play", isAutoPlay)
        editor.apply()
    }
}
