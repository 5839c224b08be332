package com.pelrofen.camcard;

import android.os.Handler;
import android.text.TextUtils;

import com.pelrofen.camcard.scanner.ScanCallbacks;
import com.pelrofen.camcard.scanner.ScannerAPI;
import com.pelrofen.camcard.scanner.ScannerActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.util.ImageLoader2;

import java.io.File;

/**
 * The scanner screen that a scanned scanner QR code opens (ScanActionHandler, extra
 * "scanner_qrtext"): ScannerActivity connects to the scanner with the signed-in account, and the
 * scanned cards' thumbnails load through util.ImageLoader2.
 */
public class CamCardScannerActivity extends ScannerActivity {

    /** The thumbnails load through util.ImageLoader2, which the message handler casts this to. */
    @Override
    protected ScanCallbacks createScanCallbacks() {
        return ImageLoader2.getInstance(new Handler());
    }

    /**
     * The local file of a scanned card's thumbnail: util.ImageLoader2 takes it as a path and
     * downloads the server's file of that name (the card image the scanner uploaded) into it.
     */
    @Override
    protected String convertString(String text) {
        return TextUtils.isEmpty(text) ? text : new File(getCacheDir(), Util.getFileName(text)).getPath();
    }

    /**
     * The account's connect data: no enterprise (cid 0), the account's uid when it is a number, its
     * token, the sync server, e-mail and name, and this app's package as the product.
     */
    @Override
    protected ScannerAPI.ConnectReq.ConnectParams getConnectReqData() {
        BcrApplication.AccountState account = ((BcrApplication) getApplication()).getCurrentAccount();
        UserInfo info = TianShuAPI.getUserInfo();
        if (account == null || info == null || TextUtils.isEmpty(info.getToken())) {
            return null;
        }
        int uid = 0;
        try {
            uid = Integer.parseInt(account.getUid());
        } catch (NumberFormatException e) {
            Util.d("CamCardScannerActivity", "uid is no number " + account.getUid());
        }
        return new ScannerAPI.ConnectReq.ConnectParams(0, uid, info.getToken(), info.getAPI(UserInfo.API_SYNC),
                account.getEmail(), account.getEmail(), getPackageName());
    }

    /** ScannerAPI takes this as the scanner message server's address (host:port). */
    @Override
    protected String getAccessToken() {
        UserInfo info = TianShuAPI.getUserInfo();
        return info != null ? info.getScanMsgAPI() : null;
    }

    /** The scanned QR text, the scanner's address. */
    @Override
    protected String getScannerUrl() {
        return getIntent().getStringExtra("scanner_qrtext");
    }
}
