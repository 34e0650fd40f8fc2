/*
 * Shows the user's seat marks newest first and lets them re-book a marked seat. Rows read
 * mark_list from the end, so row 0 is the last element, and each row shows the date, the start to
 * finish time and the study length. The row button opens a confirmation dialog. On "continue", if
 * the network is up and the "seatinfo" preferences show no seat held, result() runs on a worker
 * thread and asks WebService.QuerySeat for the seat. A 200 reply marks the seat taken in the local
 * database, stores its grid position and a 30-minute limit in preferences, and opens
 * MySeatActivity. onClick fills the roomname, floor and seatnumber fields, and result() reads them
 * afterwards.
 */
package com.wellevex.library.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.MyMarkDaoMain;
import com.wellevex.library.utils.RoomMapDaoMain;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.webservice.WebService;

import java.util.Calendar;
import java.util.List;

//自定义Adapter：用于我的标记界面
public class MyMarkAdapter extends BaseAdapter {
    /**
     * Rows show this list in reverse order: row position p reads index size - p - 1.
     */
    private List<MyMarkDaoMain> mark_list;
    private Activity activity;
    private ProgressDialog progressDialog = null;
    /**
     * onClick loads roomname, floor and seatnumber from the clicked mark before the query starts,
     * and result() reads them on the worker thread. getView keeps its own copies, so a redraw
     * while the query runs cannot change them.
     */
    private String roomname, timeinfo, floor;
    private int seatnumber;
    private LibraryDao ld;
    private List<RoomMapDaoMain> seatinfo_List;

    /**
     * Keeps the caller's list reference, so changes the caller makes to that list show after the
     * next redraw.
     */
    public MyMarkAdapter(Activity activity, List<MyMarkDaoMain> mark_list) {
        this.activity = activity;
        this.mark_list = mark_list;
    }

    public int getCount() {
        return mark_list.size();
    }

    /**
     * Returns the row position itself, not the mark at that row.
     */
    public Object getItem(int entry) {
        return entry;
    }

    public long getItemId(int ID) {
        return ID;

    }

    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        if (convertview == null) {
            convertview = activity.getLayoutInflater().inflate(
                    R.layout.mymark_listview_item, parent, false);
            holder = new ViewHolder();
            holder.mymark_roomname = (TextView) convertview.findViewById(R.id.mymark_roomname);
            holder.mymark_seatnumber = (TextView) convertview.findViewById(R.id.mymark_seatnumber);
            holder.mymark_floor = (TextView) convertview.findViewById(R.id.mymark_floor);
            holder.mymark_totaltime_textview = (TextView) convertview.findViewById(R.id.mymark_totaltime_textview);
            holder.mymark_timeinfo_textview = (TextView) convertview.findViewById(R.id.mymark_timeinfo_textview);
            holder.mymark_chooseseat = (Button) convertview.findViewById(R.id.mymark_chooseseat);
            convertview.setTag(holder); // 缓存
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        // Setting only DAY_OF_YEAR keeps the current year and the current time of day. For
        // example, day_y 32 gives month index 1 (shown as 2) and day 1.
        Calendar calendar = Calendar.getInstance();
        // 返回当天日期月份－1（月份 0-11），所以我们要＋1，范围是1-12
        calendar.set(Calendar.DAY_OF_YEAR, mark_list.get(mark_list.size() - position - 1).getDay_y());
        int month = calendar.get(Calendar.MONTH);
        // 返回当天的几号，几日
        int day = calendar.get(Calendar.DATE);
        int starthour = mark_list.get(mark_list.size() - position - 1).getStarthour();
        int startminute = mark_list.get(mark_list.size() - position - 1).getStartminute();
        int finishhour = mark_list.get(mark_list.size() - position - 1).getFinishhour();
        int finishminute = mark_list.get(mark_list.size() - position - 1).getFinishminute();

        /********标记后未选择座位or学习时间未结束再次点击我的标记界面*******/
        if (finishhour == 0 && finishminute == 0) {
            finishhour = calendar.get(Calendar.HOUR_OF_DAY);
            finishminute = calendar.get(Calendar.MINUTE);
        }
        // Minutes are not zero-padded, so 9:05 to 10:30 on 5 March prints "3月5日 9:5~10:30". This
        // also overwrites the timeinfo field on every redraw.
        timeinfo = (month + 1) + "月" + day + "日" + " "
                + starthour + ":" + startminute + "~" + finishhour + ":" + finishminute;

        // Local variable that hides the roomname field, so drawing a row does not change the seat
        // that a running query uses.
        String roomname = mark_list.get(mark_list.size() - position - 1).getRoomname();
        holder.mymark_roomname.setText(roomname);

        int seatnumber = mark_list.get(mark_list.size() - position - 1).getSeat_number();
        holder.mymark_seatnumber.setText(seatnumber + "");

        String floor = mark_list.get(mark_list.size() - position - 1).getFloor();
        holder.mymark_floor.setText(floor);

        // Borrows an hour when the finish minute is smaller than the start minute. For 9:50 to
        // 11:20, 20 < 50 gives hour 11 - 9 - 1 = 1 and minute 20 + 60 - 50 = 30, shown as
        // "1小时30分".
        int hour, minute;
        if (finishminute >= startminute) {
            hour = finishhour - starthour;
            minute = finishminute - startminute;
        } else {
            hour = finishhour - starthour - 1;
            minute = finishminute + 60 - startminute;
        }
        String learntime = "学习时长：" + hour + "小时" + minute + "分";

        holder.mymark_timeinfo_textview.setText(timeinfo);
        holder.mymark_totaltime_textview.setText(learntime);

        // Passes the reversed list index, not the row position, so the listener reads the same
        // mark the row shows.
        holder.mymark_chooseseat.setOnClickListener(new MyOnClickListener(
                mark_list.size() - position - 1));

        return convertview;
    }

