package events;

/**
 * Posted when the user confirms "switch account" in the float ball's menu. It carries nothing:
 * the SDK logs the current user out and tells the game through its logout callback.
 */
public class SwitchAccountEvent {
}
