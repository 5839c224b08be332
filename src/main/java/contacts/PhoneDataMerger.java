package contacts;

import android.content.Context;
import android.database.Cursor;

import com.pelrofen.camcard.provider.CardContract;

import card.CardInfo;

/**
 * Reads cards of the card holder for the card editor.
 */
public final class PhoneDataMerger {

    private PhoneDataMerger() {
    }

    /** The card of the given id, or null when there is none. */
    public static CardInfo queryCard(Context context, long cardId) {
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
                return new CardInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
