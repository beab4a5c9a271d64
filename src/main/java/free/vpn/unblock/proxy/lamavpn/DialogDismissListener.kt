/*
 * Dismisses the dialog on any button press and ignores a null dialog.
 */
package free.vpn.unblock.proxy.lamavpn

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
