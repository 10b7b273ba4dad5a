// The replacement of the app's backend for tests and runs: one request's form fields and files.
package stubserver;

import java.util.List;
import java.util.Map;

class Req {
    final Map<String, String> params;
    final List<Server.Part> files;

    Req(Map<String, String> params, List<Server.Part> files) {
        this.params = params;
        this.files = files;
    }

    /** The field's value, "" when absent (the app's manager drops null values). */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    int num(String name, int dflt) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    Double dbl(String name) {
        try {
            double d = Double.parseDouble(p(name).trim());
            return Double.isNaN(d) || (d == 0.0) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
