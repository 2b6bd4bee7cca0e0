/*
 * Opens the payment QR and shop onboarding screens under Robolectric and checks what they show.
 * The QR test reads the bitmap back out of the image view, decodes it with ZXing and compares the
 * text with what the app's own factory builds for the same amount and switch state. The test
 * therefore holds for whatever format that factory produces. The onboarding tests page through the
 * screen with its button, and also show it as a dialog over the main activity.
 */
package com.vk.qrcode

import com.dalsaza.lite.tapMenuEntry
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startNext
import com.dalsaza.lite.waitUntil
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.vk.shoppingcenter.fragment.OnboardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayQrAndShopOnboardingTest {
    /**
     * tapMenuEntry returns the main activity after the entry is tapped, and startNext then starts
     * and returns the activity that the tap launched.
     */
    private fun openFromMenu(title: String): android.app.Activity {
        val main = tapMenuEntry(title)
        return startNext(main)
    }

    /**
     * Copies the bitmap into an ARGB int array, with a row stride equal to its width, and hands it
     * to the QR reader, which throws if it finds no code.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun thePayQrViewShowsACodeForTheAmountAndSwitchesToTheBigAmountOne() {
        val screen = openFromMenu("Payment QR code")
        // Searches the content tree depth-first for the first EditText and types the amount 1500
        // into it.
        screen.findViewById<android.view.ViewGroup>(android.R.id.content).let { content ->
            fun edit(v: android.view.View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(content)!!.setText("1500")
        }
        screen.click("Show code")
        val image = screen.findViewById<ImageView>(R.id.iv_qr)
        val switch = screen.findViewById<SwitchCompat>(R.id.switch_big_amount)
        // Polls until the image view holds a bitmap before decoding it.
        waitUntil { (image.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(VkPayQRCodeFactory.build("1500", "1500", 1L, false), decode((image.drawable as BitmapDrawable).bitmap))
        // Turning the switch on must redraw the code with the factory's last argument set to true.
        switch.isChecked = true
        waitUntil { (image.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(VkPayQRCodeFactory.build("1500", "1500", 1L, true), decode((image.drawable as BitmapDrawable).bitmap))
    }

    @Test
    fun onboardingPagesThroughToTheLastAndFinishes() {
        val screen = openFromMenu("Shop onboarding")
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        val next = screen.findViewById<Button>(R.id.next_button)
        assertEquals("Next", next.text)
        // Three clicks from page 0 reach page 3, the last page, where the button's label changes;
        // only the click made there finishes the activity.
        repeat(3) { next.performClick() }
        assertEquals(3, pager.currentItem)
        assertEquals("Start selling", next.text)
        assertFalse(screen.isFinishing)
        next.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onboardingAsADialogClosesWithItsCloseButton() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        OnboardingFragment.showAsDialog(main)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<ImageView>(R.id.close_button).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun onboardingDialogOnAScreenNarrowerThanItTakesTheFullWidth() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        OnboardingFragment.showAsDialog(main)
        // Idling the main looper lets the dialog apply its window size before the width is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, ShadowDialog.getLatestDialog().window!!.attributes.width)
    }
}
