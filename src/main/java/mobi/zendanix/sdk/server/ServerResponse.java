package mobi.zendanix.sdk.server;

/**
 * A server's reply: its result code and message.
 */
public class ServerResponse {
    protected int code;
    protected String message;
}
