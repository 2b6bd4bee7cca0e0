package core.ui.widget.dialogs

import android.app.ProgressDialog
import android.content.Context

/** A spinner dialog with a message. */
open class VKProgressDialog(context: Context) : ProgressDialog(context)
