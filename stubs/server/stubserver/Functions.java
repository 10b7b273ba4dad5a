// The replacement of the app's backend for tests and runs: hands each POST /qy to the group that
// answers its "function" (serviceName is ignored).
package stubserver;

import com.alibaba.fastjson.JSONObject;

class Functions {

    static JSONObject call(Store s, String fn, Req r) {
        if (fn.isEmpty()) {
            throw new Fail("缺少参数function");
        }
        JSONObject out = Accounts.call(s, fn, r);
        if (out == null) {
            out = Circle.call(s, fn, r);
        }
        if (out == null) {
            out = Orgs.call(s, fn, r);
        }
        if (out == null) {
            out = Messages.call(s, fn, r);
        }
        if (out == null) {
            out = Market.call(s, fn, r);
        }
        if (out == null) {
            throw new Fail("不支持的功能：" + fn);
        }
        return out;
    }

    /** {"result":true,"reason":""}; the callers add their fields. */
    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("result", true);
        o.put("reason", "");
        return o;
    }

    static JSONObject ok(String reason) {
        JSONObject o = ok();
        o.put("reason", reason);
        return o;
    }
}
