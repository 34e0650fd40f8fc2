package com.wellevex.library.adapter;

import android.widget.BaseAdapter;

/**
 * 下拉刷新列表(PullRefreshListView)使用的适配器类型
 */
public abstract class RefreshAdapter extends BaseAdapter {
}
