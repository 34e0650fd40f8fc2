package cn.bmob.v3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;

/**
 * Stand-in for the Bmob sign-in SDK's query. Only the user table is kept (BmobUser's map):
 * findObjects gives copies of the stored users whose fields (by name, e.g. "username",
 * "school") equal every addWhereEqualTo value, at most setLimit of them.
 */
public class BmobQuery<T> {

	private Map<String, Object> where = new LinkedHashMap<String, Object>();
	private int limit = Integer.MAX_VALUE;

	public void addWhereEqualTo(String key, Object value) {
		where.put(key, value);
	}

	public void setLimit(int newLimit) {
		limit = newLimit;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(Context context, FindListener<T> listener) {
		List<T> found = new ArrayList<T>();
		for (BmobUser u : BmobUser.users.values()) {
			if (found.size() >= limit) {
				break;
			}
			boolean match = true;
			for (Map.Entry<String, Object> e : where.entrySet()) {
				Object value = BmobUser.valueOf(u, e.getKey());
				if (value == null ? e.getValue() != null : !value.equals(e.getValue())) {
					match = false;
					break;
				}
			}
			if (match) {
				found.add((T) BmobUser.copyOf(u));
			}
		}
		listener.onSuccess(found);
	}
}
