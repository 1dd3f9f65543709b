package com.draverel.driver.wallet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.fragments.WalletFragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    private fun idle(ms: Long) { repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) } }
    private fun top(a: Activity): Fragment? = (a as FragmentActivity).supportFragmentManager.fragments.lastOrNull()
    private fun dump(tag: String, a: Activity) { println("SCREEN $tag ${top(a)?.javaClass?.simpleName}: " + Harness.visibleTexts(a.window.decorView)) }

    private fun openWallet(home: Activity) {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_wallet, 0)
        Harness.waitUntil("wallet") { (top(home) as? WalletFragment)?.view?.isShown == true }
        idle(1500)
    }

    @Test
    fun exploreHistory() {
        val home = Harness.logIn()
        val d = Harness.server.driver("92", "3001234567")
        for (k in 1..12) Harness.server.addTransaction(d, true, 100L * k)
        for (k in 1..11) Harness.server.addTransaction(d, false, 10L * k)
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        println("HEADER: " + Harness.visibleTexts(header))
        val tb = home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        Harness.tap((0 until tb.childCount).map { tb.getChildAt(it) }.first { it is android.widget.ImageButton })
        idle(1500)
        println("HEADER: " + Harness.visibleTexts(header))
        Harness.tap(header.findViewById(R.id.balancell))
        Harness.waitUntil("wallet") { (top(home) as? WalletFragment)?.view?.isShown == true }
        idle(1500)
        dump("wallet", home)
        val rv = home.findViewById<RecyclerView>(R.id.rv_deposit)
        println("DEPOSITS: " + rv.adapter?.itemCount + " h=" + rv.height)
        Harness.tap(home.findViewById(R.id.rl_bottom_wallat_view))
        idle(500)
        println("SHEET: " + (top(home) as WalletFragment).behavior.state)
        val nsv = home.findViewById<androidx.core.widget.NestedScrollView>(R.id.nsv_deposit)
        println("NSV h=" + nsv.height + " child=" + nsv.getChildAt(0).measuredHeight)
        nsv.fullScroll(View.FOCUS_DOWN)
        idle(1500)
        println("DEPOSITS: " + rv.adapter?.itemCount)
        Harness.tapItem(rv, 0)
        val tabs = home.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)
        Harness.tap(tabs.getTabAt(1)!!.view)
        idle(1000)
        val rv2 = home.findViewById<RecyclerView>(R.id.rvHistory)
        println("WITHDRAWALS: " + rv2.adapter?.itemCount)
        dump("withdrawals", home)
        val nsv2 = home.findViewById<androidx.core.widget.NestedScrollView>(R.id.scrollView)
        nsv2.fullScroll(View.FOCUS_DOWN)
        idle(1500)
        println("WITHDRAWALS: " + rv2.adapter?.itemCount)
        Harness.server.addTransaction(d, true, 5000)
        Harness.tap(home.findViewById(R.id.btn_refreshWeb))
        idle(1500)
        dump("refreshed", home)
    }

    @Test
    fun exploreWithdraw() {
        val home = Harness.logIn()
        openWallet(home)
        Harness.tap(home.findViewById(R.id.cv_withdraw))
        idle(1500)
        dump("withdraw", home)
        Harness.tap(home.findViewById(R.id.btn_sync_simsim))
        idle(1500)
        dump("synced", home)
        Harness.tap(home.findViewById(R.id.btn_add_bank))
        idle(1500)
        val dlg = (top(home) as androidx.fragment.app.Fragment).childFragmentManager.fragments.lastOrNull() as androidx.fragment.app.DialogFragment
        val dv = dlg.dialog!!.window!!.decorView
        dump("dialog", home)
        println("DIALOG: " + Harness.visibleTexts(dv))
        Harness.tap(dv.findViewById(R.id.btn_add_bank))
        println("DIALOG empty: " + dv.findViewById<EditText>(R.id.et_account_numebr).error)
        val spinner = dv.findViewById<android.widget.Spinner>(R.id.bankspinner)
        spinner.setSelection(1)
        idle(200)
        dv.findViewById<EditText>(R.id.et_account_numebr).setText("01234567890123")
        Harness.tap(dv.findViewById(R.id.btn_add_bank))
        idle(1500)
        println("DIALOG title: " + Harness.visibleTexts(dv))
        Harness.tap(dv.findViewById(R.id.btn_ok))
        idle(1500)
        dump("added", home)
        val rv = home.findViewById<RecyclerView>(R.id.rv_methods)
        Harness.tapItem(rv, 1)
        idle(1500)
        dump("default", home)
        println("DRIVER: " + com.google.gson.Gson().toJson(Harness.server.driver("92", "3001234567").accounts))
        Harness.tap(home.findViewById(R.id.leftBtn))
        idle(1000)
        dump("back", home)
        Harness.tap(home.findViewById(R.id.cv_add_amount))
        idle(1500)
        Harness.tapItem(home.findViewById<RecyclerView>(R.id.rv_wallet_topup), 1)
        idle(1500)
        dump("finja", home)
        Harness.tap(home.findViewById(R.id.tvSubtitle))
        val cm = home.getSystemService(android.content.ClipboardManager::class.java)
        println("CLIP: " + cm.primaryClip?.getItemAt(0)?.text + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        Harness.tap(home.findViewById(R.id.tvFinjaLink))
        println("LINK: " + shadowOf(home.application).nextStartedActivity)
    }

    @Test
    fun exploreTopUp() {
        val home = Harness.logIn()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_wallet, 0)
        Harness.waitUntil("wallet") { (top(home) as? WalletFragment)?.view?.isShown == true }
        idle(1500)
        dump("wallet", home)
        Harness.tap(home.findViewById(R.id.cv_add_amount))
        idle(1500)
        dump("topup", home)
        val rv = home.findViewById<RecyclerView>(R.id.rv_wallet_topup)
        Harness.tapItem(rv, 0)
        idle(1500)
        dump("addamount", home)
        Harness.tap(home.findViewById(R.id.ll_thousand))
        Harness.tap(home.findViewById(R.id.btn_add_amount))
        Harness.waitUntil("otp") { shadowOf(home).peekNextStartedActivity() != null }
        val otp = Harness.follow(home)
        idle(1500)
        dump("otp", otp)
        val pin = otp.findViewById<EditText>(R.id.otpView)
        Harness.waitUntil("PIN from the SMS") { pin.text.length == 6 }
        Harness.tap(otp.findViewById(R.id.btnNext))
        idle(2000)
        println("OTP finishing: " + otp.isFinishing)
        val c = org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(shadowOf(home), "controller")
        c.pause().stop().restart().resume().postResume()
        idle(1500)
        dump("after", home)
        println("DRIVER: " + com.google.gson.Gson().toJson(Harness.server.driver("92", "3001234567").txns))
    }
}
