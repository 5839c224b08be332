/*
 * Defines the content URIs of the card provider and keeps the sync_state and sync_extra_state
 * columns of each card and group row consistent as local edits and sync results arrive. Every URI
 * constant is built from the static authority when its holder class or interface initializes, so
 * the value passed to setAuthority must be in place before then. The card and group methods read
 * the current row through the ContentResolver and then choose a delete or an update from the
 * stored and incoming state numbers. buildSyncOperation makes the same choice as updateSyncState
 * but returns it as a ContentProviderOperation instead of applying it. When isCard is true,
 * updateSyncState and updateGroupSyncState then call requestAutoSync, one of three methods that
 * start SyncService with a different action string.
 */
package com.pelrofen.camcard.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.util.AppUtils;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tsapp.sync.SyncService;

public class ProviderSyncHelper {
    
    /**
     * Every URI initializer below reads this when its class initializes. A later change does not
     * alter URIs that were already built, because they are static final.
     */
    public static String authority = "com.pelrofen.camcard.provider";

    /** Sets the authority of the card provider; the application calls it before any URI is built. */
    public static void setAuthority(String newAuthority) {
        authority = newAuthority;
    }
        
    /**
     * An empty marker interface that ContactsDataColumns extends. It declares no members.
     */
    public interface ProviderMarker {
    };
    
    /**
     * Interface fields are implicitly static final. CONTENT_URI, PERSON_URI and INITIALIZED are
     * therefore all set together when the interface first initializes, and begin() runs as part of
     * that.
     */
    public interface ContactsDataColumns extends ProviderMarker, BaseColumns {
        
        Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "contacts_data");

