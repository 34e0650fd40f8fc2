/*
 * Lists seat warning messages newest first by reading seatmsg_list from the end. Each row builds a
 * fixed warning text around the stored seat and shows the message time as hour:minute if it is
 * from today, otherwise as year/month/day. The delete icon removes that message from LibraryDao by
 * id and then broadcasts "com.wellevex.library.refreshseatmsg". This adapter's own list is not
 * changed by the delete.
 */
package com.wellevex.library.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.SeatSmsDaoMain;

import java.util.Calendar;
import java.util.List;

//消息列表
public class SeatMsgAdapter extends BaseAdapter {
    private List<SeatSmsDaoMain> seatmsg_list;
    private Activity activity;

    public SeatMsgAdapter(Activity activity, List<SeatSmsDaoMain> seatmsg_list) {
        this.activity = activity;
        this.seatmsg_list = seatmsg_list;
    }

    public int getCount() {
        return seatmsg_list.size();
    }

    /**
     * Returns the row position, not the message.
     */
    public Object getItem(int entry) {
        return entry;
    }

    public long getItemId(int ID) {
        return ID;
    }

    public View getView(int position, View convertview, ViewGroup parent) {
        // Inflates a fresh row on every call, ignoring any recycled convertview.
        convertview = activity.getLayoutInflater().inflate(
                R.layout.seatmsg_item, parent, false);
        TextView seatmsg_item_seatinfo = (TextView) convertview
                .findViewById(R.id.seatmsg_item_seatinfo);
        TextView seatmsg_item_time = (TextView) convertview
                .findViewById(R.id.seatmsg_item_time);
        ImageView seatmsg_item_delete = (ImageView) convertview
                .findViewById(R.id.seatmsg_item_delete);
        // Captured as final for the delete listener. The index is reversed, so row 0 is the last
        // message in the list.
        final int id = seatmsg_list.get(seatmsg_list.size() - position - 1)
                .getId();
        // 删除图标の点击监听器
        seatmsg_item_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LibraryDao ld = new LibraryDao(activity);
                // Deletes from the database first, then broadcasts so that a registered receiver
                // can reload the list.
                ld.deletemsg(id);
                Intent intent = new Intent();
                intent.setAction("com.wellevex.library.refreshseatmsg");
                activity.sendBroadcast(intent);
            }
        });

        String seat = seatmsg_list.get(seatmsg_list.size() - position - 1)
                .getSeat();
        int year = seatmsg_list.get(seatmsg_list.size() - position - 1)
                .getYear();
        int month = seatmsg_list.get(seatmsg_list.size() - position - 1)
                .getMonth();
        int day = seatmsg_list.get(seatmsg_list.size() - position - 1).getDay();
        int hour = seatmsg_list.get(seatmsg_list.size() - position - 1)
                .getHour();
        int minutes = seatmsg_list.get(seatmsg_list.size() - position - 1)
                .getMinute();
        String minute ;
        // Pads only the minutes: 9 and 5 print "9:05".
        if(minutes < 10) {
            minute ="0"+minutes;
        }else {
            minute =minutes+"";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int thisyear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-11, so 1 is added, and the comparison below treats the stored
        // month as 1-12.
        int thismonth = calendar.get(Calendar.MONTH) + 1;
        int thisday = calendar.get(Calendar.DAY_OF_MONTH);
        String content = ("        " + "同学你位于：" + seat)
                + "的座位由于长时间无人使用，已被标记为暂离状态。请"
                + "到“我的座位”重新扫码确认，否则你的座位将会被自动退选并拉入黑名单";
        seatmsg_item_seatinfo.setText(content);
        // 消息是今天生成的显示时分，否则显示年月日
        if ((thisday == day) && (thismonth == month) && (thisyear == year)) {
            seatmsg_item_time.setText(hour + ":" + minute);
        } else {
            seatmsg_item_time.setText(year + "/" + month + "/" + day);
        }
        return convertview;
    }
}
