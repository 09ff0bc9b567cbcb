/*
 * A RecyclerView holder that caches child views by id so repeated lookups skip findViewById.
 */
package com.dorvitix.manager.font.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView.ViewHolder 并带有缓存
 */
public class ViewHolder extends RecyclerView.ViewHolder {


	//view 缓存
	private SparseArray<View> views;

	private ViewHolder(Context context, View itemView) {
		super(itemView);
		//初始化 缓存
		views = new SparseArray<>(8);
	}

	public static ViewHolder create(Context context, View itemView) {
		return new ViewHolder(context, itemView);
	}

	/**
	 * 获取控件
	 *
	 * @param id view 的 id
	 * @return view or null
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(@IdRes int id) {
		// Caches each found view; a lookup that finds nothing stores null, so that id is searched
		// again on every call.
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

}
