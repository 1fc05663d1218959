/*
 * Message carrying an event type plus an error code, message and payload.
 */
package event;

public final class TokenEvent {
    public final int type;
    public int errCode;
    public String errMsg;
    public Object data;

    public TokenEvent(int type) {
        this.type = type;
    }
}
