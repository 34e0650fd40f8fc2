/*
 * Wraps the seat server's HTTP endpoints and two web login forms. Each seat method builds a GET
 * URL from SERVER plus a school-specific prefix, where school 1 or 2 selects the library1 or
 * library2 path, and URL-encodes the text parameters. It then reads the body with StreamTools and
 * asks JsonAnalytical for the request code embedded in the JSON. When that code is 200, the method
 * either passes the JSON to a JsonAnalytical method together with the Context or turns it into a
 * status for the caller. Exceptions are caught and mapped to default return values. The login
 * methods post a form with redirects turned off, take the cookie from the 302 answer and replay it
 * in a header on a second GET, which returns a page's HTML.
 */
package com.wellevex.library.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.wellevex.library.utils.JsonAnalytical;
import com.wellevex.library.utils.LibraryDao;
import com.wellevex.library.utils.StreamTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 此类方法负责连接服务器，并调用JsonAnalytical进行相应的Json文件解析，不复杂处理
 */

public class WebService {
	/** 座位服务器的地址，可由系统属性 seat.server 指定 */
	public static String SERVER = System.getProperty("seat.server", "http://203.0.113.10:808");

	/**
	 * 此方法向服务器传送账号信息，以此来查询该用户座位
	 * @param selector程序在系统中的唯一标识号
	 * @param floor楼层
	 * @param roomname房间名
	 * @param seat_number座位号
	 */
	public int QuerySeat(int school, String selector, String floor,
			String roomname, int seat_number) {
		// Stays 0 unless the reply is read and parsed, so 0 means the request failed. Otherwise
		// the caller gets the JSON code unchanged.
		int StateCode = 0;
		JsonAnalytical js = new JsonAnalytical();
		try {
			String path = null;
			// school selects the library1 or library2 endpoint. Any other value leaves path null,
			// new URL throws, and the catch returns 0.
			if (school == 1) {
				// Charset names are case-insensitive, so "UTF-8" and "utf-8" encode alike.
				// seat_number is an int and is appended unencoded.
				path = SERVER + "/library1/select_seat/index.php?selector="
						+ URLEncoder.encode(selector, "UTF-8") + "&floor="
						+ URLEncoder.encode(floor, "utf-8") + "&roomname="
						+ URLEncoder.encode(roomname, "utf-8") + "&seat_number="
						+ seat_number;
			} else if (school == 2) {
				path = SERVER + "/library2/select_seat/index.php?selector="
						+ URLEncoder.encode((selector), "UTF-8")
						+ "&floor="
						+ URLEncoder.encode((floor), "utf-8")
						+ "&roomname="
						+ URLEncoder.encode(roomname, "utf-8")
						+ "&seat_number=" + seat_number;
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 5000 ms limits only connecting, not reading. The call blocks, so on Android it must
			// run off the main thread.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// getInputStream throws for HTTP error statuses of 400 and above, which lands in the
			// catch. This method has no separate response-code check.
			InputStream is = conn.getInputStream();
			String result = StreamTools.readInputStream(is);
			StateCode = js.getRequestCode(result);

		} catch (Exception e) {
			e.printStackTrace();
			return StateCode;
		}
		return StateCode;
	}

	/**
	 * 此方法请求服务器释放座位
	 * 
	 * @param selector程序在系统中的唯一标识号
	 * @param floor楼层
	 * @param roomname房间名
	 * @param seat_number座位号
	 */
	public boolean release_seat(int school, String selector, String floor, String roomname, int seat_number){
		// True only when the JSON code is 200. Any other code, an unknown school or an exception
		// gives false.
		boolean check = false;
		JsonAnalytical js = new JsonAnalytical();
		try {
			String path = null;	
			if (school==1) {
			     path = SERVER + "/library1/release/index.php?selector="+ URLEncoder.encode(selector, "UTF-8")
			           +"&floor="+ URLEncoder.encode(floor, "utf-8")+"&roomname="
			           +URLEncoder.encode(roomname, "utf-8")+"&seat_number="+seat_number;
			}
			else if(school==2){
	             path = SERVER + "/library2/release/index.php?selector="+ URLEncoder.encode(selector, "UTF-8")
			           +"&floor="+ URLEncoder.encode(floor, "utf-8")+"&roomname="
			           +URLEncoder.encode(roomname, "utf-8")+"&seat_number="+seat_number;				
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			String result = StreamTools.readInputStream(is);
			
			// Compares the JSON code, not the HTTP status. An HTTP error has already thrown from
			// getInputStream.
			if (js.getRequestCode(result)==200) {
				check = true;
				conn.disconnect();
			}
			else{
				check=false;
				conn.disconnect();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return check;
		}
      	return check;

	}
	/**
	 * 实现手机扫码一键抢座位功能
	 * @param selector由本地IMEI和ID组成的唯一标识符
	 * */
	public int onekey_select(int school, Context context, String selector) {
		// Results: 200 after JsonAnalytical.onekey_select has processed the JSON, or 303, 410 or
		// 550 copied from the JSON code. A non-200 HTTP status, any other JSON code or an
		// exception gives 0.
		int requestCode = 0;
		try {
			String path = null;
			if (school == 1) {
				path = SERVER + "/library1/select_seat_akey/index.php?selector=" + URLEncoder.encode(selector, "UTF-8");
			} else
			if (school == 2) {
				path = SERVER + "/library2/select_seat_akey/index.php?selector=" + URLEncoder.encode(selector, "UTF-8");
			}		
			JsonAnalytical js = new JsonAnalytical();
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// The timeout is set before getResponseCode, which is what opens the connection, so it
			// still applies.
			conn.setConnectTimeout(10000);

			// The HTTP status is checked first, so the body is read only for a 200 reply.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String json = StreamTools.readInputStream(is);

				// getRequestCode runs again for each branch. For example, a JSON code of 410 is
				// parsed three times (at the 200, 303 and 410 tests) before it matches.
				if (js.getRequestCode(json) == 200) {
					// 请求成功，抢座位处理
					js.onekey_select(context, json);
					// Set only after js.onekey_select returns. If that call throws, the catch
					// returns 0.
					requestCode = 200;
				} else if (js.getRequestCode(json) == 303) {
					requestCode = 303;
				} else if (js.getRequestCode(json) == 410) {
					requestCode = 410;
				} else if (js.getRequestCode(json) == 550) {
					requestCode = 550;
				}

				conn.disconnect();
			} else {
				// 服务器响应失败
				requestCode = 0;
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return requestCode;
		}
		return requestCode;

	}

	/**
	 * 从服务器获取座位状态的接口
	 * 
	 * @param tablename表名
	 *            ，房间名
	 * @param roomname房间名
	 * @param floor
	 *            楼层
	 * 
	 */
	public int getseatstate(int school, String tablename, Context context,
			String roomname, String floor) {
		// 0 means the HTTP request returned 200, whether or not the JSON code was 200. 1 is a
		// non-200 HTTP status, and 2 is any exception.
		int requestCode = 0;

		try {
			JsonAnalytical js = new JsonAnalytical();
			String path = null;
			if (school == 1) {
				path = SERVER + "/library1/seat_state/index.php" + "?roomname="
					   + URLEncoder.encode(roomname, "UTF-8") + "&floor="
					   +URLEncoder.encode(floor, "UTF-8");
			} else if (school == 2) {
				path = SERVER + "/library2/seat_state/index.php" + "?roomname="
						+ URLEncoder.encode(roomname, "UTF-8") + "&floor="
						+URLEncoder.encode(floor, "UTF-8");				
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				// A JSON code other than 200 is ignored, and the method still reports 0.
				if (js.getRequestCode(result) == 200) {
					js.getseat_state(context, result, tablename);
				}
				conn.disconnect();
				requestCode = 0;
			} else {
				requestCode = 1;

			}

		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return requestCode;
	}

	/**
	 * 从服务器获取座位信息的接口，失败时删除已有的表
	 * 
	 * @param tablename表名
	 *            ，房间名
	 * @param roomname房间名
	 * @param floor
	 *            楼层
	 * 
	 */
	public int getseatmap(int school, String tablename, Context context,
			String roomname, String floor) {
		// Uses the same 0/1/2 codes as getseatstate. On 1 or 2 the stored table is dropped, so a
		// failed refresh does not leave an older map under tablename. A non-200 JSON code still
		// returns 0 and keeps the table.
		int requestCode = 0;
		try {
			JsonAnalytical js = new JsonAnalytical();
			String path = null;
			if (school == 1) {
				path = SERVER + "/library1/seat_situation/index.php" + "?roomname="
						+ URLEncoder.encode(roomname, "UTF-8") + "&floor="
						+URLEncoder.encode(floor, "UTF-8");
			} else {
				if (school == 2) {
				   path = SERVER + "/library2/seat_situation/index.php" + "?roomname="
						 + URLEncoder.encode((roomname), "UTF-8") + "&floor="
					     + URLEncoder.encode((floor), "UTF-8");				
				}
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(result) == 200) {
					js.Analytical(context, result, tablename);
				}
				conn.disconnect();
				requestCode = 0;
			} else {
				conn.disconnect();
				LibraryDao dao = new LibraryDao(context);
				// tabIsExist guards deleteTable, so only an existing table is dropped.
				if (dao.tabIsExist(tablename)) {
					dao.deleteTable(tablename);
				}
				requestCode = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A new LibraryDao is built here because the try block's locals are out of scope. If
			// this cleanup throws, the exception leaves the method.
			LibraryDao dao = new LibraryDao(context);
			if (dao.tabIsExist(tablename)) {
				dao.deleteTable(tablename);
			}
			requestCode = 2;
		}
		return requestCode;
	}

	/**
	 * 从服务器获取房间名信息的接口
	 * 
	 * @param tablename表名
	 *            ，roomnames
	 * @param c
	 *            上下文
	 * 
	 */
	public void getroomnames(int school, String tablename, Context c) {
		// Returns nothing, so success shows only through what JsonAnalytical.getTableNames stores.
		// HTTP failures, non-200 JSON codes and exceptions all pass silently.
		try {
			JsonAnalytical js = new JsonAnalytical();
			String path = null;
			if (school == 1) {
				path = SERVER + "/library1/chi_eng/index.php";
			} else {
				if (school == 2) {
					path = SERVER + "/library2/chi_eng/index.php";
				}
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(result) == 200) {
					js.getTableNames(c, result, tablename);
				}

				conn.disconnect();
			} else {
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取推荐房间名信息的接口
	 * 
	 * @param tablename
	 *            表名，recommendroom
	 * @param c
	 *            上下文
	 */
	public void getrecommendroomnames(int school, String tablename, Context c) {
		// Requests the same endpoint as recommendroomnames_state. The two differ only in which
		// JsonAnalytical method handles the reply.
		try {
			JsonAnalytical js = new JsonAnalytical();
			String path = null;
			if (school == 1) {
				path = SERVER + "/library1/recommend_roomname/index.php";
			} else {
				if (school == 2) {
					path = SERVER + "/library2/recommend_roomname/index.php";
				}
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(result) == 200) {
					js.getrecommendroom(c, result);
				}

				conn.disconnect();
			} else {
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取推荐房间的使用情况
	 * 
	 * @param tablename
	 *            表名，recommendroom_state
	 * @param c
	 *            上下文
	 */
	public void recommendroomnames_state(int school, String tablename, Context c) {
		// Shares the recommend_roomname endpoint with getrecommendroomnames and passes the reply
		// to recommendroom_state instead.
		try {
			JsonAnalytical js = new JsonAnalytical();
			String path = null;
			if (school == 1) {
				path = SERVER + "/library1/recommend_roomname/index.php";
			} else {
				if (school == 2) {
					path = SERVER + "/library2/recommend_roomname/index.php";
				}
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(result) == 200) {
					js.recommendroom_state(c, result);
				}

				conn.disconnect();
			} else {
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取图书馆开馆和闭馆时间
	 */
	public int getOpenCloseTime(Context c, String time_type) {
		// Returns 0 on an HTTP failure, a non-200 JSON code or an exception. Otherwise it returns
		// what JsonAnalytical.getOpenCloseTime reads for time_type.
		int opentime = 0;
		try {
			JsonAnalytical js = new JsonAnalytical();
			// Always the library1 time table, since there is no school parameter.
			String path = SERVER + "/library1/time_table/index.php";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(result) == 200) {
					opentime = js.getOpenCloseTime(c, result, time_type);
				}
				conn.disconnect();
			} else {
				conn.disconnect();
				// Toast.makeText needs a thread with a Looper. On a worker thread without one it
				// throws, and the catch swallows that exception.
				Toast.makeText(c, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return opentime;
	}

	// 登录后获取主页面的html
	public String getmainhtml(String username, String password, String path,
			String mainurl) {
		// Return values: "200" when the login POST answers 200 (no redirect), the page HTML after
		// a 302, "0" if that follow-up GET fails, and "erro" for any other status. If building or
		// sending the POST throws, it returns null.
		String sessionId = "";
		// Hidden form field posted with the login, sent as a fixed value rather than read from the
		// login page.
		String __VIEWSTATE = "dDwtMTg3MTM5OTI5MTs7PiFFuiiYPdGI0LwIUfDnLIEo6sfp";
		String TextBox1 = username;
		String TextBox2 = password;
		String TextBox3 = "";
		String RadioButtonList1 = "学生";
		String Button1 = "登录";
		String lbLanguage = "";
		HttpClient httpclient = new DefaultHttpClient();
		// The connection timeout is in milliseconds: 10 * 1000 = 10000, so ten seconds. It applies
		// to the POST only, because the follow-up GET uses a fresh client.
		httpclient.getParams().setParameter("http.connection.timeout", 10 * 1000);
		HttpPost httppost = new HttpPost(path);
		// Redirects are off so a 302 answer comes back here with its status and cookies instead of
		// being followed.
		httppost.getParams().setParameter("http.protocol.handle-redirects", false);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("__VIEWSTATE", __VIEWSTATE));
		parameters.add(new BasicNameValuePair("TextBox1", TextBox1));
		parameters.add(new BasicNameValuePair("TextBox2", TextBox2));
		parameters.add(new BasicNameValuePair("TextBox3", TextBox3));
		parameters.add(new BasicNameValuePair("RadioButtonList1", RadioButtonList1));
		parameters.add(new BasicNameValuePair("Button1", Button1));
		parameters.add(new BasicNameValuePair("lbLanguage", lbLanguage));
		String mainhtml=null;
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			int code = httpclient.execute(httppost).getStatusLine().getStatusCode();
			if (code == 200) {
				mainhtml = "200";
				return mainhtml;
			}
			else{
			    if (code == 302) {
				// The cast works because DefaultHttpClient extends AbstractHttpClient. Its cookie
				// store holds the cookies set by the login response.
				CookieStore mCookieStore = ((AbstractHttpClient) httpclient).getCookieStore();// 取得cookie里边的值
				List<Cookie> cookies = mCookieStore.getCookies();
				// Each pass overwrites sessionId, so only the last cookie's value is sent. It
				// always goes under the ASP.NET_SessionId name, whatever the cookie's own name is.
				for (int i = 0; i < cookies.size(); i++) {
					sessionId = "ASP.NET_SessionId=" + cookies.get(i).getValue();// 只取sessionId的值
					httppost.abort();// 断开连接
				}

				HttpGet request = new HttpGet(mainurl);
				request.setHeader("Referer", mainurl);
				request.addHeader("Cookie", sessionId);
				try {
					// A fresh client is used, so the session reaches the server only through the
					// hand-built Cookie header.
					HttpResponse response = new DefaultHttpClient().execute(request);
					HttpEntity entity = response.getEntity();
					mainhtml = EntityUtils.toString(entity);// 主界面的html文件
					request.abort();// 断开连接
					return mainhtml;
				} catch (Exception e) {
					e.printStackTrace();
				}		
				// Reached only when the follow-up GET threw.
				httppost.abort();// 断开连接
				request.abort();// 断开连接
				return "0";
			}
			else{
				mainhtml="erro";
				return mainhtml;
			}
			}
		} catch (Exception e) {
			httppost.abort();// 断开连接
		}
		// Reached only when the POST path throws, with mainhtml still null.
		return mainhtml;
	}
	
	// 登录后获取主页面的html（另一登录表单）
	public String getmainhtml_NS(String username, String password, String path,
			String mainurl) {
		// Return values: the page HTML after a 302 and a successful GET, "erro getinfo" when that
		// GET throws, "200" when the POST answers 200, and "erro login" for any other status. When
		// the POST throws, it returns null.
		String sessionId = null;
		String UserName = username;
		String UserPwd = password;
		String btnLogin = "登录";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 10 * 1000);
		HttpPost httppost = new HttpPost(path);	
		httppost.getParams().setParameter("http.protocol.handle-redirects", false);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserName", UserName));
		parameters.add(new BasicNameValuePair("UserPwd", UserPwd));
		parameters.add(new BasicNameValuePair("btnLogin", btnLogin));
		
		String mainhtml = null;
		try {		
			httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			int code = httpclient.execute(httppost).getStatusLine().getStatusCode();
			if(code==302){
				CookieStore mCookieStore = ((AbstractHttpClient) httpclient).getCookieStore();// 取得cookie里边的值
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					// As in getmainhtml, only the last cookie survives the loop, here under the
					// .ASPXCOOKIEDEMO name.
					sessionId = ".ASPXCOOKIEDEMO=" + cookies.get(i).getValue();// 只取cookie的值
					httppost.abort();// 断开连接
				}

				HttpGet request = new HttpGet(mainurl);
				// Unlike getmainhtml, the Referer is a fixed portal page, not mainurl.
				request.setHeader("Referer",
						"http://portal.example/Students/default.aspx");// 设置引用地址
				request.addHeader("Cookie", sessionId);
				try {
					HttpResponse response = new DefaultHttpClient().execute(request);
					HttpEntity entity = response.getEntity();
					mainhtml = EntityUtils.toString(entity);// 主界面的html文件
					request.abort();// 断开连接
					return mainhtml;
				} catch (Exception e) {
					e.printStackTrace();	
				}
				httppost.abort();// 断开连接
				request.abort();// 断开连接			
				return "erro getinfo";
			}
			else if(code==200){
				httppost.abort();// 断开连接
				mainhtml = "200";
				return mainhtml;
			}
			else{
				httppost.abort();// 断开连接
				mainhtml="erro login";
				return mainhtml;
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// 断开连接
			httppost.abort();
			return mainhtml;
		}
		
	}

	// 登录后获取学生信息页面的html
	public static String student_info(String username, String password,
			String path, String mainurl, String studentinfo_url) {
		// Static, unlike the other login methods. The POST's status is not checked and no timeout
		// is set. Whatever cookies the POST left are used to fetch studentinfo_url. It returns
		// that page's HTML, or null if either request throws.
		String sessionId = null;
		String __VIEWSTATE = "dDwtMTg3MTM5OTI5MTs7PiFFuiiYPdGI0LwIUfDnLIEo6sfp";
		String TextBox1 = username;
		String TextBox2 = password;
		String TextBox3 = "";
		String RadioButtonList1 = "学生";
		String Button1 = "登录";
		String lbLanguage = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(path);
		httppost.getParams().setParameter("http.protocol.handle-redirects", false);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("__VIEWSTATE", __VIEWSTATE));
		parameters.add(new BasicNameValuePair("TextBox1", TextBox1));
		parameters.add(new BasicNameValuePair("TextBox2", TextBox2));
		parameters.add(new BasicNameValuePair("TextBox3", TextBox3));
		parameters.add(new BasicNameValuePair("RadioButtonList1",
				RadioButtonList1));
		parameters.add(new BasicNameValuePair("Button1", Button1));
		parameters.add(new BasicNameValuePair("lbLanguage", lbLanguage));
		String mainhtml=null;
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpclient.execute(httppost);

			CookieStore mCookieStore = ((AbstractHttpClient) httpclient).getCookieStore();// 取得cookie里边的值
			List<Cookie> cookies = mCookieStore.getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				// Same last-cookie-wins loop as getmainhtml.
				sessionId = "ASP.NET_SessionId=" + cookies.get(i).getValue();// 只取sessionId的值
				httppost.abort();// 断开连接
			}

			HttpGet request = new HttpGet(studentinfo_url);// 请求学生信息连接
			request.setHeader("Referer", mainurl);// 设置引用地址
			request.addHeader("Cookie", sessionId);
			try {
				HttpResponse response = new DefaultHttpClient().execute(request);
				HttpEntity entity = response.getEntity();
				mainhtml = EntityUtils.toString(entity);// 学生信息页面的html文件
				request.abort();// 断开连接
				return mainhtml;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Prints 1 when the info GET fails and 2 when the login POST fails. These printouts on
			// standard output are the only way to tell the two null results apart.
			System.out.println(1);
			request.abort();// 断开连接
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(2);
		}
		return mainhtml;
	}

	/**
	 * 获取书架上二维码的相关信息
	 * 
	 * @param c
	 *            上下文
	 */
	public void getBinderinfo(Context c) {
		try {
			JsonAnalytical js = new JsonAnalytical();
			// Uses the common path shared by both schools, not a library prefix. Failures pass
			// silently.
			String path = SERVER + "/common/homepage_link/index.php";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(result) == 200) {
					js.getBinderinfo(c, result);
				}
				conn.disconnect();
			} else {
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取扫码之后，从预约到开始学习的限制时间
	 *@param
	 *上下文c
	 *@param 
	 *library，学校编号
	 * 结果以int型存储在sp中
	 */
	public void getLimiteTime(Context c,int library){
		try {
			JsonAnalytical js = new JsonAnalytical();
			// Always the library1 path. The school number goes in only as the library query
			// parameter; for example, library=2 gives
			// .../library1/scan_code_time/index.php?library=2.
			String path = SERVER + "/library1/scan_code_time/index.php?library=" + library;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String json = StreamTools.readInputStream(is);
				if (js.getRequestCode(json)==200) {
					int limitetime=js.getLimiteTime(json,"scan_code_time");
					// The limit is saved under "limitetime" in the private "seatinfo" preferences,
					// which is how callers receive it. commit writes synchronously, and on any
					// failure nothing is written, so the previous value stays.
					SharedPreferences sp = c.getSharedPreferences(
							"seatinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("limitetime", limitetime);
					editor.commit();
				}
				conn.disconnect();
			} else {
				System.out.println("无网络连接");
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 获取更新最新app网址相关信息
	 */
	public String getUpdateAPPJson(Context c,int library) {
		// Returns the raw JSON text only when both the HTTP status and the JSON code are 200.
		// Every other outcome, including an exception, gives null.
		String json_result=null;
		try {
			JsonAnalytical js = new JsonAnalytical();
			String path = SERVER + "/updata/index.php?library="+library;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();

			if (code == 200) {
				InputStream is = conn.getInputStream();
				json_result = StreamTools.readInputStream(is);// String型的json文件
				if (js.getRequestCode(json_result) == 200) {
					conn.disconnect();
					
				}
				else {
					conn.disconnect();
					json_result=null;
				}
			} else {
				conn.disconnect();
				json_result=null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			json_result=null;
		}
		return json_result;
	}
	/**
	 *实现查询我的座位的功能
	 */
	public int QueryMySeatState(Context context,String imie_id,String floor,String room,int seat){
		// Defaults to 404, so a non-200 HTTP status or an exception also reports 404. The caller
		// cannot tell this apart from a 404 sent by the server.
		int resultcode = 404;
		try {
			JsonAnalytical js = new JsonAnalytical();
			// Always the library1 check endpoint, with the same selector, floor, roomname and
			// seat_number query as QuerySeat.
			String path = SERVER + "/library1/check/index.php?selector="+URLEncoder.encode(imie_id, "UTF-8")+"&floor="+URLEncoder.encode(floor, "utf-8")
			              +"&roomname="+URLEncoder.encode(room, "utf-8")+"&seat_number="+seat;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String json = StreamTools.readInputStream(is);
				// The stream is fully read into json before disconnecting, so closing here does
				// not cut off the parse.
				conn.disconnect();
				resultcode=js.getRequestCode(json);
			}			
			else{
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultcode;
	}
}
