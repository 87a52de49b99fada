/*
 * Shows a grid of picture cells, optionally ending in an add cell, with preview, delete and
 * drag-to-reorder. updateShowUi copies the caller's list into mShowList, which backs the adapter,
 * and keeps a reference to the caller's list in mPutList so that reorders and deletions are
 * written back into it. The adapter and drag helper are built only in onAttachedToWindow, and
 * onMeasure fixes the square cell size. Taps are reported through Callback, and clickDel's result
 * decides whether a picture is removed.
 */
package com.tortarel.jht.midappfeaturesmodule.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPathMoreRound
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Collections

class UploadPicView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Marker for the add cell; it is located in mShowList by equals/indexOf, while convert
     * recognises it by comparing the loaded path with this model's localPath.
     */
    val ADD_PIC = ShowImageModel("add", "")//加号图标
    val TYPE_SHOW = 1//只可以预览
    /**
     * Any value other than these two, such as one read from the XML attribute, falls into the else
     * branches, where dragging is enabled.
     */
    val TYPE_ADD = 0//可以预览 上传 删除 排序
    /**
     * Counts pictures only: with 9 pictures and a maximum of 10 the add cell is appended, giving
     * 10 cells; with 10 pictures it is not.
     */
    private var maxUploadPicCount = 10//最大上传数量
    private var rvSpace = 8.dp2px()
    private var mSpaceCount = 4
    var mShowType = TYPE_ADD//可读可写 可读写
    private var callback: Callback? = null
    var mRv: RecyclerView? = null
    /**
     * Stays 0 until the first onMeasure, then is used as each cell's height so cells come out
     * square.
     */
    var itemWidth = 0


    /*传入上传集合视图数据 以此集合做任何操作绑定viewmodel*/
    var mPutList: ArrayList<ShowImageModel>? = null
    /**
     * Starts with only the add cell, so an attached view shows it even in TYPE_SHOW until
     * updateShowUi runs.
     */
    val mShowList = arrayListOf<ShowImageModel>(ADD_PIC)
    val cb = CompositeDisposable()
    /**
     * Keyed by the recycled item view so that rebinding a cell drops the click subscriptions from
     * its previous bind.
     */
    private val cellDisposables = mutableMapOf<View, CompositeDisposable>()

    /**
     * Attributes are read before inflation, falling back to 10 pictures, 4 columns and TYPE_ADD.
     */
    init {
        if (context != null) {
            val tArray = context.obtainStyledAttributes(attrs, R.styleable.UploadPicView)
            if (tArray != null) {
                maxUploadPicCount = tArray.getInt(R.styleable.UploadPicView_maxUploadPicCount, 10)
                mSpaceCount = tArray.getInt(R.styleable.UploadPicView_maxUploadPicSpaceCount, 4)
                mShowType = tArray.getInt(R.styleable.UploadPicView_maxUploadPicType, TYPE_ADD)
                tArray.recycle()
            }
        }
        val inflater = LayoutInflater.from(this.context)
        inflater.inflate(R.layout.midm_upload_pic_view, this)
        initView()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Does not refresh the grid; the new type applies from the next updateShowUi or bind.
     */
    fun setShowType(type: Int) {
        mShowType = type
    }

    /**
     * Changes the maximum without rebuilding mShowList, so the add cell is only re-evaluated on
     * the next updateShowUi.
     */
    fun setCallback(maxCount: Int, callback: Callback) {
        maxUploadPicCount = maxCount
        this.callback = callback
    }

    /**
     * With TYPE_ADD, a maximum of 10 and 3 pictures, this yields 4 cells; a null or empty list
     * yields only the add cell, or nothing in TYPE_SHOW.
     */
    fun updateShowUi(list: ArrayList<ShowImageModel>?) {
        mRv ?: return
        mPutList = list
        mShowList.clear()
        if (list == null || list.isEmpty()) {
            if (mShowType == TYPE_ADD) {
                mShowList.add(ADD_PIC)
            }
            mRv?.adapter?.notifyDataSetChanged()
            return
        }

        mShowList.addAll(list)
        if (mShowList.size < maxUploadPicCount && mShowType != TYPE_SHOW) {
            mShowList.add(ADD_PIC)
            mRv?.adapter?.notifyDataSetChanged()
        } else {
            mRv?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Default no-ops; the default clickDel returns false, so deletion is refused unless it is
     * overridden.
     */
    interface SimpleCallback : Callback {
        override fun clickAdd() {}
        override fun clickShow(model: ShowImageModel) {}
        override fun clickDel(t: ShowImageModel): Boolean {
            return false
        }

    }

    /**
     * clickDel returning true lets the view remove the item from both lists; onMove fires after a
     * drag ends, once mPutList holds the new order.
     */
    interface Callback {
        fun clickAdd()
        fun clickShow(model: ShowImageModel)
        fun clickDel(t: ShowImageModel): Boolean

        fun onMove() {}
    }

    private fun initView() {
        mRv = findViewById(R.id.rv)
    }

    /**
     * The null-adapter check means reattaching does not add a second decoration or touch helper.
     */
    private fun initRv() {
        if (mRv != null && mRv?.adapter == null) {
            val glm = GridLayoutManager(context, mSpaceCount)
            mRv?.layoutManager = glm
            mRv?.addItemDecoration(UniversalItemDecoration(rvSpace))
            mRv?.adapter = object : BaseRecyclerViewAdapter<ShowImageModel>(R.layout.midm_item_upload_pic_view, mShowList) {
                init {
                    // Drag in all four directions and no swipe directions, since the grid has no
                    // swipe-to-dismiss.
                    ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {

                        //长按可用
                        override fun isLongPressDragEnabled(): Boolean {
                            return if (mShowType == TYPE_SHOW) {
                                false
                            } else if (mShowType == TYPE_ADD) {
                                // Needs at least two real pictures, because a single picture has
                                // nothing to swap with.
                                mShowList.count { it != ADD_PIC } >= 2//大于等于2 可以拖拽
                            } else {
                                true
                            }
                        }

                        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

                            //如果是预览或者拖动不启用
                            if (mShowType == TYPE_SHOW) {
                                return false
                            } else if (mShowType == TYPE_ADD) {
                                if (mShowList.count { it != ADD_PIC } < 2) return false
                            }
                            var fromPosition = viewHolder.bindingAdapterPosition
                            var toPosition = target.bindingAdapterPosition
                            // bindingAdapterPosition can be -1 while a layout is pending; the add
                            // cell may neither be dragged nor dropped on, so it stays last.
                            val addIndex = mShowList.indexOf(ADD_PIC)

                            //add 不能出境前后
                            if (fromPosition < 0 || toPosition < 0 || fromPosition == addIndex || toPosition == addIndex) return false

                            // In a grid the target may be several cells away, so the item is
                            // shifted one step at a time to match notifyItemMoved.
                            if (fromPosition < itemList?.size ?: 0 && toPosition < itemList?.size ?: 0) {
                                // Moving from 1 to 3 swaps (1,2) then (2,3), so the dragged item
                                // lands at 3 and the former 2 and 3 shift to 1 and 2.
                                if (fromPosition < toPosition) {
                                    for (i in fromPosition until toPosition) Collections.swap(itemList!!, i, i + 1)
                                } else {
                                    for (i in fromPosition downTo toPosition + 1) Collections.swap(itemList!!, i, i - 1)
                                }
                                notifyItemMoved(fromPosition, toPosition)
                            }

                            return true
                        }

                        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                        }


                        // Enlarges the picked-up cell while a drag is in progress; clearView
                        // scales it back.
                        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                                viewHolder?.let {
                                    viewHolder.itemView.animate()
                                            .scaleX(1.1f)
                                            .scaleY(1.1f)
                                            .setDuration(200)
                                            .start()
                                }
                            }
                            super.onSelectedChanged(viewHolder, actionState)
                        }

                        // Runs once the drop finishes, so the caller's list is rebuilt from the
                        // final order (add cell excluded) only then, not on every intermediate
                        // onMove.
                        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

                            // 恢复到原始大小
                            viewHolder.itemView.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(200)
                                    .start()
                            super.clearView(recyclerView, viewHolder)
                            mPutList?.let {
                                it.clear()
                                it.addAll(mShowList.filter { it != ADD_PIC })
                            }
                            callback?.onMove()

                        }
                    }).attachToRecyclerView(mRv)

                }

                // Forces the cell height to itemWidth; before the first measure this is 0.
                override fun convert(holder: BaseViewHolder, t: ShowImageModel, position: Int) {
                    with(holder.getView<RelativeLayout>(R.id.rl)) {
                        this.layoutParams.height = this@UploadPicView.itemWidth
                    }

                    // 本地路径为空字符串时使用远程路径
                    val loadValue = if (t.localPath != null) {
                        if (t.localPath is String) {
                            if ((t.localPath as? String).isNullOrEmpty()) t.remotePath else t.localPath
                        } else t.localPath
                    } else t.remotePath
                    var glideValue = loadValue
                    // Any model whose loaded value equals the marker's localPath is drawn as the
                    // add cell.
                    val isShowAddPic = ADD_PIC.localPath == glideValue
                    if (isShowAddPic) {
                        //加号
                        holder.getView<View>(R.id.add_iv).setNewVisibility(View.VISIBLE)
                        holder.getView<View>(R.id.show_rl).setNewVisibility(View.GONE)
                    } else {
                        holder.getView<View>(R.id.add_iv).setNewVisibility(View.GONE)
                        holder.getView<View>(R.id.show_rl).setNewVisibility(View.VISIBLE)
                        holder.getView<ImageView>(R.id.show_iv).glideIntoAsBitmapPath(this@UploadPicView.context, glideValue, 2)
                        holder.getView<ImageView>(R.id.del_iv).apply {
                            glideIntoAsBitmapPathMoreRound(context, R.drawable.ic_upload_pic_view_del, 0, 2)
                            setNewVisibility(if (mShowType == TYPE_ADD) View.VISIBLE else View.GONE)//可写显示 可读不显示右上角
                        }
                    }
                    //加号
                    val cellCb = cellDisposables.getOrPut(holder.itemView) { CompositeDisposable().also { cb.add(it) } }
                    cellCb.clear()
                    cellCb.add(holder.getView<View>(R.id.add_iv).preventMultipoint().subscribe { callback?.clickAdd() })
                    cellCb.add(holder.getView<View>(R.id.del_iv).preventMultipoint().subscribe {
                        // After removal the add cell is restored if absent, so deleting one of 10
                        // pictures at a maximum of 10 leaves 9 plus the add cell.
                        if (callback?.clickDel(t) == true) {
                            mPutList?.remove(t)
                            mShowList.remove(t)
                            if (!mShowList.contains(ADD_PIC)) {
                                mShowList.add(ADD_PIC)
                            }
                            notifyDataSetChanged()
                        }
                    })
                    // Subscribed for every cell, the add cell included, in which case t is
                    // ADD_PIC.
                    cellCb.add(holder.itemView.preventMultipoint().subscribe { callback?.clickShow(t) })
                }
            }


        }
    }

    /**
     * The adapter is created here rather than in init, then refreshed in case updateShowUi ran
     * before attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initRv()
        mRv?.adapter?.notifyDataSetChanged()
    }

    /**
     * Clearing cb disposes every cell composite; emptying the map makes convert create fresh ones
     * after reattaching.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cb.clear()
        cellDisposables.clear()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (itemWidth == 0) {
            // Computed only once: with a width of 1080 px, a spacing of 24 px, 4 columns and no
            // padding, (1080 - 72) / 4 = 252 px, and later width changes keep that value.
            itemWidth = (MeasureSpec.getSize(widthMeasureSpec) - (rvSpace * (mSpaceCount - 1)) - paddingStart - paddingEnd) / mSpaceCount
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
