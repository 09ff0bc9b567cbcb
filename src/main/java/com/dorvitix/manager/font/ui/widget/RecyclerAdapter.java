/*
 * A base adapter for RecyclerView that shows one item layout per list entry plus an optional
 * header and footer row, leaving data binding to the subclass's convert. Row types come from
 * getItemViewType: the header only stands in for an empty list, and the footer fills the row after
 * the items. onBindViewHolder wires item click, child click and long click listeners onto item
 * rows only, then calls convert and the bind listener. The attached RecyclerView is tracked so
 * click handlers can look up positions.
 */
package com.dorvitix.manager.font.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一个通用的RecyclerView.Adapter
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
	private List<T> items;                  //item列表
	private int headerLayoutRes;            //头部布局资源id
	private View headerView;                //头部View
	private int itemLayoutRes;              //item布局资源id
	private int footerLayoutRes;            //尾部布局资源id
	private View footerView;                //尾部View
	private OnItemClickListener itemClickListener;              //item点击监听器
	private OnItemLongClickListener itemLongClickListener;      //item长按监听器
	private OnItemBindListener itemBindListener;                //item的ViewHolder绑定监听器
	/**
	 * Maps a child view id to its listener; each entry is wired onto the matching view of every
	 * bound item row.
	 */
	private HashMap<Integer, OnChildClickListener> childClickListeners;

	protected Context context;              //Context
	/**
	 * Set only while attached; the click handlers do nothing while it is null.
	 */
	private RecyclerView recyclerView;      //RecyclerView
	protected LayoutInflater inflater;      //LayoutInflater

	/**
	 * @param context  Context
	 * @param items    列表
	 * @param layoutId itemLayout id
	 */
	public RecyclerAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		// A null list becomes an empty one; any other list is held by reference, not copied.
		this.items = items == null ? new ArrayList<T>() : items;
		this.itemLayoutRes = layoutId;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getItemCount() {
		// An empty list gives 1 row with a header, else 0; otherwise items plus one footer row, so
		// 3 items and a footer give 4, and the header then takes no row.
		if (items == null || items.isEmpty()) {
			return hasHeader() ? 1 : 0;
		}
		return (hasFooter() ? 1 : 0) + items.size();
	}

	// 视图类型: 0 头部, 1 item, 2 尾部
	@Override
	public int getItemViewType(int position) {
		// The position is not checked in the header case, since an empty list with a header has
		// just that one row; with 3 items and a footer, position 3 is the last and yields type 2.
		if (hasHeader() && items.isEmpty()) {
			//当前列表有头部但列表项为空时, 将头部作为列表项显示
			return 0;
		} else if (hasFooter() && (getItemCount() - 1) == position) {
			//当前列表有尾部并且处于最后一行, 将尾部作为列表项显示
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	@Nullable
	public T getItem(int position) {
		// Out-of-range or negative positions, such as the footer's, return null instead of
		// throwing.
		if (items == null || items.isEmpty() || items.size() <= position || position < 0) {
			return null;
		}
		return items.get(position);
	}

	public boolean hasHeader() {
		return headerLayoutRes != 0 || headerView != null;
	}

	public boolean hasFooter() {
		return footerLayoutRes != 0 || footerView != null;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = null;
		switch (viewType) {
			case 0:
				//inflate ViewHolder 头部布局
				if (headerLayoutRes != 0) {
					itemView = inflater.inflate(headerLayoutRes, parent, false);
				}
				// When both a view and a layout resource are set, the view wins because it is
				// assigned last.
				if (headerView != null) {
					itemView = headerView;
				}
				break;
			case 2:
				//inflate ViewHolder 尾部布局
				if (footerLayoutRes != 0) {
					itemView = inflater.inflate(footerLayoutRes, parent, false);
				}
				if (footerView != null) {
					itemView = footerView;
				}
				break;
			case 1:
				//inflate ViewHolder item布局
				itemView = inflater.inflate(itemLayoutRes, parent, false);
				break;
			default:
				break;
		}

		return ViewHolder.create(context, itemView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Header and footer rows return here; item rows index the list directly, which holds since
		// the header never shares rows with items.
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 0:
				//头部不绑定数据
				return;
			case 2:
				//尾部不绑定数据
				return;
			default:
				break;
		}

		//ViewHolder 点击监听器拦截
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null && v != null && recyclerView != null) {
					// The external listener gets the RecyclerView's adapter position, while the
					// onItemClick hook gets the holder's layout position.
					int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
					itemClickListener.onItemClick(recyclerView, holder, childAdapterPosition);
					onItemClick(recyclerView, holder, holder.getLayoutPosition());
				}
			}
		});
		if (childClickListeners != null) {
			for (final Integer key: childClickListeners.keySet()) {
				View view = holder.getView(key);
				if (view != null) {
					final OnChildClickListener listener = childClickListeners.get(key);
					if (listener != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								listener.onChildClick(recyclerView, holder, holder.getLayoutPosition(), key);
							}
						});
					}
				}
			}
		}
		//ViewHolder 长按监听器拦截
		if (itemLongClickListener != null) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (itemLongClickListener != null && v != null && recyclerView != null) {
						int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
						// The listener's return value is ignored; the long press counts as handled
						// whenever the RecyclerView is attached.
						itemLongClickListener.onItemLongClick(recyclerView, holder.itemView, childAdapterPosition);
						return true;
					}
					return false;
				}
			});
		}
		//convert ViewHolder
		convert(holder, items.get(position), position);
		//调用绑定监听器
		if (itemBindListener != null) {
			// Runs after convert, so the listener sees a holder the subclass has already filled.
			itemBindListener.onBind(holder, position);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Overridable hook, called only after an external item click listener has run.
	 */
	public void onItemClick(RecyclerView parent, ViewHolder holder, int position) {
	}

	/**
	 * 绑定上下文与 ViewHolder ( 此方法必须实现 )
	 *
	 * @param holder   ViewHolder
	 * @param t        item 数据
	 * @param position 当前位置
	 */
	public abstract void convert(ViewHolder holder, T t, int position);

	/**
	 * item点击监听器
	 */
	public interface OnItemClickListener {
		void onItemClick(RecyclerView parent, ViewHolder holder, int position);
	}

	/**
	 * 子元素点击监听器
	 */
	public interface OnChildClickListener {
		void onChildClick(RecyclerView parent, ViewHolder holder, int position, int childId);
	}

	/**
	 * item长按监听器
	 */
	public interface OnItemLongClickListener {
		boolean onItemLongClick(RecyclerView parent, View itemView, int position);
	}

	/**
	 * item的ViewHolder绑定监听器
	 */
	public interface OnItemBindListener {
		void onBind(ViewHolder holder, int position);
	}
}
