package event;

/**
 * Posted on the event bus after the user's e-card was saved to the cloud, with its e-card id (the
 * real id that a newly added e-card gets from the server).
 */
public class EcardChangedEvent {
    public final String ecardId;

    public EcardChangedEvent(String ecardId) {
        this.ecardId = ecardId;
    }

    public String getEcardId() {
        return ecardId;
    }
}
