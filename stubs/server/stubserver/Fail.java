// The replacement of the app's backend for tests and runs: a refused call, answered as
// {"result":false,"reason":<message>}.
package stubserver;

class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    Fail(String reason) {
        super(reason);
    }
}
