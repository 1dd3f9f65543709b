/*
 * Shows a full-screen promo banner dialog from the dialog_promo_banner layout and reports its
 * closing through an optional listener. A caller sets the listener with setCallback before
 * showing. The fragment applies the full-screen style in onCreate and stretches the window to fill
 * the parent in onStart. In onViewCreated it wires the cancel image so that a tap dismisses the
 * dialog and then notifies the listener.
 */
package com.draverel.driver.addbank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.callback.DismissListener

class PromoBannerFragment : DialogFragment() {
    private var dismissListener: DismissListener? = null

    /**
     * Returns this so the call can chain onto the constructor.
     */
    fun setCallback(callback: DismissListener): PromoBannerFragment {
        this.dismissListener = callback
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.dialog_promo_banner, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            val width: Int = WindowManager.LayoutParams.MATCH_PARENT
            val height: Int = WindowManager.LayoutParams.MATCH_PARENT
            // Runs in onStart, after the dialog and its window exist, so MATCH_PARENT on both axes
            // replaces the default dialog size.
            dialog.window?.setLayout(width, height)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivCancel = getView()?.findViewById<ImageView>(ResourceIds.ivCancel)
        ivCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                // The listener is notified only from this click path, so other dismissals, such as
                // pressing back, do not reach it.
                this@PromoBannerFragment.dismissListener?.onDismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
