/*
 * Shows a fixed list of six sample notifications in a RecyclerView. onCreateView inflates
 * fragment_notification, then onViewCreated calls loadNotifications. That method gives the
 * RecyclerView a linear layout manager, a touch listener that reports to NotificationItemListener,
 * and a NotificationAdapter over the list from sampleNotifications. The list is built locally on
 * each read of sampleNotifications, and nothing is fetched. newInstance sets the title from a
 * string resource and attaches an empty argument Bundle.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.adapter.NotificationAdapter
import com.draverel.driver.view.recycler.RecyclerItemTouchListener
import com.draverel.driver.notification.Notification as NotificationResponse

class NotificationFragment : BaseFragment() {
    private var notifications: ArrayList<NotificationResponse> = ArrayList()


    /**
     * Must run only after onCreateView has returned a view, because each requireView call throws
     * while the fragment has none; onViewCreated is where it is called.
     */
    private fun loadNotifications() {
        val mLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(mLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(
            RecyclerItemTouchListener(
                activity, requireView().findViewById(
                    R.id.recyclerView
                ), NotificationItemListener()
            )
        )
        // The cast holds because the getter builds an ArrayList, and the same list object is then
        // handed to the adapter.
        notifications = sampleNotifications as ArrayList<NotificationResponse>
        // context!! throws if the fragment is detached; when called from onViewCreated the
        // fragment is attached.
        val adapter = NotificationAdapter(context!!, notifications)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    // Fixed sample entries shown in the list
    val sampleNotifications: List<NotificationResponse>
        get() {
            // A new list is built on each read, in the order added: six entries, where the first
            // and last carry the same booking #1202 text and two Promotion entries differ only by
            // icon.
            val notifications: MutableList<NotificationResponse> = ArrayList()
            notifications.add(
                NotificationResponse(
                    "System", "Booking #1202 have been completed", R.drawable.ic_menu_setting
                )
            )
            notifications.add(
                NotificationResponse(
                    "Promotion", "Invite friend, and get 3 coupans free", R.drawable.ic_menu_gift
                )
            )
            notifications.add(
                NotificationResponse(
                    "Promotion",
                    "Invite friend, and get 3 coupans free",
                    R.drawable.ic_menu_notification
                )
            )
            notifications.add(
                NotificationResponse(
                    "System", "Booking #1020 have been Cancelled", R.drawable.ic_car_marker
                )
            )
            notifications.add(
                NotificationResponse(
                    "Promotion", "Invite friend, and get bonus 5%", R.drawable.ic_menu_gift
                )
            )
            notifications.add(
                NotificationResponse(
                    "System", "Booking #1202 have been completed", R.drawable.ic_menu_setting
                )
            )
            return notifications
        }

    /**
     * Clicks do nothing and a long press only writes a debug log line, so list items have no
     * action.
     */
    internal class NotificationItemListener : RecyclerItemTouchListener.ItemClickListener {
        override fun onItemClick(view: View, pos: Int) {
        }

        override fun onItemLongPress(view: View, pos: Int) {
            Log.d("", "logn press")
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadNotifications()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): NotificationFragment {
            val fragment = NotificationFragment()
            // The title is null when getAppInstance returns null.
            fragment.setTitle(BravoApplication.getAppInstance()?.getString(R.string.notification_title))
            val args = Bundle()

            fragment.setArguments(args)
            return fragment
        }
    }
}
