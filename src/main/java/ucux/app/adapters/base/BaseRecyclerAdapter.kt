package ucux.app.adapters.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.accessibility.AccessibilityEvent

/** A list adapter over [data] that reports item clicks. */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    interface OnItemClickListener {
        fun onItemClick(itemView: View?, position: Int, itemViewType: Int)
    }

    val data = mutableListOf<T>()
    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun refreshList(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    /**
     * The item click is taken from the click event that every click of the item view sends, so a
     * subclass may still set its own click listener on that view (a CheckBox item does).
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.isClickable = true
        holder.itemView.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                super.sendAccessibilityEvent(host, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED)
                    itemClickListener?.onItemClick(host, position, holder.itemViewType)
            }
        }
    }
}
