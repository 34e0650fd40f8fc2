/*
 * Profile-editing screen that shows bind state, nickname, gender and five interest categories read
 * from the "seatinfo" SharedPreferences file, and lets the user replace a portrait image. onCreate
 * looks up the fixed views once and loads any stored portrait, while onResume rereads the
 * preferences each time the screen returns to the front, so values edited in BindEAActivity,
 * SetNickNameActivity or InterestingActivity appear on return. A new portrait comes from the
 * gallery (request 1) or the camera (request 2), then passes through a square crop (request 3),
 * whose bitmap is shown and clears ISSAVED. Saving snapshots the ImageView into userimage.bmp
 * under library/user on external storage, and leaving while unsaved asks whether to save first.
 */
package com.wellevex.library.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.library.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetMyInfoActivity extends Activity implements OnClickListener {
	public static Activity activity_setinfo;
	/**
	 * Row layouts that serve only as click targets; init registers this activity as the listener
	 * for each, so every tap ends up in the single onClick switch below.
	 */
	private RelativeLayout activity_setmyinfo_book, activity_setmyinfo_music,
			activity_setmyinfo_food, activity_setmyinfo_film,
			activity_setmyinfo_other, activity_setmyinfo_userimagelayout,
			activity_setmyinfo_jwbindlayout, activity_setmyinfo_nicknamelayout,
			activity_setmyinfo_genderlayout;
	private ImageView activity_myinfo_userimage, activity_myinfo_back;
	private TextView activity_myinfo_save;
	private TextView activity_setmyinfo_jwbind, activity_setmyinfo_nicknametext,
			activity_setmyinfo_gendertext;
	/**
	 * Five slots for each of the five interest categories, looked up again on every resume by
	 * initinteresting; slot n shows entry n of the matching array.
	 */
	private TextView activity_setmybook_tv0, activity_setmybook_tv1,
			activity_setmybook_tv2, activity_setmybook_tv3,
			activity_setmybook_tv4, activity_setmymusic_tv0,
			activity_setmymusic_tv1, activity_setmymusic_tv2,
			activity_setmymusic_tv3, activity_setmymusic_tv4,
			activity_setmyfood_tv0, activity_setmyfood_tv1,
			activity_setmyfood_tv2, activity_setmyfood_tv3,
			activity_setmyfood_tv4, activity_setmyfilm_tv0,
			activity_setmyfilm_tv1, activity_setmyfilm_tv2,
			activity_setmyfilm_tv3, activity_setmyfilm_tv4,
			activity_setmyother_tv0, activity_setmyother_tv1,
			activity_setmyother_tv2, activity_setmyother_tv3,
			activity_setmyother_tv4;
	/**
	 * Each array holds exactly five entries, rebuilt by getdata on every resume; entry i comes
	 * from the preference key made of the category name followed by i, and is "" when nothing is
	 * stored.
	 */
	private String[] book, music, food, film, other;
	// 对话框
	private TextView camera, photo, exit, save, man, woman;
	// 判断信息是否保存
	private boolean ISSAVED = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setmyinfo);
		// Lets the layout draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Static reference to the live instance, replaced on every onCreate and cleared in
		// onDestroy, so other classes can reach this screen.
		activity_setinfo = this;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity_setinfo == this) {// 不再持有已销毁的界面
			activity_setinfo = null;
		}
	}

	@Override
	protected void onResume() {
		System.out.println("获取焦点");
		super.onResume();
		// getdata must run before initinteresting, because initinteresting indexes book, music,
		// food, film and other; on the first resume those arrays are still null, so swapping the
		// two calls would throw a NullPointerException.
		initview();
		getdata();
		initinteresting();
	}

	/**
	 * Runs once from onCreate: binds the rows and header views, routes their clicks to onClick,
	 * then loads the stored portrait; initImage has to come after activity_myinfo_userimage is
	 * found, since it draws into that view.
	 */
	public void init() {
		activity_setmyinfo_book = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_book);
		activity_setmyinfo_music = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_music);
		activity_setmyinfo_food = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_food);
		activity_setmyinfo_film = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_film);
		activity_setmyinfo_other = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_other);
		activity_myinfo_userimage = (ImageView) this
				.findViewById(R.id.activity_myinfo_userimage);
		activity_myinfo_back = (ImageView) this
				.findViewById(R.id.activity_myinfo_back);
		activity_myinfo_save = (TextView) this
				.findViewById(R.id.activity_myinfo_save);
		activity_setmyinfo_jwbind = (TextView) this
				.findViewById(R.id.activity_setmyinfo_jwbind);
		activity_setmyinfo_nicknametext = (TextView) this
				.findViewById(R.id.activity_setmyinfo_nicknametext);
		activity_setmyinfo_gendertext = (TextView) this
				.findViewById(R.id.activity_setmyinfo_gendertext);
		activity_setmyinfo_userimagelayout = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_userimagelayout);
		activity_setmyinfo_jwbindlayout = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_jwbindlayout);
		activity_setmyinfo_nicknamelayout = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_nicknamelayout);
		activity_setmyinfo_genderlayout = (RelativeLayout) this
				.findViewById(R.id.activity_setmyinfo_genderlayout);
		activity_setmyinfo_userimagelayout.setOnClickListener(this);
		activity_setmyinfo_jwbindlayout.setOnClickListener(this);
		activity_setmyinfo_nicknamelayout.setOnClickListener(this);
		activity_setmyinfo_genderlayout.setOnClickListener(this);
		activity_setmyinfo_book.setOnClickListener(this);
		activity_setmyinfo_music.setOnClickListener(this);
		activity_setmyinfo_food.setOnClickListener(this);
		activity_setmyinfo_film.setOnClickListener(this);
		activity_setmyinfo_other.setOnClickListener(this);
		activity_myinfo_back.setOnClickListener(this);
		activity_myinfo_save.setOnClickListener(this);
		initImage();
	}

	/**
	 * A single space is the default for "name", so the row reads unbound only when the key is
	 * missing or holds exactly one space; any other stored value, even an empty string, shows
	 * bound. Nickname and gender fall back to the same placeholder text.
	 */
	public void initview() {
		SharedPreferences sp = getSharedPreferences("seatinfo",
				Context.MODE_PRIVATE);
		String name = sp.getString("name", " ");
		String nickname = sp.getString("nickname", "未设置");
		String gender = sp.getString("gender", "未设置");
		if (name.equals(" ")) {
			activity_setmyinfo_jwbind.setText("未绑定");
		} else {
			activity_setmyinfo_jwbind.setText("已绑定");
		}
		activity_setmyinfo_nicknametext.setText(nickname);
		activity_setmyinfo_gendertext.setText(gender);
	}

	/**
	 * Rebinds all 25 slot views and fills each from its array entry, using setbackground to mark
	 * filled slots; every array must already hold five entries, or the indexing below throws.
	 */
	public void initinteresting() {
		activity_setmybook_tv0 = (TextView) this
				.findViewById(R.id.activity_setmybook_tv0);
		activity_setmybook_tv1 = (TextView) this
				.findViewById(R.id.activity_setmybook_tv1);
		activity_setmybook_tv2 = (TextView) this
				.findViewById(R.id.activity_setmybook_tv2);
		activity_setmybook_tv3 = (TextView) this
				.findViewById(R.id.activity_setmybook_tv3);
		activity_setmybook_tv4 = (TextView) this
				.findViewById(R.id.activity_setmybook_tv4);
		activity_setmymusic_tv0 = (TextView) this
				.findViewById(R.id.activity_setmymusic_tv0);
		activity_setmymusic_tv1 = (TextView) this
				.findViewById(R.id.activity_setmymusic_tv1);
		activity_setmymusic_tv2 = (TextView) this
				.findViewById(R.id.activity_setmymusic_tv2);
		activity_setmymusic_tv3 = (TextView) this
				.findViewById(R.id.activity_setmymusic_tv3);
		activity_setmymusic_tv4 = (TextView) this
				.findViewById(R.id.activity_setmymusic_tv4);
		activity_setmyfood_tv0 = (TextView) this
				.findViewById(R.id.activity_setmyfood_tv0);
		activity_setmyfood_tv1 = (TextView) this
				.findViewById(R.id.activity_setmyfood_tv1);
		activity_setmyfood_tv2 = (TextView) this
				.findViewById(R.id.activity_setmyfood_tv2);
		activity_setmyfood_tv3 = (TextView) this
				.findViewById(R.id.activity_setmyfood_tv3);
		activity_setmyfood_tv4 = (TextView) this
				.findViewById(R.id.activity_setmyfood_tv4);
		activity_setmyfilm_tv0 = (TextView) this
				.findViewById(R.id.activity_setmyfilm_tv0);
		activity_setmyfilm_tv1 = (TextView) this
				.findViewById(R.id.activity_setmyfilm_tv1);
		activity_setmyfilm_tv2 = (TextView) this
				.findViewById(R.id.activity_setmyfilm_tv2);
		activity_setmyfilm_tv3 = (TextView) this
				.findViewById(R.id.activity_setmyfilm_tv3);
		activity_setmyfilm_tv4 = (TextView) this
				.findViewById(R.id.activity_setmyfilm_tv4);
		activity_setmyother_tv0 = (TextView) this
				.findViewById(R.id.activity_setmyother_tv0);
		activity_setmyother_tv1 = (TextView) this
				.findViewById(R.id.activity_setmyother_tv1);
		activity_setmyother_tv2 = (TextView) this
				.findViewById(R.id.activity_setmyother_tv2);
		activity_setmyother_tv3 = (TextView) this
				.findViewById(R.id.activity_setmyother_tv3);
		activity_setmyother_tv4 = (TextView) this
				.findViewById(R.id.activity_setmyother_tv4);
		activity_setmybook_tv0.setText(book[0]);
		setbackground(activity_setmybook_tv0, book[0]);
		activity_setmybook_tv1.setText(book[1]);
		setbackground(activity_setmybook_tv1, book[1]);
		activity_setmybook_tv2.setText(book[2]);
		setbackground(activity_setmybook_tv2, book[2]);
		activity_setmybook_tv3.setText(book[3]);
		setbackground(activity_setmybook_tv3, book[3]);
		activity_setmybook_tv4.setText(book[4]);
		setbackground(activity_setmybook_tv4, book[4]);
		activity_setmymusic_tv0.setText(music[0]);
		setbackground(activity_setmymusic_tv0, music[0]);
		activity_setmymusic_tv1.setText(music[1]);
		setbackground(activity_setmymusic_tv1, music[1]);
		activity_setmymusic_tv2.setText(music[2]);
		setbackground(activity_setmymusic_tv2, music[2]);
		activity_setmymusic_tv3.setText(music[3]);
		setbackground(activity_setmymusic_tv3, music[3]);
		activity_setmymusic_tv4.setText(music[4]);
		setbackground(activity_setmymusic_tv4, music[4]);
		activity_setmyfood_tv0.setText(food[0]);
		setbackground(activity_setmyfood_tv0, food[0]);
		activity_setmyfood_tv1.setText(food[1]);
		setbackground(activity_setmyfood_tv1, food[1]);
		activity_setmyfood_tv2.setText(food[2]);
		setbackground(activity_setmyfood_tv2, food[2]);
		activity_setmyfood_tv3.setText(food[3]);
		setbackground(activity_setmyfood_tv3, food[3]);
		activity_setmyfood_tv4.setText(food[4]);
		setbackground(activity_setmyfood_tv4, food[4]);
		activity_setmyfilm_tv0.setText(film[0]);
		setbackground(activity_setmyfilm_tv0, film[0]);
		activity_setmyfilm_tv1.setText(film[1]);
		setbackground(activity_setmyfilm_tv1, film[1]);
		activity_setmyfilm_tv2.setText(film[2]);
		setbackground(activity_setmyfilm_tv2, film[2]);
		activity_setmyfilm_tv3.setText(film[3]);
		setbackground(activity_setmyfilm_tv3, film[3]);
		activity_setmyfilm_tv4.setText(film[4]);
		setbackground(activity_setmyfilm_tv4, film[4]);
		activity_setmyother_tv0.setText(other[0]);
		setbackground(activity_setmyother_tv0, other[0]);
		activity_setmyother_tv1.setText(other[1]);
		setbackground(activity_setmyother_tv1, other[1]);
		activity_setmyother_tv2.setText(other[2]);
		setbackground(activity_setmyother_tv2, other[2]);
		activity_setmyother_tv3.setText(other[3]);
		setbackground(activity_setmyother_tv3, other[3]);
		activity_setmyother_tv4.setText(other[4]);
		setbackground(activity_setmyother_tv4, other[4]);
	}

	/**
	 * Reallocates the arrays on each call, so a slot cleared elsewhere shows empty rather than
	 * keeping a stale value. For example, with the category name for books, slot 2 reads the key
	 * formed by that name plus "2", and a missing key yields "".
	 */
	public void getdata() {
		book = new String[5];
		music = new String[5];
		food = new String[5];
		film = new String[5];
		other = new String[5];
		for (int i = 0; i < 5; i++) {
			// Every pass asks for the same preferences file; only the key suffix i changes.
			SharedPreferences sp = getSharedPreferences("seatinfo",
					Context.MODE_PRIVATE);
			book[i] = sp.getString("书籍" + i, "");
			music[i] = sp.getString("音乐" + i, "");
			food[i] = sp.getString("美食" + i, "");
			film[i] = sp.getString("电影" + i, "");
			other[i] = sp.getString("其他" + i, "");
		}
	}

	@Override
	public void onClick(View v) {
		// The editor is declared final so the gender dialog's listeners can capture it and commit
		// later, after this method has returned.
		final SharedPreferences sp = getSharedPreferences("seatinfo",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.activity_myinfo_back:
			// ISSAVED is false only after a newly cropped portrait has been shown and not yet
			// written, so other edits never trigger this prompt.
			if (ISSAVED == false) {
				final Dialog dialog1 = new Dialog(this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Not cancelable, so the user has to choose exit or save to close the prompt.
				dialog1.setCancelable(false);
				dialog1.setContentView(R.layout.userinfoactivity_dialog);
				dialog1.show();
				exit = (TextView) dialog1.findViewById(R.id.exit);
				save = (TextView) dialog1.findViewById(R.id.save);
				exit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						SetMyInfoActivity.this.finish();
					}
				});
				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The screen closes whether or not the write succeeded; a failed write is
						// reported only by the toast inside savePic.
						saveimage(activity_myinfo_userimage);
						dialog1.dismiss();
						SetMyInfoActivity.this.finish();
					}
				});
			} else {
				this.finish();
			}
			break;
		case R.id.activity_myinfo_save:
			// Only a written portrait counts as saved; savePic tells a failure itself.
			if (saveimage(activity_myinfo_userimage)) {
				ISSAVED = true;
				Toast.makeText(this, "保存个人信息成功", Toast.LENGTH_SHORT).show();
			}
			break;
		// Portrait source chooser: gallery or camera, both feeding into the crop step through
		// onActivityResult.
		case R.id.activity_setmyinfo_userimagelayout:
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.userimage_dialog);
			dialog.show();
			photo = (TextView) dialog.findViewById(R.id.photo);
			camera = (TextView) dialog.findViewById(R.id.camera);
			photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					System.err.println("相册");
					// 打开相册
					Intent intent = null;
					// The picked image's content URI comes back as the data of request 1, which
					// onActivityResult hands to startPhotoZoom.
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
				}
			});
			camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					System.err.println("相机");
					// 打开照相机
					try {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full image to this path, and the request 2 branch
						// of onActivityResult rebuilds the identical path to read it back, so the
						// two strings must stay the same.
						String mPhotoPath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/"
								+ "library"
								+ "/"
								+ "user"
								+ "/"
								+ "library.jpg";
						File mPhotoFile = new File(mPhotoPath);
						// If the library/user directory is missing, createNewFile throws. The
						// camera then does not open, and the catch below says so.
						if (mPhotoFile.exists() == false) {
							mPhotoFile.createNewFile();
						}
						// With EXTRA_OUTPUT the camera saves to the file, and the result intent
						// may carry no data, which is why the request 2 branch relies on the fixed
						// path rather than on data.
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mPhotoFile));
						startActivityForResult(intent, 2);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "打开相机失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.activity_setmyinfo_jwbindlayout:
			bundle.putBoolean("jump", false);
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), BindEAActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setmyinfo_nicknamelayout:
			intent.setClass(getApplicationContext(), SetNickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setmyinfo_genderlayout:
			// Gender is written to preferences at once when chosen, apart from the save button and
			// ISSAVED.
			final Dialog dialog2 = new Dialog(this);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setCancelable(false);
			dialog2.setContentView(R.layout.user_gender_dialog);
			dialog2.show();
			man = (TextView) dialog2.findViewById(R.id.user_gender_man);
			woman = (TextView) dialog2.findViewById(R.id.user_gender_woman);
			man.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit writes synchronously, and the label is updated here because onResume
					// does not run again while the dialog closes.
					editor.putString("gender", "男");
					editor.commit();
					activity_setmyinfo_gendertext.setText("男");
					dialog2.dismiss();
				}
			});
			woman.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editor.putString("gender", "女");
					editor.commit();
					activity_setmyinfo_gendertext.setText("女");
					dialog2.dismiss();
				}
			});
			break;
		case R.id.activity_setmyinfo_book:
			// All five interest rows open the same InterestingActivity and differ only in Title;
			// that title is also the key prefix getdata reads, so the strings must match for edits
			// to show up here.
			bundle.putString("Title", "书籍");
			intent.putExtras(bundle);
			intent.setClass(this, InterestingActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setmyinfo_music:
			bundle.putString("Title", "音乐");
			intent.putExtras(bundle);
			intent.setClass(this, InterestingActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setmyinfo_food:
			bundle.putString("Title", "美食");
			intent.putExtras(bundle);
			intent.setClass(this, InterestingActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setmyinfo_film:
			bundle.putString("Title", "电影");
			intent.putExtras(bundle);
			intent.setClass(this, InterestingActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setmyinfo_other:
			bundle.putString("Title", "其他");
			intent.putExtras(bundle);
			intent.setClass(this, InterestingActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	/**
	 * decodeFile returns null when the file is missing or cannot be decoded, and then the layout's
	 * default image stays in place.
	 */
	public void initImage() {
		String myJpgPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ "library"
				+ "/"
				+ "user"
				+ "/"
				+ "userimage.bmp";
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFile(myJpgPath, options);
		if (bm != null) {
			activity_myinfo_userimage.setImageBitmap(bm);
		}
	}

	// 对物理返回键进行监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware back key the same way as the on-screen back button; the method
		// returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ISSAVED == false) {
				final Dialog dialog1 = new Dialog(this);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setCancelable(false);
				dialog1.setTitle("资料修改未保存，是否保存？");
				dialog1.setContentView(R.layout.userinfoactivity_dialog);
				dialog1.show();
				exit = (TextView) dialog1.findViewById(R.id.exit);
				save = (TextView) dialog1.findViewById(R.id.save);
				exit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						System.out.println(ISSAVED);
						SetMyInfoActivity.this.finish();
					}
				});
				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveimage(activity_myinfo_userimage);
						dialog1.dismiss();
						System.out.println(ISSAVED);
						SetMyInfoActivity.this.finish();
					}
				});
			} else {
				finish();
				System.out.println(ISSAVED);
			}
		}
		return false;

	}

	/**
	 * Writes PNG bytes into a file named userimage.bmp, the same path initImage reads.
	 * BitmapFactory detects the format from the content, so the name does not matter. PNG is
	 * lossless, so the quality value 90 has no effect. The library/user directory must already
	 * exist; otherwise nothing is written, a toast says so and false is returned.
	 */
	public boolean savePic(Bitmap b) {
		try {
			String sdpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "library"
					+ "/"
					+ "user";
			FileOutputStream fos = null;
			File f = new File(sdpath, "userimage.bmp");
			fos = new FileOutputStream(f);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "保存头像失败", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Launches a crop activity as request 3 with a 1:1 frame and 150 by 150 output; return-data
	 * true asks for the cropped bitmap inline under the "data" extra, which setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop属性=true,是设置在开启的Intent中设置显示的View可以剪裁
		intent.putExtra("crop", "true");
		// 下面个属性是设置裁剪框的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 下面这两个属性是设置裁剪图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// 以文件目录为键，图片文件名为值
		intent.putExtra(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + "library" + "/" + "user", "library.jpg");
		startActivityForResult(intent, 3);
	}

	// 在这我们用startActivityForResult方法，是为了返回获取后的图片资源
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 proceeds whenever data is present, request 2 checks RESULT_OK because its
		// result may carry no data even on success, and request 3 needs data to hold the cropped
		// bitmap.
		switch (requestCode) {
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			System.out.println("相机获取");
			if (resultCode == RESULT_OK) {
				// 创建文件
				File temp = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + "library" + "/" + "user" + "/" + "library.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * The only place ISSAVED turns false: a cropped bitmap is shown but not yet written, so
	 * leaving from now on prompts to save.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			activity_myinfo_userimage.setImageBitmap(photo);
			ISSAVED = false;
		}

	}

	/**
	 * Saves the view's rendered pixels rather than the cropped bitmap, so the output size follows
	 * the ImageView's laid-out size and scaling, not the 150 by 150 crop. The bitmap is taken
	 * before the drawing cache is switched off.
	 */
	public boolean saveimage(ImageView iv) {
		iv.setDrawingCacheEnabled(true);
		Bitmap obmp = Bitmap.createBitmap(iv.getDrawingCache());
		iv.setDrawingCacheEnabled(false);
		return savePic(obmp);

	}

	/**
	 * An empty string, the default getdata uses for a missing key, clears the background; any
	 * other text gets the flag_01 drawable, marking the slot as filled.
	 */
	public void setbackground(TextView tv, String content) {
		if (content.equals("")) {
			tv.setBackground(null);
		} else {
			tv.setBackground(getResources().getDrawable(R.drawable.flag_01));
		}
	}
}
