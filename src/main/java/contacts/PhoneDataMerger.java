/*
 * Reads a card's contacts row and, for queryCardInfo, gathers its front and back images, name and
 * company through separate queries into one MyCardInfo. queryCard comes first: without its row, no
 * further query runs. Each cursor is closed after its first row is read, and a part with no row
 * stays null.
 */
package contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import card.CardInfo;
import mycard.MyCardInfo;

/**
 * Reads cards of the card holder for the card editor.
 */
public final class PhoneDataMerger {

    private PhoneDataMerger() {
    }

    /** The card of the given id, or null when there is none. */
    public static CardInfo queryCard(Context context, long cardId) {
        // Ids of zero or below return null without querying the provider.
        if (cardId <= 0) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(CardContract.Contacts.CONTENT_URI,
                new String[]{"_id", "cardtype", "ecardid"}, "_id=?", new String[]{String.valueOf(cardId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Columns follow the projection order (id, cardtype, ecardid), and only the first
                // match is used.
                return new CardInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
    /**
     * The own card of the given id for the style editor: its front and back images, e-card id,
     * name and company, read as the card screens read them; null when there is no such card.
     */
    public static MyCardInfo queryCardInfo(Context context, long cardId) {
        CardInfo card = queryCard(context, cardId);
        if (card == null) {
            return null;
        }
        // Slot 0 holds the front image and slot 1 the back, and either stays null when nothing is
        // found.
        CardImageData[] images = new CardImageData[2];
        Cursor cursor = ViewCard.queryCardImages(context, cardId);
        if (cursor != null) {
            // Column 0 must be non-empty. It is passed as both of the first two arguments, and
            // column 1 is read as an int.
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                images[0] = new CardImageData(cursor.getString(0), cursor.getString(0), cursor.getInt(1), CardImageData.E_FRONT_IMAGE);
            }
            cursor.close();
        }
        cursor = ViewCard.queryCardBackImage(context, cardId);
        if (cursor != null) {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                images[1] = new CardImageData(cursor.getString(0), cursor.getString(0), cursor.getInt(1), CardImageData.E_BACK_IMAGE);
            }
            cursor.close();
        }
        String name = null;
        cursor = ViewCard.queryCardName(context, cardId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        String company = null;
        // The company is data6 of the first data row with content_mimetype 4 under the card's
        // person URI. With no such row it stays null.
        cursor = context.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[]{"data6"}, "content_mimetype = 4", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                company = cursor.getString(0);
            }
            cursor.close();
        }
        // The e-card id comes from the contacts row read first, not from the image or name
        // queries.
        return new MyCardInfo(images, card.getEcardId(), name, company);
    }
}