        Uri PERSON_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "contacts_data/person");

        // Runs the interface's static initialization through begin()
        boolean INITIALIZED = begin();

        /**
         * Builds and parses two URI strings from authority, then always returns true so that its
         * result can seed INITIALIZED.
         */
        private static boolean begin() {
            Uri.parse(AppUtils.newBuilderOf("content://").append(authority).append("/").append("contacts_data/group/#").toString());
    
            Uri.parse("" +
                    "content://" +
                    authority + "/" +
                    "contacts_data/not_in_group");
            return true;
        }
    };
    
    /**
     * Holds the URIs for the cards table and its sub-paths. CONTENT_URI is also the base for the
     * per-id row URIs that the sync methods below query, update and delete.
     */
    public static class CardsColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "cards");
        public static final Uri SYNC_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "cards/sync");
        public static final Uri SYNC_ECARD_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "cards/sync_ecard");
        public static final Uri GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "cards/group");
        public static final Uri NOT_IN_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "cards/not_in_group");
        public static final Uri OUTSIDE_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "cards/outside_group");
        /**
         * Unlike the other constants here, this path starts at person/ rather than cards/ and ends
         * in a fixed -2 segment.
         */
        public static final Uri MY_CARDS_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "person/group/-2");

        // Parsed at class load; the results are not kept
        static {
            Uri.parse(AppUtils.newBuilderOf("content://").append(authority).append("/").append("cards/outside_group/#").toString());
            Uri.parse("" +
                    "content://" +
                    authority + "/" +
                    "cards/front_image");
        }
    };
    
    /**
     * CONTENT_URI with an appended id gives the single group row that updateGroupSyncState reads
     * and writes.
     */
    public static final class GroupsColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "groups");
        public static final Uri GROUPS_SYNC_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "groups/sync");
    }
    public static final class GroupsCountColumns implements BaseColumns{
        
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "groups_count");

    }
    public static class RelationshipColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "relationship");

    }
    
    public static class CardDataAllColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all");

        public static final Uri GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_group");

        public static final Uri OUT_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_out_group");
        public static final Uri OUTSIDE_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/",
                "card_data_all_outside_group");
        public static final Uri UNCONFIRM_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_unconfirm");
        public static final Uri IN_RECOG_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_in_recog");
        public static final Uri IN_RECOG_NUM_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_in_recog_num");
        public static final Uri FAIL_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_fail");

        public static final Uri FAIL_NUM_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_all_fail_num");

        public static final Uri LATEST_ADDED_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_data_lastest_added");
    }
    
    public static class CardSearchColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_search");

        public static final Uri GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_search_group");

        public static final Uri NO_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_search_no_group");

        public static final Uri OUTSIDE_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/",
                "card_search_outside_group");
        public static final Uri UNCONFIRM_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_search_unconfirm");
        
        public static final Uri LATEST_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_search_lastest");
        public static final Uri UNCONFIRM_OUT_GROUP_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "card_search_unconfirm_out_group");

    }
    public static class AccountsColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "accounts");

    }
    
    public static class FileSyncStateColumns implements BaseColumns{
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "filesyncstate");

    }
    
    /**
     * Returns one operation on the card row with this id. It returns null when the query gives no
     * cursor, when no row matches, or when isCard is false and state is -2. Nothing is written
     * here and no sync is requested; the caller must apply the returned operation for anything to
     * change.
     */
    public static ContentProviderOperation buildSyncOperation
              (Context context, long id, int state, boolean isCard) {
        // ContentUris.withAppendedId turns id 42 into the cards URI followed by /42, so the query
        // and the operation target only that row.
        Uri cardUri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, id);
        ContentResolver cResolver = context.getContentResolver();
        ContentProviderOperation.Builder b = null;
        if (isCard) {
            // The order of columns in this projection fixes the indexes 0, 1 and 2 that are read
            // below.
            Cursor c = cResolver.query(cardUri, new String[] {"sync_state", "sync_extra_state", "cardtype"}, null, null, null);
            if (c == null) {
                return null;
            }
            // Only the first row is used. If the id matches nothing, b stays null and the method
            // returns null.
            if (c.moveToNext()) {
                int localState = c.getInt(0);
                int localExtraState = c.getInt(1);
                // The delete case needs stored sync_state 1, incoming state 2 and sync_extra_state
                // other than 1. For example, stored 1 with extra 0 and incoming 2 gives a delete,
                // while the same values with extra 1 fall through to an update.
                if (localState == 1
                        && state == 2
                    && localExtraState != 1) {
                    b = ContentProviderOperation.newDelete(cardUri);
                } else {
                    b = ContentProviderOperation.newUpdate(cardUri);
                    // An extra state of 1 is moved to 2 within the same operation.
                    if (localExtraState == 1) {
                        b.withValue("sync_extra_state", 2);
                    }
                    // A cardtype of 1 is rewritten to 2 and a cardtype of 0 gets a fresh
                    // sync_timestamp. Any other cardtype leaves both columns alone.
                    int cardType = c.getInt(2);
                    if (cardType == 1) {
                        b.withValue("cardtype", 2);
                    } else if (cardType == 0) {
                        b.withValue("sync_timestamp", System.currentTimeMillis());
                    }
                    // sync_state takes the incoming value only for these cases: stored -1 with any
                    // incoming value; stored 0 with incoming 1, 2 or 3; stored 3 with incoming 2;
                    // or stored 1 with extra 1 and incoming 2. For example, stored 2 with incoming
                    // 3 keeps sync_state at 2, and only the other columns change.
                    if ((localState == 3 && state == 2)
                        || (localState == 0
                                && (state == 2 || state == 3))
                        || localState == -1
                        || localState == -1 && state == 1
                        || localState == 0 && state == 1
                        || localExtraState == 1 
                                && localState == 1 
                                && state == 2) {
                        b.withValue("sync_state", state);
                    }
                }

            }
            c.close();
        } else {
            
            // On the non-card path, incoming -1 marks sync_extra_state as 1 without reading the
            // row. Incoming -2 leaves b null, so the method returns null.
            if (state == -1) {
                b = ContentProviderOperation.newUpdate(cardUri);
                b.withValue("sync_extra_state", 1);
            } else if (state == -2) {
                // nothing to change
            } else {
                Cursor c = cResolver.query(cardUri, new String[] {"sync_state", "sync_extra_state"}, null, null, null);
                if (c == null) {
                    return null;
                }
                if (c.moveToNext()) {
                    c.getInt(0);
                    int localExtraState = c.getInt(1);
                    b = ContentProviderOperation.newUpdate(cardUri);
                    // When sync_extra_state is 2, the stored sync_state is kept, but the extra
                    // state is reset to 0 in every case. For example, extra 2 with incoming 3
                    // writes only sync_extra_state 0.
                    if (localExtraState != 2) {
                        b.withValue("sync_state", state);
                    }
                    b.withValue("sync_extra_state", 0);

                }
                c.close();
            }

        }
        
        if (b == null) {
            return null;
        }
        
        return b.build();
    }
    
    /**
     * Makes the same decision as buildSyncOperation but applies it directly through the
     * ContentResolver. Because the method is static synchronized, calls to it run one at a time on
     * the class lock, so the read and then write of a row cannot interleave with another call of
     * this method.
     */
    public static synchronized void updateSyncState(final Context context, final long id, final int state, final boolean isCard) {
        ContentResolver cResolver = context.getContentResolver();
        Uri cardUri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, id);
        ContentValues cv = new ContentValues();

        if (isCard) {
            Cursor c = cResolver.query(cardUri, new String[] {"sync_state", "sync_extra_state", "cardtype"}, null, null, null);
            if (c == null) {
                return;
            }
            if (c.moveToNext()) {
                int localState = c.getInt(0);
                int localExtraState = c.getInt(1);
                int cardType = c.getInt(2);
                // This value is stored in cv before the delete check, but cv is only used on the
                // update branch. A delete cannot happen when the extra state is 1 in any case.
                if (localExtraState
                    == 1) {
                    cv.put("sync_extra_state", 2);
                }

                if (localState == 1
                        && state == 2
                    && localExtraState != 1) {
                    // For example, stored 1 with extra 0 and incoming 2 removes the row instead of
                    // updating it.
                    cResolver.delete(cardUri, null, null);
                } else {
                    if (cardType == 1) {
                        cv.put("cardtype", 2);
                    } else if (cardType == 0) {
                        cv.put("sync_timestamp", System.currentTimeMillis());
                    }
                    // Uses the same acceptance rule as buildSyncOperation. Outside these cases,
                    // sync_state is left as stored.
                    if ((localState == 3 && state == 2)
                        || (localState == 0
                                && (state == 2 || state == 3))
                        || localState == -1

                        || localState == -1 && state == 1
                        || localState == 0 && state == 1
                        || localExtraState == 1 
                                && localState == 1 
                                && state == 2) {
                        cv.put("sync_state", state);
                    }
                    
                    cResolver.update(cardUri, cv, null, null);
                }
            }
            c.close();
            // Runs after the cursor is closed whether or not a row was found or changed. Every
            // isCard call that got a non-null cursor therefore asks for an automatic sync.
            requestAutoSync(context);
        } else {
            
            
            // The non-card path writes to the row but never requests a sync.
            if (state == -1) {
                cv.put("sync_extra_state", 1);
                cResolver.update(cardUri, cv, null, null);
            } else if (state == -2) {
                // nothing to change
            } else {
                Cursor c = cResolver.query(cardUri, new String[] {"sync_state", "sync_extra_state"}, null, null, null);
                if (c == null) {
                    return;
                }
                if (c.moveToNext()) {
                    c.getInt(0);
                    int localExtraState = c.getInt(1);
                    
                    // An extra state of 2 keeps the stored sync_state, and the extra state is
                    // reset to 0 either way.
                    if (localExtraState != 2) {
                        cv.put("sync_state", state);
                    }
                    cv.put("sync_extra_state", 0);
                    cResolver.update(cardUri, cv, null, null);

                }
                c.close();
            }

        }
    }
    
    /**
     * Follows the same flow as updateSyncState but on the groups row, with two differences. The
     * update branch always sets sync_timestamp, and sync_state accepts fewer cases: stored -1, and
     * stored 0 with incoming 1, are not among them.
     */
    public static void updateGroupSyncState(Context context, long id, int state, boolean isCard) {
        ContentResolver cResolver = context.getContentResolver();
        Uri groupUri = ContentUris.withAppendedId(GroupsColumns.CONTENT_URI, id);
        ContentValues cv = new ContentValues();

        if (isCard) {
            Cursor c = cResolver.query(groupUri, new String[] {"sync_state", "sync_extra_state"}, null, null, null);
            if (c == null) {
                return;
            }
            if (c.moveToNext()) {
                int localState = c.getInt(0);
                int localExtraState = c.getInt(1);
                if (localExtraState
                    == 1) {
                    cv.put("sync_extra_state", 2);
                }
                if (localState == 1
                        && state == 2
                    && localExtraState != 1) {
                    cResolver.delete(groupUri, null, null);
                } else {
                    cv.put("sync_timestamp", System.currentTimeMillis());
                    // For example, stored -1 with incoming 1 would change sync_state on a card but
                    // leaves it unchanged here. Stored 0 with incoming 3 changes it in both
                    // places.
                    if ((localState == 3 && state == 2)
                        || (localState == 0
                                && (state == 2 || state == 3))
                        || localExtraState == 1 
                                && localState == 1 
                                && state == 2) {
                        cv.put("sync_state", state);
                    }
                    cResolver.update(groupUri, cv, null, null);
                }
            }
            c.close();
            // As for cards, an automatic sync is requested whenever the cursor was non-null.
            requestAutoSync(context);
        } else {
            // Non-card handling matches the card version: -1 marks extra state 1, -2 does nothing,
            // and any other value goes through the extra-state check without requesting a sync.
            if (state == -1) {
                cv.put("sync_extra_state", 1);
                cResolver.update(groupUri, cv, null, null);
            } else if (state == -2) {
                // nothing to change
            } else {
                Cursor c = cResolver.query(groupUri, new String[] {"sync_state", "sync_extra_state"}, null, null, null);
                if (c == null) {
                    return;
                }
                if (c.moveToNext()) {
                    c.getInt(0);
                    int localExtraState = c.getInt(1);

                    if (localExtraState != 2) {
                        cv.put("sync_state", state);
                    }
                    cv.put("sync_extra_state", 0);
                    cResolver.update(groupUri, cv, null, null);

                }
                c.close();
            }
        }
    }
    
    /**
     * Builds an explicit intent for SyncService and hands it to ChannelService.startServiceSafely.
     * The three request methods differ only in the action string they set.
     */
    public static void requestManualSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("com.pelrofen.camcard_SYNC_MANUNAL");
        ChannelService.startServiceSafely(context, intent);

    }
    
    /**
     * updateSyncState and updateGroupSyncState call this after handling a change with isCard true.
     */
    public static void requestAutoSync(Context context) {
        
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("com.pelrofen.camcard_SYNC_AUTO");
        ChannelService.startServiceSafely(context, intent);
    }
    
    /**
     * Starts SyncService the same way as requestAutoSync, but with its own action string.
     */
    public static void requestMustSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction("com.pelrofen.camcard_SYNC_AUTO_MUST");
        ChannelService.startServiceSafely(context, intent);
    }
}
