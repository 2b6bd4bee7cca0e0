/*
 * The call screen reads everything from VoipViewModel and sends every action to VoipWrapper, so a
 * button press changes nothing locally. The engine's news comes back through the view model, whose
 * listener redraws the screen. The listener is set only between onStart and onStop, and a finished
 * call closes the screen on its next redraw.
 */
package com.vk.voip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.common.view.dialogs.ConfirmationBottomSheetDialog
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The call screen: who, how the call goes, and its buttons. */
class VoipCallFragment : FragmentImpl() {
    class CallNavigator : Navigator(VoipCallFragment::class.java)

    /**
     * Bound in onCreateView; update only runs from onStart onward, after these are set.
     */
    private lateinit var name: TextView
    private lateinit var status: TextView
    private lateinit var accept: Button
    private lateinit var microphone: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.voip_call_fragment, container, false)
        name = view.findViewById(R.id.voip_name)
        status = view.findViewById(R.id.voip_status)
        accept = view.findViewById(R.id.voip_accept)
        microphone = view.findViewById(R.id.voip_microphone)
        accept.setOnClickListener { VoipWrapper.accept() }
        // Asks for the opposite of the current microphone state. The label flips once the engine
        // reports back through the view model.
        microphone.setOnClickListener { VoipWrapper.setMicrophone(!VoipViewModel.microphone) }
        view.findViewById<View>(R.id.voip_hangup).setOnClickListener { VoipWrapper.hangup() }
        view.findViewById<View>(R.id.voip_security).setOnClickListener { showSecurity() }
        return view
    }

    private fun showSecurity() {
        val sheet = ConfirmationBottomSheetDialog()
        sheet.arguments = Bundle().apply {
            putString(ConfirmationBottomSheetDialog.KEY_TITLE, getString(R.string.voip_security_title))
            putString(ConfirmationBottomSheetDialog.KEY_TEXT, getString(R.string.voip_security_text))
            putString(ConfirmationBottomSheetDialog.KEY_POSITIVE, getString(R.string.voip_security_open_chat))
            putString(ConfirmationBottomSheetDialog.KEY_NEGATIVE, getString(R.string.cancel))
        }
        // The callback is built with the activity and the peer id as it is when the sheet opens.
        sheet.setCallback(SecurityDialogCallback(false, requireActivity(), VoipViewModel.peerId))
        sheet.show(parentFragmentManager, "security")
    }

    override fun onStart() {
        super.onStart()
        VoipViewModel.listener = { update() }
        // Redraws at once to show changes made while the screen was stopped.
        update()
    }

    override fun onStop() {
        // Cleared so the view model never redraws a stopped screen.
        VoipViewModel.listener = null
        super.onStop()
    }

    private fun update() {
        val vm = VoipViewModel
        // The numeric peer id is shown until the profile arrives.
        name.text = vm.peer?.fullName ?: vm.peerId.toString()
        // The checks run in order: finished beats connected, and connected beats incoming. An
        // incoming call that connects shows the connected text, or its muted variant while the
        // peer is muted.
        status.text = when {
            vm.finished -> getString(R.string.voip_finished)
            vm.peerConnected -> getString(if (vm.peerMuted) R.string.voip_connected_muted else R.string.voip_connected)
            vm.incoming -> getString(R.string.voip_incoming)
            else -> getString(R.string.voip_calling)
        }
        // Accept is shown only for an incoming call that is still waiting: not connected and not
        // finished.
        accept.visibility = if (vm.incoming && !vm.peerConnected && !vm.finished) View.VISIBLE else View.GONE
        microphone.setText(if (vm.microphone) R.string.voip_mute else R.string.voip_unmute)
        if (vm.finished) finish()
    }
}
