package callback;

/**
 * Told when the user turns one of a card style's information switches: its new state (1 shown,
 * 0 hidden) and the switch's key.
 */
public interface SwitchListener {
    void onSwitchChanged(int state, String key);
}
