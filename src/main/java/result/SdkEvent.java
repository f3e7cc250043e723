package result;

/**
 * A request from SDK-shown content to the game, such as a web page's exitGame call. type tells
 * which.
 */
public class SdkEvent {
    public static final int EXIT_GAME = 1;

    private final int type;

    private SdkEvent(int type) {
        this.type = type;
    }

    public static SdkEvent exitGame() {
        return new SdkEvent(EXIT_GAME);
    }

    public int getType() {
        return type;
    }
}
