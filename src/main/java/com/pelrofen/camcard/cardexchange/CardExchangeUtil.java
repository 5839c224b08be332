/*
 * Static helpers for exchanging business cards with other users: they fetch a user's card from the
 * cloud into a local folder, send exchange requests, turn nearby and room member lists into
 * NearByUserEntity lists, and read or write card rows through the content resolver.
 * saveCardFromVcf writes the fetched card, its images and thumbnails into Const.basePath plus the
 * user id; deleteCardTempFiles and cancelCardExchange later delete that folder. Both
 * unregistered-user request methods first call saveCardFromVcf for the current account to get its
 * display name, then build a "Name, Title@Company" summary of the other card and send both to
 * TianShuAPI.exchangeUnregister. The status helpers change, in place, the lists built by
 * fetchNearbyUsers and joinRoom. No mutable state is kept between calls; the only fields are two
 * constant directory paths.
 */
package com.pelrofen.camcard.cardexchange;

import app.startpicture.ExpandUtil;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import app.card.render.CardRenderer;
import app.template.Template;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PhoneCallHelper;
import com.pelrofen.camcard.cardexchange.activitys.RoomExchangeInputPWActivity;
import com.pelrofen.camcard.cardexchange.data.BaseResult;
import com.pelrofen.camcard.cardexchange.data.ExchangeApi;
import com.pelrofen.camcard.cardexchange.data.NearbyList;
import com.pelrofen.camcard.cardexchange.data.RoomMemberList;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardExchangeUtil {

    /**
     * Both paths end in a slash, so a user id can be appended directly; requestExchangeFromCard
     * reads card.vcf or card.json from cardRecommendDir plus the source user id.
     */
    public static final String cardExchangeDir = PathConstants.tmpDir + "cardExchange/";
    public static final String cardRecommendDir = PathConstants.tmpDir + "cardRecommend/";

    /**
     * 删除时相互交换的暂时存储的信息
     *
     * @param userId userId
     * @param name 备用的目录名，该目录存在时优先删除它
     */
    public static void deleteCardTempFiles(String userId, String name)
    {
            try {
                // The default target is the same per-user folder that saveCardFromVcf writes. The
                // alternate name is used only if that folder really exists: with userId "u1" and
                // name "v9", basePath/v9 is deleted when present, otherwise basePath/u1.
                String fileName = Const.basePath + userId;
                if (!TextUtils.isEmpty(name)) {
                    File tmp = new File(Const.basePath+name);
                    if (tmp.exists()) {
                        fileName = Const.basePath+name;
                    }
                }
                CardUpdateHelper.deleteFile(fileName);
                Util.d("CardExchangeUtil","deleteCardTempFiles OK! userId:"+userId);

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 查询云端我的名片文件信息，失败时重试一次
     *
     * @return true 成功，false失败
     */
    public static boolean uploadMyCardProfile()
    {
        try {
            // The query result is discarded; the method reports only whether a call finished
            // without throwing, and only TianShuException is caught, so other runtime exceptions
            // propagate.
            TianShuAPI.queryFileInfo("CamCard_Profile", "mycard.vcf");
        } catch (TianShuException e) {
            e.printStackTrace();
            // Error codes 302 and 304 return false at once with no retry; any other
            // TianShuException leads to exactly one more identical call, whose failure also
            // returns false.
            if (e.getErrorCode() == 302
                   || e.getErrorCode() == 304) {
               return false;
            }
            try {
                TianShuAPI.queryFileInfo("CamCard_Profile", "mycard.vcf");
            } catch (TianShuException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }



    /**
     * 交换接口是否返回成功
     */
    public static boolean isExchangeSuccess()
    {
        // The ret checked is that of ExchangeApi.leaveNearby, so calling this method also sends
        // that request to the server.
        try {
            // Only RESULT_OK counts as success; any exception, including a null response, also
            // yields false.
            if (ExchangeApi.leaveNearby().ret == BaseResult.RESULT_OK)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将交换过的名片的信息保存到本地
     *
     * @param context
     * @param userId 用户id
     * @return 名片的显示名，失败时为null
     */
    public static String saveCardFromVcf(Context context, String userId)
    {
        String path = Const.basePath;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // sendSyncRequest fills three byte lengths, and the code below reads the buffer as three
        // back-to-back blocks: vcf, front image, back image. For lengths {1200, 50000, 40000} the
        // vcf is bytes 0 to 1199, the front image starts at offset 1200 and the back image at
        // 51200.
        int[] retSize = new int[3];
        try {
            // A sync failure logs code 5163 and returns null before any folder is created.
            CloudUtil.sendSyncRequest(context, userId, "all", "register", "CamCard_Profile", buffer, retSize);
        } catch (TianShuException e) {
            e.printStackTrace();
            LogAgent2.logCode(5163);
            return null;
        }
        // The bytes are copied out before the buffer is closed; every later write uses this array
        // and the lengths in retSize.
        byte[] data = buffer.toByteArray();
        Util.closeQuietly(buffer);

        // This per-user folder is the one deleteCardTempFiles removes later. mkdirs runs even when
        // nothing ends up being written.
        final String dir = path + userId;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String imgPath = null;
        // A zero vcf length means no card was returned, and the method returns null without
        // parsing.
        if (retSize[0] != 0) {
            String vcf = dir + "/" + userId + ".vcf";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(vcf);
                out.write(data, 0, retSize[0]);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                Util.closeQuietly(out);
            }

            // Only the vcf block is parsed, and only the first entry is used, so the data must
            // hold at least one vCard entry.
            VCardEntry card = (VCardEntry) VCard.parse(data, 0, retSize[0]).get(0);
            String avatorPath = null;
            List<VCardEntry.PhotoData> photos = card.getPhotoList();
            if (photos != null && photos.size() > 0) {
                // Only the first photo is saved, as the file "avatar"; if it is present, no
                // thumbnail is made from the front image below.
                byte[] photoBytes = photos.get(0).photoBytes;
                avatorPath = dir + "/avatar";
                Util.writeBytes(photoBytes, avatorPath);
            }

            // The images are written only when the card names a front or back photo and the
            // matching block length is non-zero; a flag alone, or bytes alone, is not enough.
            boolean hasFrontImage = !TextUtils.isEmpty(card.getCardPhoto());
            boolean hasBackImage = !TextUtils.isEmpty(card.getBackPhoto());
            Util.warn("CardExchangeUtil", "getCardTemplate = "+card.getCardTemplate());
            // The path is set before the branch, so a front image rendered from a template in the
            // else branch is saved to the same frontImage.jpg.
            imgPath = dir + "/frontImage.jpg";
            if (hasFrontImage && retSize.length > 1 && retSize[1] != 0) {
                try {
                    out = new FileOutputStream(imgPath);
                    // The front image block starts right after the vcf block, at offset
                    // retSize[0].
                    out.write(data, retSize[0], retSize[1]);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    Util.closeQuietly(out);
                }

                // A thumbnail is made only when there is no avatar; the front image is rotated by
                // the card's angle and saved as "thumb" at quality 80. Both bitmaps are recycled
                // after saving.
                Bitmap bitmap = Util.decodeFile(imgPath);
                if (bitmap != null && TextUtils.isEmpty(avatorPath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = 2;
                    Bitmap resultBitmap = Util.rotateBitmap(bitmap, card.getAngle());
                    Util.saveBitmap(dir + File.separator + "thumb", resultBitmap, 80);
                    bitmap.recycle();
                    resultBitmap.recycle();
                }
            } else {
                // 没有正面图时按名片模板生成正面图和缩略图
                if (card.getCardTemplate() != null) {
                    // Templates are loaded from the asset card.zip only when the renderer has none
                    // yet. A load failure is swallowed, so rendering is still tried and fails
                    // inside its own try.
                    try {
                        List<Template> templates = CardRenderer.getTemplates();
                        if (templates == null || templates.size() < 1) {
                            CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // If rendering throws or returns null, no front image or thumbnail is
                        // written, but the method still returns the display name.
                        Bitmap bmp = CardRenderer.renderByName(card, card.getCardTemplate());
                        if (bmp != null) {
                            Util.saveBitmap(imgPath, bmp);
                            Bitmap thumBmp = Util.createThumbnail(context, bmp);
                            Util.saveBitmap(dir + File.separator + "thumb", thumBmp);
                            bmp.recycle();
                            thumBmp.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The back block offset always adds retSize[1], even when the front image was skipped,
            // so the offset matches the buffer layout no matter which images were written.
            if (hasBackImage && retSize.length > 2 && retSize[2] != 0) {
                String backImage = dir + "/" + "backImage.jpg";
                FileOutputStream out2 = null;
                try {
                    out2 = new FileOutputStream(backImage);
                    out2.write(data, retSize[0] + retSize[1], retSize[2]);
                    out2.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    Util.closeQuietly(out2);
                }
            }
            // The display name comes from the parsed card. The method returns null on a sync
            // failure, an empty vcf block, or any failed file write.
            String name = card.getDisplayName();
            return name;
        }
        return null;
    }

    /**
     * Returns the exchange_token from ExchangeApi.startExchange, or null if that call throws. With
     * type 1 the buddy is added first, and a failure there is ignored, so the exchange request is
     * still sent.
     */
    public static String requestExchangeCard(String id, String name, int type)
    {
        Util.info("CardExchangeUtil", "requestExchangeCard toUserId="+id+" toVcfId="+name);
        String token = null;
        //type=1时先添加好友
        if (type == 1) {
            try {
                BlockedIMApi.addBuddy(id, name, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            token = ExchangeApi.startExchange(id, name, type).exchange_token;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return token;
    }

    /**
     * 向未注册用户发送名片交换请求
     * @param vcfId vcf文件名
     * @param context context
     * @param type 交换请求类型
     * @return 请求结果，失败时为null
     */
    public static String requestExchangeUnregister(String vcfId, Context context, int type)
    {
        // A new UUID is made on every call and sent as the exchange id.
        String exchangeId = Util.generateUuid();
        Util.info("CardExchangeUtil", "vcfId="+vcfId);

        String exchangeToken = null;
        // A vcf id with no local card gives a negative id, and null is returned before any sync or
        // network call.
        long id = CardUpdateHelper.getCardIdByVcfId(context, vcfId);
        if (id < 0) {
            return exchangeToken;
        }

        //保存当前用户的名片并取得其显示名
        String myDisplayName = CardExchangeUtil.saveCardFromVcf(context, ExpandUtil.getUid(context));
        // Summary of the target card in the form "Name, Title@Company", taken from its local
        // database rows.
        String otherNameAndCompanyForUnRegister = CardExchangeUtil.getCardNameAndCompany(context, id);

        try {
            PhoneCallHelper.PhoneItem[] items = PhoneCallHelper.queryPhonesOfType(id, context, 5);
            if (null != items && items.length > 0) {
                //有类型5的数据时，用第一条作为邮箱参数发请求
                exchangeToken = TianShuAPI.exchangeUnregister(exchangeId, items[0].getNumber(), null, null, vcfId + ".vcf", type, myDisplayName, otherNameAndCompanyForUnRegister);

            } else {//否则解析名片上的第一个号码后发请求
                // Only the first stored phone is used; parseMobile splits it into the number and a
                // country code, which are sent in place of the email.
                items = PhoneCallHelper.queryPhones(id, context);
                if (null != items && items.length > 0) {
                    SelectEmailOrMobileEntity entity = Util.parseMobile(context, items[0].getNumber());
                    exchangeToken = TianShuAPI.exchangeUnregister(exchangeId, null, entity.mData, entity.mCountryCode.getCode(), vcfId + ".vcf", type, myDisplayName, otherNameAndCompanyForUnRegister);
                }
            }
        } catch (Exception e) {
            Util.d("CardExchangeUtil","requestExchangeUnregister e="+e.getMessage());
        }
        return exchangeToken;
    }

    /**
     * 根据推荐名片的文件，向服务器发送交换请求
     * @param dstUserId 目标userId
     * @param sourceUserId 源userId
     * @param context context
     * @param type 请求类型
     * @param isProCard 名片是否以vcf文件保存
     * @return String
     */
    public static String requestExchangeFromCard(String dstUserId, String sourceUserId, Context context, int type, boolean isProCard)
    {
        // A new UUID is made on every call and used as the recommendation id for the server
        // request.
        String recommendId = Util.generateUuid();
        File dir = new File(cardRecommendDir + sourceUserId);
        String recommend_info = null;

        // As in requestExchangeUnregister, this syncs the current user's card to disk and uses its
        // display name, which may be null.
        String myDisplayName = CardExchangeUtil.saveCardFromVcf(context, ExpandUtil.getUid(context));

        // A pro card is read from card.vcf in the source user's recommend folder; otherwise the
        // card is read from card.json in the same folder.
        if (isProCard) {
            File vcf = new File(dir, "card.vcf");
            FileInputStream in = null;
            try {
                if (!vcf.exists()) {
                    return null;
                }
                in = new FileInputStream(vcf);
                VCardEntry entry = (VCardEntry) VCard.parse(in).get(0);
                Util.closeQuietly(in);
                // The summary has the same shape as in getCardNameAndCompany: display name, then
                // ", title" and "@company" from the first organization only if each is non-empty,
                // e.g. "Ann, CTO@Acme" or "Ann@Acme".
                StringBuffer sb = new StringBuffer();
                sb.append(entry.getDisplayName());
                List<VCardEntry.OrganizationData> organization = entry.getOrganizationList();
                if(organization!=null && organization.size() > 0){
                    boolean title = TextUtils.isEmpty(organization.get(0).titleName);
                    boolean company = TextUtils.isEmpty(organization.get(0).companyName);
                    if(!title){
                        sb.append(", ");
                        sb.append(organization.get(0).titleName);
                    }
                    if(!company){
                        sb.append("@");
                        sb.append(organization.get(0).companyName);
                    }
                }

                // An email is preferred: when one exists, the first email is sent and no phone is
                // looked at. The vcf name sent is dstUserId plus ".vcf".
                List<VCardEntry.EmailData> emailList = entry.getEmailList();
                if (emailList != null && emailList.size() > 0) {
                    recommend_info = TianShuAPI.exchangeUnregister(recommendId, emailList.get(0).data, null, null, dstUserId+".vcf", type, myDisplayName, sb.toString());

                    return recommend_info;
                }
                List<VCardEntry.PhoneData> phoneList = entry.getPhoneList();
                if (phoneList != null) {
                    // Without an email, the first phone of type mobile or work mobile is used;
                    // other phone types are skipped, and if none match, null is returned.
                    for (int i=0; i < phoneList.size(); i++) {
                        if (phoneList.get(i).type == CommonDataKinds.Phone.TYPE_MOBILE ||
                                phoneList.get(i).type == CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
                            SelectEmailOrMobileEntity mobileEntity = Util.parseMobile(context, phoneList.get(i).data);
                            recommend_info = TianShuAPI.exchangeUnregister(recommendId, null, mobileEntity.mData, mobileEntity.mCountryCode.getCode(), dstUserId+".vcf", type, myDisplayName, sb.toString());

                            return recommend_info;
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                Util.closeQuietly(in);
            }
        } else {
            File json = new File(dir, "card.json");
            ByteArrayOutputStream buffer = null;
            FileInputStream in = null;
            try {
                in = new FileInputStream(json);
                buffer = new ByteArrayOutputStream();
                int count;
                byte[] buf = new byte[1024];
                // The whole JSON file is read in 1024-byte chunks; buffer.toString() then decodes
                // it with the platform's default charset.
                while ((count = in.read(buf)) != -1) {
                    buffer.write(buf, 0, count);
                }
                String jsonStr = buffer.toString();

                UploadInfoUtil.UploadEntity entity = new UploadInfoUtil.UploadEntity(new JSONObject(jsonStr));
                Util.info("CardExchangeUtil", "entity.email="+entity.email+" entity.phone="+entity.phone);
                UploadInfoUtil.EmailEntity[] emailList = entity.email;
                UploadInfoUtil.PhoneEntity[] phoneList = entity.phone;
                StringBuffer sb = new StringBuffer();
                sb.append(entity.name);
                if(entity.company != null && entity.company.length > 0){
                    UploadInfoUtil.CompanyEntity[] cp = entity.company;
                    boolean title = TextUtils.isEmpty(cp[0].title);
                    boolean company = TextUtils.isEmpty(cp[0].company);
                    if(!title){
                        sb.append(", ");
                        sb.append(cp[0].title);
                    }
                    if(!company){
                        sb.append("@");
                        sb.append(cp[0].company);
                    }
                }
                // Same order as the vcf branch: the first email if there is one, otherwise the
                // first phone whose type is exactly "CELL".
                if (emailList != null && emailList.length > 0) {
                    recommend_info = TianShuAPI.exchangeUnregister(recommendId, emailList[0].data, null, null, dstUserId+".vcf", type, myDisplayName, sb.toString());

                    return recommend_info;
                } else if (phoneList != null) {
                    for (UploadInfoUtil.PhoneEntity phone: phoneList) {
                        if (phone.type.equals("CELL")) {
                            SelectEmailOrMobileEntity mobileEntity = Util.parseMobile(context, phone.data);
                            recommend_info = TianShuAPI.exchangeUnregister(recommendId, null, mobileEntity.mData, mobileEntity.mCountryCode.getCode(), dstUserId+".vcf", type, myDisplayName, sb.toString());
                            return recommend_info;
                        }
                    }
                }
                // Neither a usable email nor a CELL phone exists; parse and IO errors also end in
                // null through the catch below.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                Util.closeQuietly(buffer);
                Util.closeQuietly(in);
            }
        }
    }

    /**
     * 获取名片的名字和公司信息
     * @param context context
     * @param id 名片在数据库的id值
     * @return name and company
     */
    public static String getCardNameAndCompany(Context context, long id){
        // Reads the data rows of one card, limited to content_mimetype 1 and 4; type 1 rows supply
        // data1 as the name, and type 4 rows supply data4 as the title and data6 as the company.
        Uri dataUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id);
        Cursor dataCursor = context.getContentResolver().query(dataUri, null,
                "content_mimetype IN(1,4)", null, null);
        Util.info("CardExchangeUtil","cursor="+dataCursor);
        String name = null;
        String company = null;
        String title = null;
        if (dataCursor != null) {
            int IdxMimeType = dataCursor.getColumnIndex("content_mimetype");
            int nameIdx = dataCursor.getColumnIndex("data1");
            // Each value is filled only while it is still null, so for each one the first non-null
            // row wins and later rows are ignored.
            while (dataCursor.moveToNext()) {
                int type = dataCursor.getInt(IdxMimeType);
                Util.info("CardExchangeUtil","type="+type);
                switch (type) {
                    case 1:
                        if (name == null)
                            name = dataCursor.getString(nameIdx);
                        break;
                    case 4:
                        if (title == null)
                            title = dataCursor.getString(dataCursor.getColumnIndex("data4"));
                        if (company == null)
                            company = dataCursor.getString(dataCursor.getColumnIndex("data6"));
                        break;
                }
            }
            dataCursor.close();
        }
        // Same format as the summaries in requestExchangeFromCard: name "Ann", title "CTO",
        // company "Acme" gives "Ann, CTO@Acme"; with an empty title it gives "Ann@Acme".
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        boolean isEmptyTitle = TextUtils.isEmpty(title);//兼容一些公司信息、职位信息内容没有填好的名片
        boolean isEmptyCompany = TextUtils.isEmpty(company);
        if(!isEmptyTitle){
            sb.append(", ");
            sb.append(title);
        }
        if(!isEmptyCompany){
            sb.append("@");
            sb.append(company);
        }

        Util.info("CardExchangeUtil", "sb="+sb.toString());
        return sb.toString();
    }

    /**
     * Treats null and "" as equal and otherwise uses equals: (null, "") and ("", null) give true,
     * ("a", "a") gives true, and (null, "a") gives false.
     */
    public static boolean isSameString(String s1, String s2)
    {
       return (s1 == null && s2 == null)
                || (s1 == null && s2.equals(""))
                || (s1 != null && s1.equals("") && s2 == null)
                || (s1 != null && s1.equals(s2));
    }

    /**
     * proApi is turned into a boolean, true only for 1. Any ret other than RESULT_OK is thrown as
     * a TianShuException carrying ret and the server's err text.
     */
    public static List<NearByUserEntity> fetchNearbyUsers(final String vcfId, final String userId, final String location, final String locale, final String generateUuid, boolean hasInstalledWechat, String cloud_uid, int proApi) throws TianShuException {
        NearbyList nearbyList = ExchangeApi.joinNearby(vcfId, userId, location, locale, generateUuid, hasInstalledWechat, cloud_uid, proApi == 1);
        int ret = nearbyList.ret;
        if (ret == BaseResult.RESULT_OK) {

            if (ret == 406) {
                throw new TianShuException(Integer.parseInt(nearbyList.err), nearbyList.err);
            } else if (ret != BaseResult.RESULT_OK) {
                throw new TianShuException(ret, nearbyList.err);
            } else {
                // Each user starts with status 0 and has an avatar only when head is 1; a null
                // user_list gives an empty list, never null.
                List<NearByUserEntity> nearList = new ArrayList<NearByUserEntity>();
                NearbyList.NearbyUserData[] info = nearbyList.user_list;
                if (info != null) {
                    for (NearbyList.NearbyUserData userData : info) {
                        NearByUserEntity user = new NearByUserEntity();
                        user.setCompany(userData.company);
                        user.setUserId(userData.user_id);
                        user.setName(userData.name);
                        user.setTitle(userData.title);
                        user.setHasAvatar(userData.head == 1);
                        user.profileKey = userData.profile_key;
                        user.setStatus(0);
                        nearList.add(user);
                    }
                }
                return nearList;
            }
        } else {
            throw new TianShuException(ret, nearbyList.err);
        }

    }

    public static RoomExchangeInputPWActivity.RoomExchangeEntity joinRoom(String userId, String pin, String districtId, String password, String deviceId, String locale, boolean hasWechat) throws TianShuException {
        Util.d("CardExchangeUtil", "roomIn start");
        RoomMemberList response = ExchangeApi.joinRoom(userId, pin, districtId, password, deviceId, locale, hasWechat);
        Util.info("CardExchangeUtil", "roomIn result=" + response.ret);

        int ret = response.ret;
        // A non-OK result is thrown with the server's err text, so callers get a result object
        // only on success.
        if (ret != BaseResult.RESULT_OK) {
            throw new TianShuException(ret, response.err);
        }

        // Packs the room name, group id and member list into one result; members are mapped as in
        // fetchNearbyUsers, with status 0 to start.
        RoomExchangeInputPWActivity.RoomExchangeEntity result = new RoomExchangeInputPWActivity.RoomExchangeEntity();
        List<NearByUserEntity> nearList = new ArrayList<NearByUserEntity>();


        result.roomName = response.room_name;
        result.groupId = response.group_id;

        if (response.user_list != null) {
            for (int i = 0; i < response.user_list.length; i++) {
                NearByUserEntity user = new NearByUserEntity();
                user.setCompany(response.user_list[i].company);
                user.setUserId(response.user_list[i].user_id);
                user.setName(response.user_list[i].name);
                user.profileKey = response.user_list[i].profile_key;
                user.setTitle(response.user_list[i].title);
                // hasAvatar is set only when head is 1; otherwise it keeps the entity's default
                // value.
                if (response.user_list[i].head == 1) {
                    user.setHasAvatar(true);
                }
                user.setStatus(0);
                nearList.add(user);
            }
        }
        result.nearList = nearList;
        return result;
    }

    public static boolean hasSyncedCard(Context context, long contact_id) {
        boolean ret = false;
        // Ids of zero or less return false without a query.
        if (contact_id <= 0) {
            return ret;
        }
        long accountId = ((BcrApplication)context.getApplicationContext()).getCurrentAccountId();

        Uri contactUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, contact_id);
        // True only if the card row exists, belongs to the current account's id, and has a
        // sync_state other than 2.
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{"_id"},
                "sync_account_id=" + accountId
                        + " AND " + "sync_state"
                        + "!=" + 2, null, null);
        if (null != cursor) {
            ret = cursor.moveToFirst();
            cursor.close();
        }

        return ret;
    }

    /**
     * 将交换到的名片的userId保存到本地数据库
     *
     * @param receiveVCardId 对方名片id
     * @param cloudUserId 交换到的对方userId
     * @return insertId
     */
    public static long addCardUserIdByCardId(Context context, long receiveVCardId, String cloudUserId) {
        long insertId = -1;

        Uri custom = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
        // The card's mimetype 19 row holds the cloud user id in data1; this lookup decides between
        // updating that row and inserting a new one.
        Cursor cursor = context.getContentResolver().query(custom,
                new String[]{"data1", "_id"}, "content_mimetype=19" + " AND contact_id=" + receiveVCardId, null,
                null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                String nsBefore = cursor.getString(0);
                insertId = cursor.getLong(1);
            }
            cursor.close();
        }
        // When a row exists, data1 is updated in every mimetype 19 row for this card, and the id
        // of the first row is returned.
        if (insertId > 0) {
            Util.info("CardExchangeUtil","addCardUserIdbyCardId update");
            ContentValues values = new ContentValues();
            values.put("data1", cloudUserId);
            context.getContentResolver().update(custom, values, "content_mimetype=19" + " AND contact_id=" + receiveVCardId, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("content_mimetype", 19);
            values.put("contact_id", receiveVCardId);
            values.put("data1", cloudUserId);
            Uri custom2 = context.getContentResolver().insert(custom, values);
            Util.info("CardExchangeUtil","addCardUserIdbyCardId insert");
            // The new row id is parsed from the Uri returned by insert; if insert returns null,
            // the result stays -1.
            if (custom2 != null) {
                insertId = ContentUris.parseId(custom2);
            }
        }
        return insertId;
    }

    public static String getLanguageCode() {
        // Locale.toString uses an underscore, such as "zh_CN", which is why the prefix checks
        // below use that form.
        String l = java.util.Locale.getDefault().toString();
        Util.info("CardExchangeUtil", "l=" + l);
        String locale = "en-us";
        if (l.startsWith("de")) {
            locale = "de-de";
        } else if (l.startsWith("fr")) {
            locale = "fr-fr";
        } else if (l.startsWith("ko")) {
            locale = "ko-kr";
        } else if (l.startsWith("ja")) {
            locale = "ja-jp";
        } else if (l.startsWith("zh_CN")) {
            locale = "zh-cn";
        } else if (l.startsWith("zh")) {
            locale = "zh-tw";
        }
        return locale;
    }

    /**
     * 更新列表使用，使用了NearByUserEntity的setStatus方法
     * @param userList 装有需要更新的NearByUserEntity的列表
     * @param exchangeStatusList 接收到服务器返回的状态list
     */
    public static void updateExchangeStatus(List<NearByUserEntity> userList, List<ExchangeStatus> exchangeStatusList)
    {
        // A null status list changes nothing. For each status, only the first user with a matching
        // id is updated because of the break, so duplicate ids further down the user list keep
        // their old status.
        if (exchangeStatusList != null) {
            for (ExchangeStatus exchangeStatus : exchangeStatusList) {
                for (NearByUserEntity nearByUserEntity : userList) {
                    if (nearByUserEntity.getUserId().equals(exchangeStatus.uid)) {
                        nearByUserEntity.setStatus(exchangeStatus.status);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 返回装有NearByUserEntity的userId的列表
     * @param userList 需要交互的用户List
     * @return 装有userId的list
     */
    public static ArrayList<String> getUserIds(List<NearByUserEntity> userList)
    {
        // The ids keep the order of the input list, and duplicates are kept.
        ArrayList<String> userIdList = new ArrayList<>();
        for ( NearByUserEntity  user :  userList) {
            userIdList.add(user.getUserId());
        }
        return userIdList;
    }

    public static void setUserStatus(List<NearByUserEntity> userList, String userId, int status)
    {
        // Only the first user with a matching id is changed; if none matches, the list is left as
        // it was.
        for (NearByUserEntity nearByUserEntity :  userList) {
            if (nearByUserEntity.getUserId().equals(userId)) {
                nearByUserEntity.setStatus(status);
                break;
            }
        }
    }

    /**
     * 取消指定id的notification
     * @param context context
     * @param notifyId 通知id，无法解析时为-1
     */
    public static void cancelNotification(Context context, String notifyId)
    {
        // A null or non-numeric notifyId makes Integer.valueOf throw; that is swallowed, and
        // cancel is still called with -1.
        int id = -1;
        try {
            id = Integer.valueOf(notifyId);
        } catch (Exception e) {
        }
        NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.cancel(id);
    }

    /** Sets a card's back picture (its content_mimetype 13 row) to the given image file. */
    public static void updateCardInfo(Context context, long cardId, String backImage) {
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        ContentValues values = new ContentValues();
        values.put("content_mimetype", 13);
        values.put("data1", backImage);
        // Update is tried first, and a row is inserted only when no content_mimetype 13 row was
        // changed, so repeat calls replace the existing row instead of adding more.
        if (context.getContentResolver().update(uri, values, "content_mimetype=13", null) <= 0) {
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * 中断交换的后续流程，删除系统消息和存储的临时文件
     * @param context context
     * @param userId userId
     * @param vcfId 备用的临时文件目录名
     */
    public static void cancelCardExchange(Context context, String userId, String vcfId)
    {
        // The user id is passed as a selection argument, and only message rows with type '5' whose
        // data3 equals it are deleted, before the temp files are removed.
        context.getContentResolver().delete(MessageContract.CONTENT_URI, "type='5' AND data3=?", new String[] { userId });
        CardExchangeUtil.deleteCardTempFiles(userId, vcfId);
        Util.d("CardExchangeUtil","cancelCardExchange OK! userId:"+userId);
    }

    /**
     * Maps server status codes to local ones: 1 to 0, 2 to 1, 4 to 2 and 3 to 3; any other input,
     * such as 0 or 5, gives -1.
     */
    public static int convertExchangeStatus(int status)
    {
        int exchangeStatus = -1;
        if (status == 1) {
            exchangeStatus = 0;
        } else if (status == 2) {
            exchangeStatus = 1;
        }  else if (status == 4) {
            exchangeStatus = 2;
        }  else if (status == 3) {
            exchangeStatus = 3;
        }
        return exchangeStatus;
    }

}
