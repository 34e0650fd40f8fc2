package com.wellevex.library.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellevex.library.MyApplication;
import com.wellevex.library.homepage.BaseWebActivity;

import java.util.List;

/**
 * 首页轮播图的适配器：每页一张图片，点击打开它的链接。
 * 循环播放时报告的数目是Integer.MAX_VALUE，位置对图片张数取余得到真正的图片。
 */
public class ImagePagerAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;
	private List<String> links;
	private List<String> titles;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<String> imageUrls,
			List<String> links, List<String> titles) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.links = links;
		this.titles = titles;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
	}

	private int getPosition(int position) {
		return isInfiniteLoop ? position % imageUrls.size() : position;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		final int index = getPosition(position);
		MyApplication.imageLoader.displayImage(imageUrls.get(index), imageView);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = links.get(index);
				String title = index < titles.size() ? titles.get(index) : "";
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(context, BaseWebActivity.class);
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
