package app.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelrofen.camcard.provider.CardContract;

/**
 * Reads and deletes cards of the card holder provider. Each card list of the card holder has a
 * plain query (card_data_all URIs) and an extended one for keyword search (card_search URIs, which
 * hold the search, note and visit columns); the ids follow the card holder's lists: all (-1),
 * contacted (-4, the new cards to confirm), recycled (-2, out of every group), uncontacted (-5,
 * latest added) and a group's cards.
 */
public class ContactsHelper {

    public static final Uri CONTENT_URI = CardContract.CardsColumns.CONTENT_URI;

    public static Cursor queryAllCards(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardDataAllColumns.CONTENT_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryAllCardsExtended(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardSearchColumns.CONTENT_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryContactedCards(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardDataAllColumns.UNCONFIRM_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryContactedCardsExtended(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardSearchColumns.UNCONFIRM_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryRecycledCards(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardDataAllColumns.OUT_GROUP_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryRecycledCardsExtended(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardSearchColumns.NO_GROUP_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryUncontactedCards(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardDataAllColumns.LATEST_ADDED_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryUncontactedCardsExtended(Context context, String[] projection, String selection, String[] args, String sortOrder) {
        return query(context, CardContract.CardSearchColumns.LATEST_URI, projection, selection, args, sortOrder);
    }

    public static Cursor queryGroupCards(Context context, String[] projection, String selection, String[] args, long groupId, String sortOrder) {
        return query(context, ContentUris.withAppendedId(CardContract.CardDataAllColumns.GROUP_URI, groupId), projection, selection, args, sortOrder);
    }

    public static Cursor queryGroupCardsExtended(Context context, String[] projection, String selection, String[] args, long groupId, String sortOrder) {
        return query(context, ContentUris.withAppendedId(CardContract.CardSearchColumns.GROUP_URI, groupId), projection, selection, args, sortOrder);
    }

    /** Deletes the card with the given id under the given cards URI. */
    public static int delete(long cardId, Uri uri, Context context) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(uri, cardId), null, null);
    }

    private static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, args, sortOrder);
    }
}
