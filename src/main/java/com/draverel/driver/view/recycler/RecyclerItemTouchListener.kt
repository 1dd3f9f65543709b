/*
 * Feeds the touches over a row to a GestureDetector and reports a single tap as onItemClick and a
 * long press as onItemLongPress. Each report carries the touched row's view and its adapter
 * position, which is NO_POSITION (-1) for a row with no bound position.
 */
package com.draverel.driver.view.recycler

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's adapter position.
 */
class RecyclerItemTouchListener(
    context: Context?,
    recyclerView: RecyclerView,
    private val clickListener: ItemClickListener
) : RecyclerView.OnItemTouchListener {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongPress(view: View, position: Int)
    }

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector's onTouchEvent return true for the up event of a
            // single tap, which triggers onItemClick; after a long press that up event does not
            // come here, so one gesture never reports both.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
                clickListener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child))
            }
        })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // Never claiming the gesture lets the list scroll and the rows handle their own clicks; it
        // also means onTouchEvent below is never called.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
