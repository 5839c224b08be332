package infoevent;

/**
 * Posted on the event bus after the user's card info was saved; the screens that show it load it
 * again.
 */
public class InfoSavedEvent {
}
