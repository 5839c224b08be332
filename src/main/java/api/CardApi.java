package api;

import android.text.TextUtils;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/**
 * The card editor's calls to the card server.
 */
public class CardApi {

    /** Deletes the attachment key of the e-card ecardId; null when the server gave no reply. */
    public static ApiContent deleteAttachment(String ecardId, String key) throws Exception {
        String reply = TianShuAPI.deleteEcardAttachment(ecardId, key);
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        return new ApiContent(new JSONObject(reply));
    }
}
