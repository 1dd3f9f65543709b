/*
 * Runs a three-page document upload wizard on a swipe-lockable pager, with Next and Back buttons
 * and a row of page dots. The Next button checks the current page against the shared uploadData
 * before it moves forward, and the page change listener redraws the dots and shows or hides the
 * buttons for the new page. The page fragments are created once per adapter, and the third one
 * receives the documentType read from the intent. Activity results are passed straight to the
 * fragment of the page shown now, and permission results are posted on the default EventBus as a
 * TypedPayload.
 */
package com.draverel.driver.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.IdentityDocument
import com.draverel.driver.api.TypedPayload
import com.draverel.driver.ui.fragments.DocumentUploadFirstFragment
import com.draverel.driver.ui.fragments.DocumentUploadSecondFragment
import com.draverel.driver.ui.fragments.DocumentUploadFragment as DocumentUploadThirdFragment
import com.draverel.driver.utils.SnackbarUtils
import com.draverel.driver.widget.SwipeLockableViewPager
import org.greenrobot.eventbus.EventBus

class DocumentUploadWidgetActivity : BaseActivity() {
    /**
     * Set in onCreate; computeOffsetPosition force-unwraps its current item, so the button
     * handlers need it to be set first.
     */
    var viewPager: SwipeLockableViewPager? = null
    private var dotsLayout: LinearLayout? = null
    /**
     * Replaced with a new three-slot array on each buildDots call; it only holds the bullets now
     * on screen.
     */
    private var dots: Array<TextView?>? = null
    /**
     * Public and replaced in onCreate; while it is null, validateCurrentPage returns false for
     * every page, so Next never moves.
     */
    var uploadData: IdentityDocument? = null
    private var firstFragment: DocumentUploadFirstFragment? = null
    private var secondFragment: DocumentUploadSecondFragment? = null
    private var thirdFragment: DocumentUploadThirdFragment? = null
    /**
     * Must be read before DocumentPagerAdapter is built, because the third page gets it only when
     * it is constructed.
     */
    private var documentType: String = ""
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageSelected(position: Int) {
            buildDots(position)
            // With the three pages here the last position is 2 (count 3 minus 1). If there is no
            // adapter the left side is null, so no page counts as last.
            val isLastPage = viewPager?.adapter?.count?.minus(1) == position
            if (isLastPage) {
                hideNextButton()
                showBackButton()
                return
            }

            // The first page has nothing to go back to, so Back is hidden; middle pages show both
            // buttons.
            if (position == 0) {
                hideBackButton()
                showNextButton()
            } else {
                showNextButton()
                showBackButton()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
    }

    /**
     * Decides if Next may leave the current page: page 0 needs a front image, page 1 a back image,
     * and any other page passes; on failure it shows a snackbar over the document image and
     * returns false.
     */
    private fun validateCurrentPage(): Boolean {
        val uploadData = uploadData ?: return false
        return when (viewPager?.currentItem) {
            0 -> {
                if (uploadData.front == null) {
                    SnackbarUtils.showSnackbar(
                        BravoApplication.instance?.applicationContext,
                        findViewById<AppCompatImageView>(ResourceIds.documentImage),
                        getString(R.string.front_image_msg),
                        "close",
                        false
                    )
                    false
                } else {
                    true
                }
            }

            1 -> {
                // If there is no adapter the count falls back to 3, so the back image is still
                // required; only a pager with two or fewer pages skips this check.
                val pagerAdapterCount = viewPager?.adapter?.count ?: 3
                if (pagerAdapterCount > 2 && uploadData.back == null) {
                    SnackbarUtils.showSnackbar(
                        BravoApplication.instance?.applicationContext,
                        findViewById<AppCompatImageView>(ResourceIds.documentImage),
                        getString(R.string.back_image_msg),
                        "close",
                        false
                    )
                    false
                } else {
                    true
                }
            }

            else -> true
        }
    }

    /**
     * Draws three bullets, every one in inactiveDots[position], then recolours the bullet at
     * position with activeDots[position]; both colours are chosen by page, so position 1 uses
     * index 1 of each array. position must be 0 to 2 and both arrays need at least three entries.
     */
    private fun buildDots(position: Int) {
        dots = arrayOfNulls(3)

        val activeDots = resources.getIntArray(R.array.array_dot_active)
        val inactiveDots = resources.getIntArray(R.array.array_dot_inactive)

        // Clears the old bullets first; without this each page change would add three more.
        dotsLayout!!.removeAllViews()
        for (i in dots!!.indices) {
            dots!![i] = TextView(this)
            dots!![i]?.text = Html.fromHtml("&#8226;")
            dots!![i]?.textSize = 35f
            dots!![i]?.setTextColor(inactiveDots[position])
            dotsLayout!!.addView(dots!![i])
        }

        if (dots!!.size > 0) {
            dots!![position]?.setTextColor(activeDots[position])
        }
    }

    /**
     * Returns the current page plus offset with no bounds check, e.g. page 2 plus 1 gives 3, so
     * callers must range-check it; it throws if viewPager is null.
     */
    private fun computeOffsetPosition(offset: Int): Int {
        return viewPager?.currentItem?.plus(offset)!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed only to the fragment of the page shown now. The casts throw if the
        // adapter is not a DocumentPagerAdapter.
        when (viewPager?.currentItem) {
            0 -> {
                // The fragment comes from the adapter's array, which instantiateItem keeps in step
                // with the instance actually attached, so a recreated activity reaches the
                // restored fragment.
                firstFragment =
                    (viewPager?.adapter as DocumentPagerAdapter).getFragment(0) as DocumentUploadFirstFragment
                firstFragment?.onActivityResultEvent(
                    ActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                )
            }
            1 -> {
                secondFragment =
                    (viewPager?.adapter as DocumentPagerAdapter).getFragment(1) as DocumentUploadSecondFragment
                secondFragment?.onActivityResultEvent(
                    ActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                )
            }
            2 -> {
                thirdFragment =
                    (viewPager?.adapter as DocumentPagerAdapter).getFragment(2) as DocumentUploadThirdFragment
                thirdFragment?.onActivityResultEvent(
                    ActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                )
            }
        }
    }

    /**
     * The order matters: documentType is read before the adapter is made, and the dots for page 0
     * are drawn by hand because the listener is only added after the adapter is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_upload_testing)

        // A new document is made on every creation, so images set before a recreation are not kept
        // here.
        uploadData = IdentityDocument()

        val bundle = intent.extras
        bundle?.let {
            // A missing "param" key becomes the text "null", not an empty string. If there are no
            // extras at all, documentType stays "".
            documentType = it.getString("param").toString()
        }
        viewPager = findViewById<View>(R.id.view_pager) as SwipeLockableViewPager

        dotsLayout = findViewById<View>(R.id.layoutDots) as LinearLayout

        buildDots(0)

        viewPager?.apply {
            adapter = DocumentPagerAdapter(supportFragmentManager)

        }
        viewPager?.addOnPageChangeListener(pageChangeListener)

        val btnNext = findViewById<Button>(ResourceIds.btnNext)
        btnNext.setSafeOnClickListener {
            // Back does not validate; only forward moves are gated on the current page's images.
            if (validateCurrentPage()) {
                val tab = computeOffsetPosition(1)
                // The upper bound of 3 matches the three fragments in DocumentPagerAdapter.
                if (tab < 3) {
                    viewPager?.currentItem = tab
                }
            }
        }

        val btnBack = findViewById<Button>(ResourceIds.btnBack)
        btnBack.setSafeOnClickListener {
            // Moving back from page 0 gives -1, which the check below ignores.
            val tab = computeOffsetPosition(-1)
            if (tab >= 0) {
                viewPager!!.currentItem = tab
            }
        }
        // Sets the button state for page 0 by hand, matching what onPageSelected would do for that
        // page.
        hideBackButton()
        showNextButton()
    }

    /**
     * Each show/hide helper looks up its button again on every call and does nothing if the view
     * is not found.
     */
    fun hideBackButton() {
        findViewById<Button>(ResourceIds.btnBack)?.let {
            it.visibility = View.GONE
        }

    }

    fun hideNextButton() {
        findViewById<Button>(ResourceIds.btnNext)?.let {
            it.visibility = View.GONE
        }
    }

    fun showBackButton() {
        findViewById<Button>(ResourceIds.btnBack)?.let {
            it.visibility = View.VISIBLE
        }
    }

    fun showNextButton() {
        findViewById<Button>(ResourceIds.btnNext)?.let {
            it.visibility = View.VISIBLE
        }
    }


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the other
     * created pages stay started.
     */
    private inner class DocumentPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The pages are built once per adapter, and documentType is captured here. That is why
         * onCreate reads documentType from the intent before it sets the adapter. After a
         * recreation the pager reuses the restored pages, so instantiateItem puts them in place of
         * the new ones.
         */
        private val fragments: Array<Fragment> = arrayOf(
            DocumentUploadFirstFragment(), DocumentUploadSecondFragment(),
            DocumentUploadThirdFragment.newInstance(documentType)
        )

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns an existing fragment from the FragmentManager if one is already tagged
            // for this position, and only calls getItem if none is; the array entry is overwritten
            // with whichever instance is used.
            return super.instantiateItem(container, position).also { fragments[position] = it as Fragment }
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Same lookup as getItem, but public, so onActivityResult can reach the attached fragment
         * without going through the pager's own creation path.
         */
        fun getFragment(position: Int): Fragment {
            return fragments[position]
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any subscriber to TypedPayload on the default bus gets the request code, permissions and
        // grant results as they are, with no filtering by request code.
        EventBus.getDefault().post(TypedPayload(requestCode, permissions, grantResults))
    }

}
