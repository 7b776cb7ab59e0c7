// Stand-in for the framework's simple result of a queue consumer: a state (above 0 is success) and
// a message.
package cn.cerc.db.tool;

public class SimpleMessage {
    private int state;
    private String message;

    public SimpleMessage() {
        this(0, "");
    }

    public SimpleMessage(int state, String message) {
        this.state = state;
        this.message = message == null ? "" : message;
    }

    public static SimpleMessage ok() {
        return new SimpleMessage(1, "");
    }

    public String message() {
        return message;
    }

    public boolean isOk() {
        return state > 0;
    }
}
