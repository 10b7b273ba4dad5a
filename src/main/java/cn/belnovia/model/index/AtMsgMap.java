/*
 * Process-wide store of AtMsg values. Each key is the given id with the account that App reports
 * at call time appended, so the same id under another account is a separate entry. A null id is
 * ignored or treated as absent, and removeAll clears every account's entries.
 */
package cn.belnovia.model.index;

import cn.belnovia.App;

import java.util.HashMap;
import java.util.Map;

public class AtMsgMap {

	private static Map<String, AtMsg> map = new HashMap<String, AtMsg>();

	public static void put(String id, AtMsg atMsg) {
		if (id != null)
			map.put(id + App.getInstance().getAccount(), atMsg);
	}

	public static AtMsg get(String id) {
		return id != null ? map.get(id + App.getInstance().getAccount())
				: null;
	}

	public static boolean isExists(String id) {
		return id != null ? map.containsKey(id
				+ App.getInstance().getAccount()) : false;
	}

	public static void remove(String id) {
		if (id != null)
			map.remove(id + App.getInstance().getAccount());
	}

	public static void removeAll() {
		map.clear();
	}

}
