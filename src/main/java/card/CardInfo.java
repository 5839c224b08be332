package card;

/**
 * One row of the card holder's contacts table as the card editor reads it: its id, card type
 * (cardtype: 1 the user's own card, 2 a company card) and e-card id.
 */
public class CardInfo {
    private final long id;
    private final String cardType;
    private final String ecardId;

    public CardInfo(long id, String cardType, String ecardId) {
        this.id = id;
        this.cardType = cardType;
        this.ecardId = ecardId;
    }

    public long getId() {
        return id;
    }

    public String getCardType() {
        return cardType;
    }

    public String getEcardId() {
        return ecardId;
    }
}
