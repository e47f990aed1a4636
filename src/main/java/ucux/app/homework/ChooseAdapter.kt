/*
 * Binds the toString text of each item to a checkbox and keeps the checked state by position in
 * selectMap, which holds only positions clicked since the last clear. A click toggles its own
 * position; in single mode every other tracked position is first reset to false.
 * notifyDataSetChanged then redraws every row. getSelectItems maps the true entries back to data
 * items.
 */
package ucux.app.homework

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import easy.kotlin.orDefault

import ucux.app.R
import ucux.app.adapters.base.BaseRecyclerAdapter

/**
 *选择列表
 **/

class ChooseAdapter<T>(var context: Context) : BaseRecyclerAdapter<T, ChooseAdapter<T>.Holder>() {
    private var MODE_MULTI = 1
    private var MODE_SINGLE = 0
    /**
     * A missing key counts as unselected.
     */
    private var selectMap = mutableMapOf<Int, Boolean>()
    private var selectMode = MODE_SINGLE

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ChooseAdapter<T>.Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.adapter_item_choose, parent, false))
    }

    override fun onBindViewHolder(holder: ChooseAdapter<T>.Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindValue(data[position].toString(), position)
    }

    inner class Holder : RecyclerView.ViewHolder {
        private val chooseItem: CheckBox

        constructor(itemView: View) : super(itemView) {
            chooseItem = itemView.findViewById(R.id.cbChoice)
        }

        fun bindValue(text: String, position: Int) {
            chooseItem.text = text

            chooseItem.isChecked = selectMap[position] orDefault false

            // Example in single mode: with 2 checked, clicking 5 sets 2 to false and 5 to true,
            // and clicking 5 again leaves nothing checked.
            chooseItem.setOnClickListener {

                val selected = selectMap[position] orDefault false
                when (selectMode) {
                    MODE_SINGLE -> {
                        selectMap.forEach {
                            selectMap[it.key] = false
                        }
                    }
                }

                selectMap[position] = !selected
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Items come back in the order their positions were first clicked, not in list order, since
     * both maps keep insertion order.
     */
    fun getSelectItems(): MutableList<T> {
        val destination = mutableMapOf<Int, Boolean>()
        selectMap.filterValuesTo(destination) { it }
        return destination.mapTo(mutableListOf()) { data[it.key] }
    }

    fun enableMultiSelect() {
        selectMode = MODE_MULTI
    }

    /**
     * Also the only way to drop stale positions after the data changes.
     */
    fun clearAllSelected() {
        selectMap.clear()
        notifyDataSetChanged()
    }

}
