/*
 * Shows a pannable, zoomable grid of seats for the study room named in the "seatinfo" preferences,
 * and lets the user pick one seat and reserve it on the server. onResume calls initseatinfo, which
 * on a worker thread creates the room's local table if needed, asks WebService for the seat map
 * and states, then posts DISMISS to myHandler; the handler builds seatTable through initSeatTable
 * and hands it to SeatTableView. onTouch turns taps into grid cells through getClickPoint and
 * keeps one selection in selectedSeats, seat_h and seat_v. onClick submits that seat through
 * result() on another thread and, on code 200, saves the reservation to preferences and opens
 * MySeatActivity. A stored "seat_i" of -3 means no seat is held.
 */
package com.wellevex.library.seatview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;
import com.wellevex.library.myseat.MySeatActivity;
import com.wellevex.library.seatview.gestruedetectors.MoveGestureDetector;
import com.wellevex.library.seatview.model.SeatMo;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.RoomMapDaoMain;
import com.wellevex.library.utils.Utils;
import com.wellevex.library.views.SeatTableView;
import com.wellevex.library.webservice.WebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChooseSeatActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;
	private Matrix mMatrix = new Matrix();

	/**
	 * Zoom and pan state, clamped in onTouch and copied into SeatTableView's scale, offsetX and
	 * offsetY before each redraw.
	 */
	private float mScaleFactor = 1f;
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;
	/**
	 * defWidth is the unscaled cell size in pixels; minLeft and minTop are how far the scaled grid
	 * overflows the screen width and the view height.
	 */
	private int screenWidth;
	private int minLeft;
	private int minTop;
	private int defWidth;

	private SeatTableView seatTableView;
	/**
	 * Indexed [row][column]; a cell that is not a seat holds null, so every reader checks for null
	 * before reading status.
	 */
	private SeatMo[][] seatTable;
	private TextView tv_floor;
	private TextView tv_room;
	private TextView tv_split;
	private TextView tv_seat;
	private ImageView activity_chooseseat_back;
	private LinearLayout activity_chooseseat_title;
	private LibraryDao ld;
	private int maxRow;
	private int maxColumn;
	private List<RoomMapDaoMain> seatinfo_List;
	private Utils utils;
	private Button makesure;
	private ProgressDialog progressDialog = null;
	/**
	 * Message codes for myHandler, which runs on the main thread and applies results from worker
	 * threads.
	 */
	protected static final int CHANGEUI = 0;// 显示ui
	protected static final int DELETEUI = 1;// 不显示ui
	protected static final int DISMISS = 2;// 消除progressdiglog
	protected static final int DISMISS_PGD = 3;
	private String eng_roomname;
	/**
	 * Seat number returned by ld.findSeatNumber; it is shown as the seat label and is also what
	 * result() sends to the server.
	 */
	private int Seatnumber;
	private AlphaAnimation alpha;// 定义透明度
	/**
	 * The touch logic keeps at most one seat here; seat_h and seat_v hold its row and column, or
	 * -3 when nothing is selected.
	 */
	public List<SeatMo> selectedSeats;
	public int seat_h = -3;
	public int seat_v = -3;
	/**
	 * oldClick is the cell under ACTION_DOWN and newClick the cell under ACTION_UP; a tap counts
	 * only if they match and eatClick is still false.
	 */
	int[] oldClick = new int[2];
	int[] newClick = new int[2];
	boolean eatClick = true;
	/**
	 * Shared array that getClickPoint returns when no selectable cell is hit; callers compare its
	 * elements to -1 and never change them.
	 */
	int[] noSeat = new int[] { -1, -1 };
	private int number;

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHANGEUI:// 改变UI
				Bundle b = msg.getData();
				String seat = b.getString("seat");
				tv_seat.setText(seat);
				break;
			case DELETEUI:// 重置UI
				tv_seat.setText("请选择座位");
				break;
			case DISMISS:// 消除progressDialog;
				// The grid is built only once the network load has finished, so initSeatTable
				// reads the freshly stored rows.
				progressDialog.dismiss();
				initSeatTable();
				seatTableView.invalidate();
				alpha = new AlphaAnimation(0.6f, 0.6f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				seatTableView.setSeatTable(seatTable);
				seatTableView.setSeatinfo_List(seatinfo_List);
				seatTableView.setRowSize(maxRow);
				seatTableView.setColumnSize(maxColumn);
				// The touch listener and both detectors are installed only here, so onTouch never
				// runs before seatTable and the detectors exist.
				seatTableView.setOnTouchListener(ChooseSeatActivity.this);
				mScaleDetector = new ScaleGestureDetector(
						ChooseSeatActivity.this, new ScaleListener());
				mMoveDetector = new MoveGestureDetector(ChooseSeatActivity.this,
						new MoveListener());
				SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
				String floor = seatinfo.getString("floor", null);
				String room = seatinfo.getString("room", null);
				String tv_mySeat_selected = seatinfo.getString("seat", "请选择座位");
				tv_seat.setText(tv_mySeat_selected);
				// With no room chosen, the floor and room labels are blanked and the separator
				// label shows a prompt to pick a room.
				if (floor != null && room != null) {
					tv_room.setText(room);
					tv_floor.setText(floor);
					tv_split.setText(":");
				} else {
					tv_room.setText("");
					tv_floor.setText("");
					tv_split.setText("请选择自习室");
				}
				break;
			case DISMISS_PGD :
				// Reservation succeeded: the seat screen opens and this activity finishes, so a
				// later visit reloads everything.
				progressDialog.dismiss();
				Intent intent1 = new Intent();
				intent1.setClass(ChooseSeatActivity.this, MySeatActivity.class);
				startActivity(intent1);
				finish();
			default:
				
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Only binds views and click listeners; seat data loads in onResume, so it is reloaded each
	 * time the user comes back, for example after picking a room.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseseat);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		tv_floor = (TextView) findViewById(R.id.activity_chooseseat_floor);
		tv_room = (TextView) findViewById(R.id.activity_chooseseat_room);
		tv_split = (TextView) findViewById(R.id.tv_split);
		activity_chooseseat_back = (ImageView) findViewById(R.id.activity_chooseseat_back);
		activity_chooseseat_title = (LinearLayout) findViewById(R.id.activity_chooseseat_title);
		tv_seat = (TextView) findViewById(R.id.activity_chooseseat_seat);
		makesure = (Button) findViewById(R.id.activity_chooseseat_makesure);
		activity_chooseseat_back.setOnClickListener(this);
		activity_chooseseat_title.setOnClickListener(this);
		makesure.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking removes the pointer index bits, so the switch compares only the kind of action.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Record the cell under the finger and reset eatClick, so this gesture may still turn
			// out to be a tap.
			oldClick = getClickPoint(event);
			eatClick = false;
			break;
		case MotionEvent.ACTION_UP:
			SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
			int myseat_i = seatinfo.getInt("seat_i", -3);
			String floor = seatinfo.getString("floor", null);
			String room = seatinfo.getString("room", null);
			newClick = getClickPoint(event);
			int i = newClick[0];
			int j = newClick[1];
			if (floor != null && room != null) {
				// A tap needs an un-eaten gesture, a selectable cell, and the same cell on down
				// and up: down on (2,3) then up on (2,3) counts, while up on (2,4) is ignored.
				// This branch runs only while no seat is held in preferences.
				if (!eatClick && i != -1 && j != -1 && i == oldClick[0]
						&& j == oldClick[1] && myseat_i == -3) {
					// Three cases follow: a free seat with nothing selected is selected, the
					// selected seat is cleared, and a free seat while another is selected moves
					// the selection.
					if (seatTable[i][j].status == 0
							&& selectedSeats.isEmpty()) {
						seatTable[i][j].status = 1;
						selectedSeats.add(seatTable[i][j]);
						seat_h = i;
						seat_v = j;
						Message message = new Message();
						message.what = CHANGEUI;
						Bundle b = new Bundle();
						// seat.number is the 0-based row-major grid index and the stored table
						// counts from 1; in a 10-column room, row 1 column 2 has index 12, so
						// number is 13.
						number = seatTable[i][j].number + 1 ;
						String TableName = eng_roomname;
						Seatnumber = ld.findSeatNumber(TableName, number);
						b.putString("seat", Seatnumber + "座");
						message.setData(b);
						myHandler.sendMessage(message);
					} else if (seatTable[i][j].status == 1) {
						seat_h = -3;
						seat_v = -3;
						selectedSeats.remove(seatTable[i][j]);
						seatTable[i][j].status = 0;
						Message message = new Message();
						message.what = DELETEUI;
						myHandler.sendMessage(message);
					} else if (seatTable[i][j].status == 0
							&& !selectedSeats.isEmpty()) {
						// Puts the earlier selection back to free before the new seat is added.
						for (int k = 0; k < selectedSeats.size(); k++) {
							selectedSeats.get(k).status = 0;
							selectedSeats.remove(k);
						}
						selectedSeats.add(seatTable[i][j]);
						seatTable[i][j].status = 1;
						String TableName = eng_roomname;
						number = seatTable[i][j].number + 1;
						Seatnumber = ld.findSeatNumber(TableName, number);
						seat_h = i;
						seat_v = j;
						Message message = new Message();
						message.what = CHANGEUI;
						Bundle b = new Bundle();
						b.putString("seat", Seatnumber + "座");
						message.setData(b);
						myHandler.sendMessage(message);
					}
				} else if (!eatClick && i != -1 && j != -1 && i == oldClick[0]
						&& j == oldClick[1] && myseat_i != -3) {
					if (seatTable[i][j].status == 0) {
						Toast.makeText(ChooseSeatActivity.this, "请先退选已选座位",
								Toast.LENGTH_SHORT).show();
					} else if (seatTable[i][j].status == 1) {
						Intent intent = new Intent();
						intent.setClass(ChooseSeatActivity.this,
								MySeatActivity.class);
						startActivity(intent);
						finish();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "请先选择自习室",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			eatClick = true;
			break;
		}
		// Every event also goes to both detectors, so a drag or pinch updates zoom and pan even
		// when it started as a possible tap.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		// Clamp the horizontal pan. With defWidth 40, scale 1.5 and 20 columns the grid is 1200
		// px; on a 1080 px screen minLeft is 120, so mFocusX stays in [-120, 60]. A grid narrower
		// than the screen stays in [0, 60].
		minLeft = (int) (defWidth * mScaleFactor * maxColumn) - screenWidth;
		mFocusX = minLeft > 0 ? Math.max(-minLeft,
				Math.min(mFocusX, defWidth * mScaleFactor)) : Math.max(0.f,
				Math.min(mFocusX, defWidth * mScaleFactor));
		// The vertical pan stays in [-minTop, 0] and is pinned to 0 when the scaled grid fits the
		// view's height.
		minTop = (int) (defWidth * mScaleFactor * maxRow)
				- seatTableView.getMeasuredHeight();
		mFocusY = minTop > 0 ? Math.max(-minTop, Math.min(mFocusY, 0.f)) : 0.f;
		seatTableView.scale = mScaleFactor;
		seatTableView.offsetX = mFocusX;
		seatTableView.offsetY = mFocusY;
		seatTableView.invalidate();
		return true;
	}

	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			// Adds the focus movement since the last event to the pan offsets, which onTouch
			// clamps afterwards.
			PointF d = detector.getFocusDelta();
			// A move of more than 1 px in any direction makes the gesture a drag until the next
			// ACTION_DOWN.
			eatClick = eatClick || Math.abs(d.x) > 1 || Math.abs(d.y) > 1;
			mFocusX += d.x;
			mFocusY += d.y;
			return true;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor compounds: at 1.0, two pinch steps of 1.1 give 1.21.
			mScaleFactor *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.2f, Math.min(mScaleFactor, 2.5f));
			return true;
		}
	}

	/**
	 * Builds seatTable from the room's locally stored rows, marking the user's own seat from the
	 * "seat_i" and "seat_j" preferences.
	 */
	private void initSeatTable() {
		SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
		int seat_i = seatinfo.getInt("seat_i", -3);
		int seat_j = seatinfo.getInt("seat_j", -3);
		String floor = seatinfo.getString("floor", "未选择");
		String room = seatinfo.getString("room", "未选择");

		ld = new LibraryDao(getApplicationContext());
		// A branch that builds no grid leaves the size at 0, so no earlier room's size outlives its
		// grid.
		maxRow = 0;
		maxColumn = 0;
		// The default name written just above stands for no room chosen, which yields an empty
		// grid.
		if (room.equals("未选择")) {
			seatTable = new SeatMo[0][0];
		} else {
			eng_roomname = ld.find_EngRoomname(room, floor);
			String sql = "select * from " + eng_roomname;
			if (ld.tabIsExist(eng_roomname)) {
				seatinfo_List = ld.findAllMap(sql);
				// Ten rows or fewer counts as a failed download; dropping the table makes the next
				// initseatinfo see it missing, recreate it and fetch the map again.
				if (seatinfo_List.size() > 10) {
					// The last row gives the grid size in hundreds: a number of 1200 gives 12 rows
					// and a seat_number of 2000 gives 20 columns.
					maxRow = (seatinfo_List.get(seatinfo_List.size() - 1)
							.getNumber()) / 100;
					maxColumn = (seatinfo_List.get(seatinfo_List.size() - 1)
							.getSeat_number()) / 100;
					SharedPreferences.Editor editor = seatinfo.edit();
					editor.putInt("maxRow", maxRow);
					editor.putInt("maxcloum", maxColumn);
					editor.commit();
					seatTable = new SeatMo[maxRow][maxColumn];
					for (int i = 0; i < maxRow; i++) {
						for (int j = 0; j < maxColumn; j++) {
							SeatMo seat = new SeatMo();
							// Rows are read in row-major order; with 20 columns, cell (2,5) reads
							// list index 45, so the list must hold at least maxRow times maxColumn
							// rows.
							int id = maxColumn * i + j;
							seat.number = id;
							int seats = seatinfo_List.get(id).getSeats();
							int seats_state = seatinfo_List.get(id)
									.getSeat_state();
							// Only seats equal to 1 marks a real seat. Stored state 1 or 2 on any
							// cell but the user's own shows as 2, the user's own cell shows as 1,
							// and any other state is copied as it is.
							if (seats == 1) {
								if ((seats_state == 2 | seats_state == 1)
										&& (i != seat_i || j != seat_j)) {
									seat.status = 2;
								} else if (i == seat_i && j == seat_j) {
									seat.status = 1;
								} else {
									seat.status = seats_state;
								}
							} else {
								seat.status = -2;
							}
							seatTable[i][j] = seat.status == -2 ? null
									: seat;
						}
					}
				} else {
					ld.deleteTable(eng_roomname);
					seatTable = new SeatMo[0][0];
					Toast.makeText(ChooseSeatActivity.this, "下载座位图失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				seatTable = new SeatMo[0][0];
			}
		}
	}

	/**
	 * Subtracts the pan offsets and looks for the cell whose square holds the point. With a cell
	 * width of 40 and offsets (-100, 0), a touch at (150, 90) maps to x 250 and y 90, so column 6
	 * (240 to 280) and row 2 (80 to 120). Borders are exclusive, so x exactly 240 matches no cell.
	 */
	public int[] getClickPoint(MotionEvent event) {
		float currentXPosition = event.getX() - mFocusX;
		float currentYPosition = event.getY() - mFocusY;
		float area = seatTableView.getSeatWidth();
		for (int i = 0; i < seatTableView.getRowSize(); i++) {
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				if (j * area < currentXPosition
						&& currentXPosition < j * area + area
						&& i * area < currentYPosition
						&& currentYPosition < i * area + area) {
					// Only free (0) or selected (1) seats can be picked; a null or other cell ends
					// the row scan, and the method then returns noSeat.
					if (seatTable[i][j] == null
							|| (seatTable[i][j].status != 1)
							& (seatTable[i][j].status != 0)) {
						break;
					} else {
						return new int[] { i, j };
					}
				}
			}
		}
		return noSeat;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_chooseseat_makesure:
			SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
			String floor = seatinfo.getString("floor", null);
			String roomname = seatinfo.getString("room", null);
			// Submit only when no seat is held in preferences and one is selected here.
			if (seatinfo.getInt("seat_i", -3) == -3 && seat_h != -3
					&& seat_v != -3 && !selectedSeats.isEmpty()) {
				utils = new Utils();
				boolean isNetWorkConnnected = utils
						.isNetworkConnected(getApplicationContext());
				if (isNetWorkConnnected) {
					progressDialog = ProgressDialog.show(
							ChooseSeatActivity.this, "请稍等...", "提交预约座位中...", true);
					// The server call in result() blocks, so it runs off the main thread, and each
					// outcome reaches the UI through runOnUiThread or myHandler.
					new Thread() {
						public void run() {
							// As the toast texts show, 200 is success, 303 means a seat is already
							// held elsewhere, 410 means the room is not yet open, 550 means the
							// user is barred, and any other code means the seat was taken.
							int code = result();
							if (code == 200) {
								// Same 1-based row-major number as in onTouch: row 1, column 2 in
								// a 10-column room gives 13.
								int number = seat_h * maxColumn + seat_v + 1;// 选择座位提交服务器成功之后就宣判座位的状态是1；
								ld.updateSeat_State(eng_roomname, 1, number);
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(System
										.currentTimeMillis());
								int thishour = calendar.get(Calendar.HOUR_OF_DAY);
								int minute = calendar.get(Calendar.MINUTE);
								int limitetime = seatinfo.getInt("limitetime", 0);
								int opentime = seatinfo.getInt("opentime", 0);
								int limithour = 0;
								int limitminute = 0;
								// Times are in seconds since midnight. Before opening, the limit
								// counts from opening time: opentime 28800 with limitetime 30
								// gives limithour 8 and limitminute 30. Otherwise it counts from
								// now: 9:50 gives limithour 9 and limitminute 80, so limitminute
								// can exceed 59.
								if ((thishour * 60 * 60 + minute * 60) < opentime) {
									limithour = opentime / 3600;
									limitminute = (opentime / 60 - (opentime / 3600) * 60)
											+ limitetime;
									minute = (opentime / 60 - (opentime / 3600) * 60);
								} else {
									limithour = thishour;
									limitminute = minute + limitetime;
								}
								// Writing seat_i marks a seat as held, which blocks new choices in
								// onTouch and onClick until it is cleared.
								SharedPreferences.Editor editor = seatinfo
										.edit();
								editor.putString("room_selected", roomname);
								editor.putString("floor_selected", floor);
								editor.putInt("seat_i", seat_h);
								editor.putInt("seat_j", seat_v);
								editor.putInt("myseatcode", 1);
								editor.putInt("seatnumber", Seatnumber);
								editor.putString("seat", Seatnumber + "座");
								editor.putInt("limithour", limithour);
								editor.putInt("selectminute", minute);
								editor.putInt("limitminute", limitminute);
								editor.commit();
								Message msg = new Message();
								msg.what = DISMISS_PGD;
								myHandler.sendMessage(msg);
							} else if (code == 303) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(
												ChooseSeatActivity.this,
												"你已经在其他终端选择了座位，请先退选",
												Toast.LENGTH_SHORT).show();
									}
								});
							}else if (code == 410) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(
												ChooseSeatActivity.this,
												"现在还不是开馆时间，要不要这么拼？",
												Toast.LENGTH_SHORT).show();
									}
								});
							}else if (code == 550) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(ChooseSeatActivity.this,
												"你已被拉入黑名单，请冷静两天！",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(ChooseSeatActivity.this,
												"座位已经被别人抢走了，网速不够快啊",
												Toast.LENGTH_SHORT).show();
										// Calls onResume directly to reload seat states and clear
										// the selection after losing the seat.
										onResume();
									}
								});
							}
						}
					}.start();
				} else {
					Toast.makeText(ChooseSeatActivity.this, "无网络连接，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			} else if (seatinfo.getInt("seat_i", -3) == -3 && seat_h == -3
					&& seat_v == -3 && selectedSeats.isEmpty()) {
				Toast.makeText(ChooseSeatActivity.this, "你还没有选择座位哦~~~",
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(ChooseSeatActivity.this, "请先退选已选座位",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_chooseseat_back:
			finish();
			break;
		case R.id.activity_chooseseat_title:
			// Opens the room picker; the room chosen there loads when onResume runs on return.
			Intent intent = new Intent();
			intent.setClass(ChooseSeatActivity.this, RoomSlectActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils utils = new Utils();
		if (utils.isNetworkConnected(getApplicationContext())){
		Resources resources = this.getResources();
		screenWidth = resources.getDisplayMetrics().widthPixels;
		defWidth = resources.getDimensionPixelSize(R.dimen.padding_20dp);
		selectedSeats = new ArrayList<SeatMo>();
		seat_h = -3;
		seat_v = -3;
		seatTableView = (SeatTableView) findViewById(R.id.seatviewcont);
		seatTableView.setDefWidth(defWidth);
		initseatinfo();
		}else{
			Resources resources = this.getResources();
			screenWidth = resources.getDisplayMetrics().widthPixels;
			defWidth = resources.getDimensionPixelSize(R.dimen.padding_20dp);
			selectedSeats = new ArrayList<SeatMo>();
			seat_h = -3;
			seat_v = -3;
			seatTableView = (SeatTableView) findViewById(R.id.seatviewcont);
			seatTableView.setDefWidth(defWidth);
			Toast.makeText(getApplicationContext(), "无网络连接，请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Picks the stored room, or else the first room from ld.findAllRoom, which it saves as the
	 * current room. It then loads seat data on a worker thread that always ends by posting
	 * DISMISS.
	 */
	public void initseatinfo() {
		final SharedPreferences sp = getSharedPreferences("seatinfo", MODE_PRIVATE);
		ld = new LibraryDao(getApplicationContext());
		String floor0 = sp.getString("floor", null);
		String room0 = sp.getString("room", null);
		 final String school = sp.getString("school", null);
		final WebService webService = new WebService();
		Utils utils = new Utils();
		boolean isNetWorkConnnected = utils
				.isNetworkConnected(getApplicationContext());
		if (isNetWorkConnnected) {
			if (floor0 != null && room0 != null) {
				eng_roomname = ld.find_EngRoomname(room0, floor0);
			} else {
				eng_roomname = ld.findAllRoom().get(0).getEng_roomname();
				String floor_first = ld.findAllRoom().get(0).getChinese_floor();
				String room_first = ld.findAllRoom().get(0).getChinese_roomname();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("floor", floor_first);
				editor.putString("room", room_first);
				editor.commit();
			}
			// Local table for this room, with every column typed as varchar.
			final String sql = "create table " + eng_roomname
					+ " (id integer primary key autoincrement,"
					+ "library  varchar(20),"
					+ "floor  varchar(20)," + "number  varchar(20),"
					+ "seats  varchar(20)," + "seat_number  varchar(20),"
					+ "seat_state varchar(20)" + ")";

			// If the table exists, only seat states are refreshed; otherwise the table is created
			// and both the map and the states are fetched.
			if (ld.tabIsExist(eng_roomname)) {
				progressDialog = ProgressDialog.show(ChooseSeatActivity.this,
						"请稍等...", "请求座位状态中...", true);
				new Thread() {
					public void run() {
						String floor = sp.getString("floor", null);
						String room = sp.getString("room", null);
						Message msg = new Message();
						// The stored school name picks the service variant passed to WebService, 1
						// or 2.
						if(school.equals("南京审计学院")){
							int result = webService.getseatstate(1, eng_roomname,
									getApplicationContext(), room, floor);
							// Results 1 and 2 only show toasts; DISMISS is still sent, so the grid
							// is built from whatever rows are stored locally.
							if (result == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常，无法连接到服务器",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else if (result == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常02", Toast.LENGTH_SHORT).show();
									}
								});
							}
							msg.what = DISMISS;
							myHandler.sendMessage(msg);
						}else if (school.equals("南京工程学院")) {
							int result = webService.getseatstate(2, eng_roomname,
									getApplicationContext(), room, floor);
							if (result == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常，无法连接服务器",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else if (result == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常02", Toast.LENGTH_SHORT).show();
									}
								});
							}
							msg.what = DISMISS;
							myHandler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				progressDialog = ProgressDialog.show(ChooseSeatActivity.this,
						"请稍等...", "请求座位信息中...", true);
				new Thread() {
					public void run() {
						// The table is created first, before the map request for this room runs.
						ld.createTable(sql);
						String floor = sp.getString("floor", null);
						String room = sp.getString("room", null);
						Message msg = new Message();
						if(school.equals("南京审计学院")){
							int result1 = webService.getseatmap(1, eng_roomname, 
									getApplicationContext(), room, floor);
							if (result1 == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常03", Toast.LENGTH_SHORT).show();
									}
								});
							} else if (result1 == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常04", Toast.LENGTH_SHORT).show();
									}
								});
							}
							int result = webService.getseatstate(1, eng_roomname,
									getApplicationContext(), room, floor);
							if (result == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常,无法连接服务器",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else if (result == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常02", Toast.LENGTH_SHORT).show();
									}
								});
							}
							msg.what = DISMISS;
							myHandler.sendMessage(msg);
						}else if (school.equals("南京工程学院")) {
							int result1 = webService.getseatmap(2, eng_roomname, 
									getApplicationContext(), room, floor);
							if (result1 == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常03", Toast.LENGTH_SHORT).show();
									}
								});
							} else if (result1 == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常04", Toast.LENGTH_SHORT).show();
									}
								});
							}
							int result = webService.getseatstate(2, eng_roomname,
									getApplicationContext(), room, floor);
							if (result == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常,无法连接服务器",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else if (result == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChooseSeatActivity.this,
												"网络连接异常02", Toast.LENGTH_SHORT).show();
									}
								});
							}
							msg.what = DISMISS;
							myHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), "无网络连接，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Blocking call made from onClick's worker thread; it returns QuerySeat's status code, or 0
	 * when the stored school name matches neither variant.
	 */
	public int result() {
		WebService webservice = new WebService();
		SharedPreferences seatinfo = getSharedPreferences("seatinfo", MODE_PRIVATE);
		String username = seatinfo.getString("username", null);
		String floor = seatinfo.getString("floor", null);
		String roomname = seatinfo.getString("room", null);
		String school = seatinfo.getString("school", null);
		int result = 0;
		if (school.equals("南京审计学院")) {
			result = webservice.QuerySeat(1, username, floor, roomname,
					Seatnumber);
		} else if (school.equals("南京工程学院")) {
			result = webservice.QuerySeat(2, username, floor, roomname,
					Seatnumber);
		}
		return result;
	}
}
