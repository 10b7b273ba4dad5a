package cn.belnovia.manager;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import cn.belnovia.AppTestCase;

import static org.junit.Assert.assertEquals;

/** Both request stacks pair the values with a function's parameter names by position. */
public class RequestParamsTest extends AppTestCase {

	private static Map<String, String> fields(Object params) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : params.toString().split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				map.put(kv[0], kv[1]);
			}
		}
		return map;
	}

	@Test
	public void valuesArePairedWithTheNamesByPosition() {
		Map<String, String> a = fields(BelnoviaManager.getInstance().getRequestParams(
				"checkCaptcha", "13900000000", "1", "123456"));
		assertEquals("checkCaptcha", a.get("function"));
		assertEquals("13900000000", a.get("account"));
		assertEquals("1", a.get("type"));
		assertEquals("123456", a.get("captcha"));
		assertEquals(4, a.size());
		// fewer values leave the trailing names out; an unknown function gives nothing
		assertEquals(3, fields(BelnoviaManager.getInstance().getRequestParams("checkCaptcha",
				"13900000000", "1")).size());
		assertEquals(0, fields(BelnoviaManager.getInstance().getRequestParams("noSuchFunction",
				"x")).size());

		Map<String, String> b = cn.belnovia.manager.http.BelnoviaManager.getInstance()
				.getRequestParams("robotSendMsg", "tok", "acc", "1", "500");
		assertEquals("robotSendMsg", b.get("function"));
		assertEquals("tok", b.get("token"));
		assertEquals("500", b.get("pageSize"));
		assertEquals(1, cn.belnovia.manager.http.BelnoviaManager.getInstance()
				.getRequestParams("noSuchFunction", "x").size());
	}
}
