package ucux.app.adapters.base

import android.support.v7.widget.RecyclerView
import android.view.View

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

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(it, position, holder.itemViewType)
        }
    }
}
