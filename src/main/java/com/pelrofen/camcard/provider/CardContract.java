package com.pelrofen.camcard.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import app.util.AppUtils;

/**
 * The CONTENT_URIs are computed when each nested class is initialized. Reassigning the non-final
 * AUTHORITY afterwards leaves those already built unchanged.
 */
public class CardContract {
	public static String AUTHORITY = "com.pelrofen.camcard.im.provider";
	public static String BCR_AUTHORITY = "com.pelrofen.BCRLite.provider";

	/**
	 * BaseColumns supplies the _id and _count column names. The same holds for every nested class
	 * below.
	 */
	public static final class Groups implements
            BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"),
				AUTHORITY, "/", "groups");

        // The master info URI is built here, but not kept.
        static {
            // AUTHORITY is read at this point, during Groups class initialization.
            Uri.parse(AppUtils.newBuilderOf("content://").append(AUTHORITY)
                    .append("/").append("groups/master_info").toString());
        }
    }

	/**
	 * All URIs share AUTHORITY and differ only in their last path segment, here "gmembers". Each
	 * segment must match what the provider expects.
	 */
	public static final class GroupMembers implements
			BaseColumns {
		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI = AppUtils.buildUriThree(
				AppUtils.newBuilderOf("content://"),
				AUTHORITY, "/", "gmembers");
	}
	
	public static class Notify implements
			BaseColumns {
		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI = AppUtils.buildUriThree(
				AppUtils.newBuilderOf("content://"),
				AUTHORITY, "/", "notify");
	}
	
    public static final class ShortCard implements
        BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "short_card");
}
	
    public static class ChatMessage implements
		BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "chat_msg");
}
    public static final class SessionWithMessage implements
		BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "sessionwithmessage");
}
    public static final class Session implements
		BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "session");
}
    public static final class Remind implements
		BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "remind");
}
    public static final class Blacklist implements
		BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "blacklist");
}
    public static class Friend implements
		BaseColumns {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = AppUtils.buildUriThree(
			AppUtils.newBuilderOf("content://"),
			AUTHORITY, "/", "friend");
}

	// The card provider's tables (ProviderSyncHelper) under the names their callers use.
	public static class Cards extends ProviderSyncHelper.CardsColumns {
	}

	public static class CardsColumns extends ProviderSyncHelper.CardsColumns {
	}

	public static class CardTable extends ProviderSyncHelper.CardsColumns {
	}

	public static class Contacts extends ProviderSyncHelper.CardsColumns {
	}

	public interface ContactsDataColumns extends ProviderSyncHelper.ContactsDataColumns {
	}

	public interface DataUris extends ProviderSyncHelper.ContactsDataColumns {
	}

	public interface ContactData extends ProviderSyncHelper.ContactsDataColumns {
	}

	public interface CardData extends ProviderSyncHelper.ContactsDataColumns {
	}

	public static final class CardContent {
		public static final Uri CONTACT_CONTENT_URI = ProviderSyncHelper.ContactsDataColumns.PERSON_URI;
	}

	public static class AccountsColumns extends ProviderSyncHelper.AccountsColumns {
	}

	public static class Accounts extends ProviderSyncHelper.AccountsColumns {
	}

	public static class FileSyncStateColumns extends ProviderSyncHelper.FileSyncStateColumns {
	}

	public static class FileSyncState extends ProviderSyncHelper.FileSyncStateColumns {
	}

	public static class RelationshipColumns extends ProviderSyncHelper.RelationshipColumns {
	}

	public static class CardDataAllColumns extends ProviderSyncHelper.CardDataAllColumns {
	}

	public static class CardSearchColumns extends ProviderSyncHelper.CardSearchColumns {
	}

	// The IM provider's tables under their other names.
	public static class Friends extends Friend {
	}

	public static class Messages extends ChatMessage {
	}

	public static class Notifications extends Notify {
	}
}