    private class ViewHolder {
        private TextView mymark_roomname;
        private TextView mymark_floor;
        private TextView mymark_seatnumber;
        private TextView mymark_totaltime_textview;
        private TextView mymark_timeinfo_textview;
        private Button mymark_chooseseat;
    }

    //我的标记界面我的标记item里的“选择该座位”按钮的点击监听器
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Index into mark_list, already reversed by getView.
         */
        int mPosition;

        public MyOnClickListener(int inPosition) {
            //手动设置位置为传给Adapter的位置,为了实现点击不同的我的标记获取不同的position
            mPosition = inPosition;
        }

        /**
         * Reassigned on every click to the views of the newest dialog.
         */
        TextView tv, yes, no;

        @Override
        public void onClick(View v) {
            // Copies the chosen mark into the shared fields before any dialog appears, because
            // result() and the success branch read them later on the worker thread.
            roomname = mark_list.get(mPosition)
                    .getRoomname();
            seatnumber = mark_list.get(mPosition)
                    .getSeat_number();
            floor = mark_list.get(mPosition)
                    .getFloor();
            final SharedPreferences seatinfo = activity
                    .getSharedPreferences("seatinfo",
                            Context.MODE_PRIVATE);
            // 0 means no seat is held, which is also the value when the key has never been
            // written. The success branch sets it to 1.
            final int myseatcode = seatinfo.getInt("myseatcode", 0);
            final Utils utils = new Utils();
            ld = new LibraryDao(activity);

            // Looks up the table name for this room and floor, then loads every seat row of that
            // table.
            final String eng_roomname = ld.find_EngRoomname(roomname, floor);
            String sql = "select * from " + eng_roomname;
            seatinfo_List = ld.findAllMap(sql);
            // Uses the seat number of the last row divided by 100 as the column count. For
            // example, 1208 gives 12. The table must hold at least one seat, or get(size - 1)
            // throws.
            final int maxColumn = (seatinfo_List.get(seatinfo_List.size() - 1)
                    .getSeat_number())
                    / 100;
            // The network state is read once when the dialog opens, not when "continue" is tapped.
            final boolean isNetWorkConnnected = utils
                    .isNetworkConnected(activity);
            final Dialog dialog1 = new Dialog(activity);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            dialog1.setCancelable(false);
            dialog1.setContentView(R.layout.userinfoactivity_dialog);

            tv = (TextView) dialog1.findViewById(R.id.dialog_text);
            tv.setText("座位可能已经被别人选择，你确定要继续吗？");
            dialog1.show();

            no = (TextView) dialog1.findViewById(R.id.exit);
            no.setText("不选了");
            yes = (TextView) dialog1.findViewById(R.id.save);
            yes.setText("继续");
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    // The order of checks sets which message the user sees: no network first, then
                    // a seat already held, and only then the server query.
                    if (isNetWorkConnnected) {
                            /*判断是否已经选择过座位*/
                        if (myseatcode == 0) {
                            progressDialog = ProgressDialog
                                    .show(activity,
                                            "请稍等...", "提交預約座位中...",
                                            true);
                            // The server query blocks, so it runs off the UI thread while the
                            // progress dialog stays up.
                            new Thread() {
                                public void run() {
                                    int code = result();
                                    // This branch runs entirely on the worker thread. The 303 and
                                    // other branches post their UI work with runOnUiThread.
                                    if (code == 200) {
                                        /*为了实现即在数据库中更新座位状态，又在获取seat_i，seat_j的值*/
                                        int seatCode = ld.findNumber(
                                                eng_roomname,
                                                seatnumber);
                                        ld.updateSeat_State(
                                                eng_roomname, 1, seatCode);

                                        // seatCode is 1-based: 27 with maxColumn 12 gives seat_i
                                        // 2 and seat_j 2; 24 (last column) gives 1 and 11.
                                        int seat_i = (seatCode - 1)
                                                / maxColumn;
                                        int seat_j = (seatCode - 1)
                                                % maxColumn;

                                        /*读取当前时间，对下面的倒计时显示字段付初值*/
                                        Calendar calendar = Calendar
                                                .getInstance();
                                        calendar.setTimeInMillis(System
                                                .currentTimeMillis());
                                        int limithour = calendar
                                                .get(Calendar.HOUR_OF_DAY);
                                        int minute = calendar
                                                .get(Calendar.MINUTE);
                                        // Adds 30 without carrying into the hour. At 14:45 this
                                        // stores limithour 14 and limitminute 75.
                                        int limitminute = minute + 30;

                                        // The room and floor are stored under both the plain and
                                        // the "_selected" keys. myseatcode 1 makes the check in
                                        // the "continue" handler refuse a second selection.
                                        SharedPreferences.Editor editor = seatinfo
                                                .edit();
                                        editor.putInt("seat_i", seat_i);
                                        editor.putInt("seat_j", seat_j);
                                        editor.putString("room", roomname);
                                        editor.putString("floor", floor);
                                        editor.putString("room_selected", roomname);
                                        editor.putString("floor_selected", floor);
                                        editor.putInt("myseatcode", 1);
                                        editor.putInt("seatnumber",
                                                seatnumber);
                                        editor.putString("seat", seatnumber + "座");
                                        editor.putInt("selectminute", minute);
                                        editor.putInt("limithour",
                                                limithour);
                                        editor.putInt(
                                                "limitminute",
                                                limitminute);

                                        // commit() writes synchronously, so the values are stored
                                        // before MySeatActivity starts.
                                        editor.commit();
                                        Intent intent = new Intent();
                                        intent.setClass(activity,
                                                MySeatActivity.class);
                                        activity.startActivity(intent);
                                        progressDialog.dismiss();
                                        activity.finish();
                                    } else if (code == 303) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog
                                                        .dismiss();
                                                Toast.makeText(
                                                        activity,
                                                        "你已经在其他终端选择了座位，请先退选",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog
                                                        .dismiss();
                                                Toast.makeText(
                                                        activity,
                                                        "座位已经被人选走了",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                    }
                                }
                            }.start();
                        } else {
                            Toast.makeText(activity,
                                    "你已经选择过座位，请先退选",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "无网络连接，请检查网络设置~",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /*选择我的标记界面的座位时调用的方法*/
    public int result() {
        int result = 0;
        WebService webservice = new WebService();
        SharedPreferences seatinfo = activity.getSharedPreferences(
                "seatinfo", Context.MODE_PRIVATE);
        String school = seatinfo.getString("school", null);
        String username = seatinfo.getString("username", null);
        if (school.equals("南京审计学院")) {
            result = webservice.QuerySeat(1, username, floor,
                    roomname, seatnumber);

        } else if (school.equals("南京工程学院")) {
            result = webservice.QuerySeat(2, username, floor,
                    roomname, seatnumber);
        }
        return result;
    }
}
