package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK (com.umeng.fb): there is no feedback server here, so the
 * user's messages are kept in a local SharedPreferences file ("umeng_feedback") as a JSON array
 * and stay there across screens and restarts. No developer replies ever arrive.
 */
public class FeedbackAgent {
	private static final String PREFS = "umeng_feedback";
	private static final String KEY = "replies";
	private SharedPreferences sp;

	public FeedbackAgent(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
	}

	/** The SDK fetches new replies here; the stand-in has nothing to fetch. */
	public void sync() {
	}

	/** The SDK turns on push for replies here; the stand-in sends none. */
	public void openFeedbackPush() {
	}

	/** Stores one message the user sent. */
	public void sendReply(String text) {
		JSONArray array = read();
		array.put(text);
		sp.edit().putString(KEY, array.toString()).commit();
	}

	/** The user's messages, oldest first. */
	public List<String> getReplies() {
		JSONArray array = read();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private JSONArray read() {
		try {
			return new JSONArray(sp.getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
