/*
 * Lists recommended rooms, one row per image URL. Each row shows the room name, floor, selected
 * and total seat counts, and an image. getView reloads the room list from LibraryDao on every call
 * and reads it at the same position as imageUrls. Images load through the supplied ImageLoader,
 * and a shared listener fades each image in only the first time its URI finishes loading.
 */
package com.wellevex.library.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.adapter.RefreshAdapter;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.RecommendRoomDaoMain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendroomAdapter extends RefreshAdapter {
    private LibraryDao ld;
    /**
     * Not set by the constructor: getView fills it and reassigns it on every call.
     */
    private List<RecommendRoomDaoMain> room_list;
    private ImageLoader imageloader;
    private Activity activity;
    private List<String> imageUrls;
    private DisplayImageOptions options;
    /**
     * A single listener shared by every row this adapter draws.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public RecommendroomAdapter(Activity activity, List<String> imageUrls, ImageLoader imageloader,
                                DisplayImageOptions options) {
        this.activity = activity;
        this.imageloader = imageloader;
        this.imageUrls = imageUrls;
        this.options = options;
    }

    /**
     * 子项个数
     */
    public int getCount() {
        // The row count comes from imageUrls, so findRecommendRooms must return at least as many
        // rooms, or room_list.get(position) throws.
        return imageUrls.size();
    }

    /**
     * 子项的对象
     */
    public Object getItem(int entry) {
        return entry;
    }

    public long getItemId(int ID) {
        return ID;
    }

    /**
     * 定义子项的样式
     */
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // A new query runs for each row drawn, so the counts show the database contents at draw
        // time.
        ld = new LibraryDao(activity);
        room_list = ld.findRecommendRooms();
        if (convertview == null) {
            convertview = activity.getLayoutInflater().inflate(
                    R.layout.recommendroomitem, parent, false);
            holder = new ViewHolder();

            holder.recommendroom_roomname = (TextView) convertview
                    .findViewById(R.id.recommendroom_roomname);
            holder.recommendroom_item_image = (ImageView) convertview.findViewById(R.id.recommendroom_item_image);
            holder.recommendroom_floor = (TextView) convertview
                    .findViewById(R.id.recommendroom_floor);
            holder.recommendroom_slectedseats = (TextView) convertview
                    .findViewById(R.id.recommendroom_slectedseats);
            holder.recommendroom_totalseats = (TextView) convertview
                    .findViewById(R.id.recommendroom_totalseats);
            convertview.setTag(holder); // 缓存
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        String recommendroom_roomname = room_list
                .get(position).getChinese_roomname();
        holder.recommendroom_roomname.setText(recommendroom_roomname);

        String recommendroom_floor = room_list
                .get(position).getChinese_floor();
        holder.recommendroom_floor.setText(recommendroom_floor);

        int recommendroom_slectedseats = room_list
                .get(position).getNum();
        holder.recommendroom_slectedseats.setText(recommendroom_slectedseats+"");

        int recommendroom_totalseats = room_list
                .get(position).getSum();
        // The total is prefixed with "/" so that the two fields read as "selected/total", for
        // example "12" and "/40".
        holder.recommendroom_totalseats.setText("/" + recommendroom_totalseats);

        imageloader.displayImage(imageUrls.get(position), holder.recommendroom_item_image, options,
                animateFirstListener);

        return convertview;
    }


    /**
     * Fades each image in over 500 ms the first time its URI finishes loading. The URI list is
     * static, so an image already shown by any instance appears without the fade afterwards.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized so that contains and add calls from loader callbacks are serialized.
         * Entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load delivers no bitmap and is skipped, so its URI can still fade in on a
            // later success.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private class ViewHolder {
        private TextView recommendroom_roomname;
        private ImageView recommendroom_item_image;
        private TextView recommendroom_floor;
        private TextView recommendroom_slectedseats;
        private TextView recommendroom_totalseats;
    }
}
