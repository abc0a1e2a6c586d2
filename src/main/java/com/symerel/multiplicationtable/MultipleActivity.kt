/*
 * Shows a vertical list, built by DetailsAdapter, for a table number, multiplier and sign passed
 * in the launching intent, with the header set to the "operation" extra. onCreate applies the
 * theme index from the intent before inflating the layout. It then calls init, which reads the
 * extras, binds the views, attaches the adapter and colours the bars. setMethods runs last and
 * hides the practice and floating buttons.
 */
package com.symerel.multiplicationtable

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.symerel.multiplicationtable.adapter.DetailsAdapter
import com.symerel.multiplicationtable.utils.Constants

class MultipleActivity : AppCompatActivity() {
    /**
     * Index into the Constants theme tables; it comes from the "theme_position" extra and defaults
     * to 0.
     */
    internal var THEMEPOSITION=0
    internal var endColor: Int = 0
    internal var startColor: Int = 0
    internal var txt_header: TextView?=null
    internal var btn_back: ImageView?=null
    internal var btn_floating: RelativeLayout?=null
    internal var btn_practice: Button?=null
    internal var background: RelativeLayout?=null
    internal var operation:String?=null
    internal var table_no:String?=null
    internal var multiplyNumber:String?=null
    internal var isCube:Boolean=false
    internal var sign:String?=null
    internal var detailsAdapter: DetailsAdapter?=null
    internal var recyclerView :RecyclerView?=null
    internal var app_bar:RelativeLayout?=null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        THEMEPOSITION=intent.getIntExtra("theme_position",0)
        // The theme is applied before setContentView so that the inflated views pick it up.
        setTheme(Constants.theme[THEMEPOSITION])
        setContentView(R.layout.activity_detail_level)
        init()
        // This runs after init because the buttons it hides must already be bound.
        setMethods()
    }

    private fun setMethods() {
        btn_practice!!.visibility=View.GONE
        btn_floating!!.visibility=View.GONE
    }


    /**
     * Builds the app bar gradient from this theme's start and end colours and sets the list
     * background; it dereferences app_bar and background, so it may only run after init has bound
     * them.
     */
    fun setTheme() {
        startColor = Constants.startColor[THEMEPOSITION]
        endColor = Constants.endColor[THEMEPOSITION]
        app_bar!!.background = Constants.getDrawable(applicationContext, startColor, endColor)
        background!!.background = resources.getDrawable(Constants.levelCell[THEMEPOSITION])

    }

    private fun init() {
        table_no=intent.getStringExtra("tbl_no")
        multiplyNumber=intent.getStringExtra("multi_no")
        operation=intent.getStringExtra("operation")
        sign=intent.getStringExtra("sign")
        isCube=intent.getBooleanExtra("isCube",false)
        btn_practice=findViewById(R.id.btn_practice)
        btn_floating=findViewById(R.id.btn_floating)
        recyclerView=findViewById(R.id.recyclerView)
        background=findViewById(R.id.background)
        app_bar=findViewById(R.id.app_bar)
        txt_header=findViewById(R.id.txt_header)
        txt_header!!.text=operation
        btn_back=findViewById(R.id.btn_back)
        btn_back!!.setOnClickListener(View.OnClickListener {
            onBackPressed()
        } )
        var manager= LinearLayoutManager(applicationContext, RecyclerView.VERTICAL,false)
        recyclerView!!.layoutManager=manager
        // toString on a missing extra yields "null", which toInt rejects with
        // NumberFormatException, so tbl_no and multi_no must be numeric strings such as "7" and
        // "10".
        detailsAdapter=
            DetailsAdapter(applicationContext,table_no.toString().toInt(),multiplyNumber.toString().toInt(),sign!!,THEMEPOSITION)
        recyclerView!!.adapter=detailsAdapter
        setTheme()

    }
}
