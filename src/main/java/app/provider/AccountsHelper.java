package app.provider;

import android.content.Context;
import android.database.Cursor;

import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.database.entitys.AccountsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the accounts table of the card holder provider.
 */
public class AccountsHelper {

    /** Every stored account in row order; empty when the provider gives no cursor. */
    public static List<AccountsEntity> queryAll(Context context) {
        List<AccountsEntity> accounts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CardContract.Accounts.CONTENT_URI,
                new String[]{"account_name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                accounts.add(new AccountsEntity(cursor.getString(0)));
            }
            cursor.close();
        }
        return accounts;
    }
}
