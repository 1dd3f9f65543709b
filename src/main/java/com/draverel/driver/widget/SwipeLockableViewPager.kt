/*
 * Blocks all touch handling on a ViewPager, so pages change only when code calls setCurrentItem.
 */
package com.draverel.driver.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages change only from code (setCurrentItem); swiping is locked.
 */
class SwipeLockableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Returning false here and in onTouchEvent means the pager neither steals drags from its pages
     * nor consumes touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
