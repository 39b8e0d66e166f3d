/*
 * Wraps a no-argument lambda so it can serve as an Android dialog click listener.
 */
package uts.sdk.modules.lemonFilePicker

import android.content.DialogInterface

open class DialogListener(cb:()->Unit) : DialogInterface.OnClickListener{

    lateinit open var callback: () -> Unit

    init{
        this.callback = cb
    }

    /**
     * Dialog and button index are ignored, so every button runs the same callback.
     */
    override fun onClick(_dialog: DialogInterface, _which: Int) {
        this.callback.invoke()
    }
    
}
