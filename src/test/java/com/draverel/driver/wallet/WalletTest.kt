/*
 * Checks the wallet screens through the UI of the logged-in home activity, with balances and
 * transactions held by the Harness test server. Tests add transactions on the server, then open
 * the wallet from the drawer. The screens shown are read from the last fragment in the activity's
 * fragment manager. History paging is driven by scrolling the lists' scroll views to their end.
 * Top-up, withdrawal accounts and input errors are each checked on screen, then against the
 * server's stored balance, transactions, accounts or pending PINs.
 */
package com.draverel.driver.wallet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.model.Wallet
import com.draverel.driver.ui.fragments.WalletFragment
import com.draverel.driver.ui.fragments.WithdrawFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Wallet (jobs 20-22): balance and paged history, SimSim and Finja top-up, withdrawal methods and bank accounts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    /**
     * The last fragment added is treated as the screen now showing; this is null when the manager
     * holds none.
     */
    private fun top(home: Activity): Fragment? = (home as FragmentActivity).supportFragmentManager.fragments.lastOrNull()
    /**
     * Counts the adapter's items, not the rows laid out on screen.
     */
    private fun rows(home: Activity, id: Int) = home.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** Drawer → Wallet; waits for the balance from the server. */
    private fun openWallet(home: Activity, balance: String) {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_wallet, 0)
        // The wait covers both the fragment and the balance text, because the balance arrives from
        // the server after the screen opens.
        Harness.waitUntil("wallet $balance") { top(home) is WalletFragment && balance in Harness.texts(home) }
    }

    /** Wallet → Top Up → Simsim; returns the "Other amount" field, tapped. */
    private fun openSimSimAmount(home: Activity): EditText {
        // The wallet's Top Up card, followed by the first of the two deposit methods.
        Harness.tap(home.findViewById(R.id.cv_add_amount))
        Harness.waitUntil("deposit methods") { rows(home, R.id.rv_wallet_topup) == 2 }
        assertTrue(Harness.texts(home).containsAll(listOf("Choose Topup", "Simsim", "Finja")))
        Harness.tapItem(home.findViewById(R.id.rv_wallet_topup), 0)
        Harness.waitUntil("amount screen") { home.findViewById<EditText>(R.id.et_manual_value)?.isShown == true }
        val amount = home.findViewById<EditText>(R.id.et_manual_value)
        Harness.tap(amount)
        return amount
    }

    /** Scrolls a history list to its end, as a driver's swipe would. */
    private fun scrollToEnd(home: Activity, id: Int) {
        val sv = home.findViewById<NestedScrollView>(id)
        // Scrolls to the largest offset, the content height less the view height. For example,
        // 3000 px of content in a 1000 px view scrolls to 2000.
        sv.scrollTo(0, sv.getChildAt(0).height - sv.height)
    }

    @Test
    fun walletShowsBalanceAndPagedHistory() {
        val home = Harness.logIn()
        val driver = Harness.server.driver("92", "3001234567")
        // The twelve transactions marked true total 100 + … + 1200 = 7800, and the eleven marked
        // false total 10 + … + 110 = 660. Together they give the balance of 7140 checked below.
        for (k in 1..12) Harness.server.addTransaction(driver, true, 100L * k)
        for (k in 1..11) Harness.server.addTransaction(driver, false, 10L * k)
        // The drawer's header balance (the slide animation of the drawer doesn't run here)
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The header shows the balance as "7140", while the wallet screen shows "7140.0".
        Harness.waitUntil("header balance") { header.findViewById<TextView>(R.id.tv_cash_amount).text.toString() == "7140" }
        Harness.tap(header.findViewById(R.id.balancell))
        Harness.waitUntil("wallet") { top(home) is WalletFragment && "7140.0" in Harness.texts(home) }
        assertTrue("PKR" in Harness.texts(home))
        // The app's own wallet model must hold the same balance that the screen shows.
        assertEquals(7140.0, Wallet.fetchWallet().balance, 0.0)
        // Deposits: the first page, then the next one as the list reaches its end
        assertEquals(10, rows(home, R.id.rv_deposit))
        assertTrue("PKR 1200.0" in Harness.texts(home))
        scrollToEnd(home, R.id.nsv_deposit)
        // Reaching the end loads the second page, giving 10 + 2 = 12 deposits.
        Harness.waitUntil("deposits page 2") { rows(home, R.id.rv_deposit) == 12 }
        Harness.tapItem(home.findViewById(R.id.rv_deposit), 0)
        // Tapping a deposit row leaves the wallet screen in place.
        assertTrue(top(home) is WalletFragment)
        // Withdrawals tab
        Harness.tap(home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view)
        assertEquals(10, rows(home, R.id.rvHistory))
        scrollToEnd(home, R.id.scrollView)
        // The withdrawals page the same way: 10 rows, then 11.
        Harness.waitUntil("withdrawals page 2") { rows(home, R.id.rvHistory) == 11 }
        assertTrue("PKR 10" in Harness.texts(home))
        // The toolbar's refresh
        Harness.server.addTransaction(driver, true, 5000)
        Harness.tap(home.findViewById(R.id.btn_refreshWeb))
        // 7140 + 5000 = 12140. The refresh must reload both the balance and the history row.
        Harness.waitUntil("refreshed balance") { "12140.0" in Harness.texts(home) && "PKR 5000.0" in Harness.texts(home) }
    }

    @Test
    fun topUpBySimSimWithPinAndFinjaDetails() {
        val home = Harness.logIn()
        openWallet(home, "0.0")
        openSimSimAmount(home).setText("2500")
        Harness.tap(home.findViewById(R.id.btn_add_amount))
        // The PIN screen is a separate activity, so it is taken from the home activity's started
        // activities.
        Harness.waitUntil("PIN screen") { shadowOf(home).peekNextStartedActivity() != null }
        val otp = Harness.follow(home)
        assertTrue("SimSim Verification" in Harness.texts(otp))
        val pin = otp.findViewById<EditText>(R.id.otpView)
        // The PIN fills itself in; the test types none of its six characters.
        Harness.waitUntil("PIN from the SMS") { pin.text.length == 6 }
        Harness.tap(otp.findViewById(R.id.btnNext))
        Harness.waitUntil("deposit verified") { otp.isFinishing }
        // Returns to the home activity once the PIN screen has finished.
        Harness.returnTo(home)
        Harness.waitUntil("balance and history") { top(home) is WalletFragment && "2500.0" in Harness.texts(home) && "PKR 2500.0" in Harness.texts(home) }
        val driver = Harness.server.driver("92", "3001234567")
        assertEquals(2500L, driver.balance())
        // The deposit is stored as one transaction with category topUp.
        assertEquals("topUp", driver.txns.single().category)
        // Finja: biller title and consumer number, copied on a tap; the link opens
        Harness.tap(home.findViewById(R.id.cv_add_amount))
        Harness.waitUntil("deposit methods") { rows(home, R.id.rv_wallet_topup) == 2 }
        // Row 1 is the second deposit method, which shows details instead of an amount field.
        Harness.tapItem(home.findViewById(R.id.rv_wallet_topup), 1)
        Harness.waitUntil("Finja details") { Harness.texts(home).containsAll(listOf("Ali Raza", "923001234567")) }
        Harness.tap(home.findViewById(R.id.tvSubtitle))
        // Tapping the subtitle copies the consumer number to the clipboard, and a toast confirms
        // it.
        assertEquals("923001234567", home.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast())
        Harness.tap(home.findViewById(R.id.tvFinjaLink))
        // The view intent is taken from the starts recorded on the application.
        val link = shadowOf(home.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://finja.pk", link.dataString)
    }

    @Test
    fun withdrawalMethodsSyncSimSimAddBankAndMakeDefault() {
        val home = Harness.logIn()
        openWallet(home, "0.0")
        Harness.tap(home.findViewById(R.id.cv_withdraw))
        // the list's loader (65) is gone before the driver can tap; its late reply would empty the list again
        Harness.waitUntil("withdrawal methods") { "No withdrawal accounts" in Harness.texts(home) && ShadowDialog.getLatestDialog()?.isShowing != true }
        Harness.tap(home.findViewById(R.id.btn_sync_simsim))
        Harness.waitUntil("SimSim synced") { "Simsim Synced with account successfully" in Harness.texts(home) }
        Harness.waitUntil("SimSim listed") { Harness.texts(home).containsAll(listOf("SimSim", "923001234567")) }
        assertTrue(Harness.texts(home).containsAll(listOf("SimSim", "Ali Raza", "923001234567")))
        // Once synced, the sync button is no longer offered.
        assertTrue("Sync SimSim" !in Harness.texts(home))
        // Add a bank account: bank, account number, title look-up, confirm
        Harness.tap(home.findViewById(R.id.btn_add_bank))
        // The add-bank sheet is the withdraw fragment's only child fragment. Its views live in the
        // dialog's own window, not in the activity's view tree.
        val dialog = (top(home) as WithdrawFragment).childFragmentManager.fragments.single() as DialogFragment
        val sheet = dialog.dialog!!.window!!.decorView
        Harness.waitUntil("banks") { "Meezan Bank" in Harness.visibleTexts(sheet) }
        sheet.findViewById<Spinner>(R.id.bankspinner).setSelection(1)
        sheet.findViewById<EditText>(R.id.et_account_numebr).setText("01234567890123")
        Harness.tap(sheet.findViewById(R.id.btn_add_bank))
        // The title look-up result is shown upper-cased in the sheet before the account is
        // confirmed.
        Harness.waitUntil("account title") { "ALI RAZA" in Harness.visibleTexts(sheet) }
        Harness.tap(sheet.findViewById(R.id.btn_ok))
        Harness.waitUntil("bank added") { "Account Added Successfully" in Harness.texts(home) }
        // Two rows: the synced account and the new bank account.
        Harness.waitUntil("bank listed") { rows(home, R.id.rv_methods) == 2 }
        assertTrue(Harness.texts(home).containsAll(listOf("Habib Bank Limited", "01234567890123")))
        // Make the bank account the default
        Harness.tapItem(home.findViewById(R.id.rv_methods), 1)
        Harness.waitUntil("default updated") { "Default withdrawal account updated" in Harness.texts(home) }
        // The row at position 1 must be laid out; otherwise the view holder is null and the !!
        // fails the test.
        val row = home.findViewById<RecyclerView>(R.id.rv_methods).findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(row.findViewById<RadioButton>(R.id.rbDefault).isChecked)
        val accounts = Harness.server.driver("92", "3001234567").accounts
        // The server keeps accounts in the order they were added. The default flag moved, so only
        // the bank account has it.
        assertEquals(listOf("simsim", "bank"), accounts.map { it.method })
        assertEquals(listOf(false, true), accounts.map { it.isDefault })
        assertEquals("HABB", accounts[1].data["bankCode"])
    }

    @Test
    fun harmlessMistakesShowTheirMessages() {
        val home = Harness.logIn()
        openWallet(home, "0.0")
        // An over-long amount, typed key by key: the field keeps four digits, which the range check refuses
        val amount = openSimSimAmount(home)
        "98765432101".forEach { digit ->
            val code = KeyEvent.KEYCODE_0 + (digit - '0')
            // Key codes 0 to 9 are consecutive, so '7' maps to KEYCODE_0 + 7 = KEYCODE_7. Each
            // digit is sent as a down event and then an up event, as a keyboard would send it.
            amount.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            amount.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        // Of the eleven digits typed, only the first four are kept.
        assertEquals("9876", amount.text.toString())
        Harness.tap(home.findViewById(R.id.btn_add_amount))
        // 9876 is above the 5000 cap, so the error is set on the field itself.
        assertEquals("Amount must not be greater than 5000", amount.error)
        // No PIN request was made, since the server stores SimSim PINs under keys starting
        // "simsim:".
        assertTrue(Harness.server.state.pins.keys.none { it.startsWith("simsim:") })
        // An empty account number in the add-bank dialog
        Harness.tap(home.findViewById(R.id.leftBtn))
        Harness.waitUntil("deposit methods") { top(home)?.javaClass?.simpleName == "WalletTopupFragment" }
        Harness.tap(home.findViewById(R.id.leftBtn))
        Harness.waitUntil("wallet") { top(home) is WalletFragment }
        Harness.tap(home.findViewById(R.id.cv_withdraw))
        Harness.waitUntil("withdrawal methods") { "No withdrawal accounts" in Harness.texts(home) }
        Harness.tap(home.findViewById(R.id.btn_add_bank))
        val sheet = ((top(home) as WithdrawFragment).childFragmentManager.fragments.single() as DialogFragment).dialog!!.window!!.decorView
        Harness.waitUntil("banks") { "Meezan Bank" in Harness.visibleTexts(sheet) }
        Harness.tap(sheet.findViewById(R.id.btn_add_bank))
        // The empty account number is refused in the sheet, and no account is saved on the server.
        assertEquals("Please Enter Account Number", sheet.findViewById<EditText>(R.id.et_account_numebr).error)
        assertTrue(Harness.server.driver("92", "3001234567").accounts.isEmpty())
    }
}
