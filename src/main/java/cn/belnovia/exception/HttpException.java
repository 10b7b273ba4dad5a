package cn.belnovia.exception;

public class HttpException extends Exception {
    /**
     * Stays 0 unless given through the two-argument constructor or setType.
     */
    private int type;

    public HttpException() {
        super();
    }

    public HttpException(int type, String message) {
        super(message);
        this.type = type;
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns 0 for exceptions built without a type.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
