package mycard;

import android.text.TextUtils;

import com.pelrofen.camcard.cardinfo.data.CardImageData;

/**
 * The own card as the style editor needs it: its card images (front first, then back; a local
 * picture's url is its file path), the key of its e-card and the name and company it shows.
 */
public class MyCardInfo {
    private final CardImageData[] cardImages;
    private final String cardKey;
    private final String name;
    private final String company;

    public MyCardInfo(CardImageData[] cardImages, String cardKey, String name, String company) {
        this.cardImages = cardImages;
        this.cardKey = cardKey;
        this.name = name;
        this.company = company;
    }

    public CardImageData[] getCardImages() {
        return cardImages;
    }

    public String getCardKey() {
        return cardKey;
    }

    /** What the share hint ("Share the %s style") names: the card's name, else its company. */
    public String getShareData() {
        return !TextUtils.isEmpty(name) ? name : (company == null ? "" : company);
    }
}
