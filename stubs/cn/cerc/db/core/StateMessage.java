// Stand-in for the framework's result of an operation: a state (above 0 is success) and a message.
package cn.cerc.db.core;

public class StateMessage {
    private final int state;
    private final String message;

    public StateMessage(int state, String message) {
        this.state = state;
        this.message = message == null ? "" : message;
    }

    public int state() {
        return state;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return String.format("state=%d, message=%s", state, message);
    }
}
