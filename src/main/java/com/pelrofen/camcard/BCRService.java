/*
 * Runs business-card recognition on a background handler thread. Each start command becomes a
 * message carrying the card id and image path, and the handler either recognizes a front image or
 * stores a back image. Front images go through the native recognizer, then QR decoding of a vCard
 * if recognition fails, and are then trimmed and measured. The recognized fields are written to
 * the cards content provider as one batch of data-row operations. A finished front message
 * schedules a delayed stop, and any new front or back message cancels a pending stop, so the
 * service lives while work keeps arriving.
 */
package com.pelrofen.camcard;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.RecognizeResultUploader;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import app.card.render.CardRenderer;
import app.template.Template;
import log.Log2;
import log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Started-only service. All recognition and provider writes happen on the handler thread created
 * in onCreate, so onStartCommand only queues messages and returns.
 */
public class BCRService extends Service {
    /**
     * Set true in onCreate and false in onDestroy; it is static, so other code can read it without
     * a reference to the instance.
     */
    public static boolean running;
    /**
     * Looper of the background thread. It is quit by onDestroy, by the kill extra and by message
     * 12, and queued messages are no longer handled after that.
     */
    private volatile Looper looper;
    private volatile MessageHandler handler;
    /**
     * Templates for rendering vCards read from QR codes, loaded on the first QR save and reused
     * for later saves in the same service instance.
     */
    private List<Template> cardTemplates;
    Logger logger = Log2.getLogger("BCRService");
    /**
     * Set only by the kill extra and never reset within this instance; once true, the handler
     * ignores messages 11 and 13.
     */
    private volatile boolean stopped = false;
    /**
     * Read once in onCreate from default shared preferences and passed to Util.needConvertName
     * when building names, so a changed setting applies only after the service is created again.
     */
    boolean turnChineseToKorean = false;

    /**
     * Starts the background HandlerThread and binds the handler to its looper; the thread must be
     * started before getLooper, which waits until the looper exists.
     */
    @Override
    public void onCreate() {
        logger.debug("onCreate");
        HandlerThread thread = new HandlerThread("BCRService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new MessageHandler(looper);
        running = true;
        SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this);
        turnChineseToKorean =
            sharedPreferences.getBoolean("setting_turn_chinese_to_korean", false);
    }

    /**
     * Marks the service as not running and quits the background looper, which discards messages
     * still queued there.
     */
    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        running = false;
        looper.quit();
    }
    
    /**
     * Turns each start intent into one handler message: what is 13 for a back image and 11
     * otherwise, arg1 is the start id and obj is the intent's extras bundle. A kill intent instead
     * sets stopped, quits the looper and stops the service without queuing anything. A null intent
     * throws NullPointerException, which is caught and stops the service; every path returns
     * START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand startId=" + startId);
        try {
            if (intent.getBooleanExtra("BCRService.killService", false)) {
                stopped = true;
                logger.debug("kill service");
                looper.quit();
                stopSelf();
                return START_STICKY;
            }
            boolean isBackImage = intent.getBooleanExtra("BCRService.is_back_image", false);
            Message msg = handler.obtainMessage();
            if (isBackImage)
                msg.what = 13;
            else
                msg.what = 11;
            msg.arg1 = startId;
            // The handler reads the card id, file name and save-to-system flag from this bundle; a
            // null bundle leaves id at -1 and path null there.
            msg.obj = intent.getExtras();
            handler.sendMessage(msg);

        } catch (NullPointerException e) {
            e.printStackTrace();
            stopSelf();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Marks a card whose image could not be recognized. It sets recognize_state to 2 on the card
     * row, rewrites the card's content_mimetype 12 data row with orig in data2 and trim in data1,
     * and flags the card for sync. Callers pass null for orig when only the input path is known,
     * as when the image check fails.
     */
    private void saveUnrecognizedCard(long id, String orig, String trim) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("recognize_state", 2);
        Uri entityUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
        getContentResolver().update(entityUri, values, null, null);
        values.clear();
        values.put("contact_id", id);
        values.put("content_mimetype", 12);
        values.put("data2", orig);
        values.put("data1", trim);
        values.put("data3", "true");
        // The numeric id is concatenated into the selection, so only this card's content_mimetype
        // 12 row matches.
        final String selection = "contact_id = " + id + " AND " + "content_mimetype" + " = " + 12;
        getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                values,
                selection,
                null);
        ProviderSyncHelper.updateSyncState(getBaseContext(), id, 1, true);
    }

    /**
     * Writes a recognition result for card id and returns sort keys for the card row, or null.
     * With a QR vCard it saves the contact and a rendered template image, then returns null.
     * Otherwise it turns result items into one batch of provider operations and returns four
     * strings: [0] a pinyin sort name, [1] part 0 of the first address group that has one, [2]
     * pinyin of name[1] and [3] pinyin of name[2]. It also returns null when the result has no
     * items.
     */
    private String[] saveRecognizeResult(long id, VCardEntry vCard, int[] size_bound, int[] imgOriSize, String front,
            BCREngine.ResultCard result) {
        logger.debug("savetodb id: " + id + "[local] time: " + System.currentTimeMillis());
        // a VCard read from a QR code is saved directly and rendered with a template
        if (vCard != null) {
            logger.debug("BCRService", "saveVCardToDB id=" + id + " entry.getCloudState()=" + vCard.getCardState()
                    + " entry.getCloudState()=" + vCard.getCloudState(), null);

            ContactSyncUtil.saveContact(vCard, id, getContentResolver(), getApplicationContext());
            logger.debug("saveVCardTemplateImage");
            // Loaded at most once per service instance; if reading card.zip fails, the cache
            // becomes an empty list and loading is not tried again.
            if (cardTemplates == null) {
                try {
                    CardRenderer.loadTemplates(null, getAssets().open("card.zip"));
                    cardTemplates = CardRenderer.getTemplates();
                } catch (IOException e) {
                    e.printStackTrace();
                    cardTemplates = new ArrayList<Template>();
                }
            }
            // Only the first template is used, and its id is stored in the mimetype 14 row below,
            // so both refer to the same list entry.
            Bitmap bitmap = CardRenderer.renderTemplate(vCard, cardTemplates.get(0));
            String thumb = null, trimed = null;
            // Reuses the paths of an existing content_mimetype 12 row, so the rendered image
            // replaces the earlier files; exist then chooses between update and insert below.
            Cursor c = getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), new String[] { "data5", "data1" }, "content_mimetype = 12", null, null);
            boolean exist = false;
            if (c != null) {
                if (c.moveToFirst()) {
                    exist = true;
                    thumb = c.getString(0);
                    trimed = c.getString(1);
                }
                c.close();
            }
            // Default paths come from the card id; for example id 42 gives thumbDir + "42.jpg" and
            // cardImageDir + "42.jpg".
            if (thumb == null)
                thumb = new StringBuilder().append(PathConstants.thumbDir).append(id).append(".jpg").toString();
            if (trimed == null)
                trimed = new StringBuilder().append(PathConstants.cardImageDir).append(id).append(".jpg").toString();
            // The full rendering and its thumbnail are saved before both bitmaps are recycled;
            // neither may be used after recycle.
            Util.saveBitmap(trimed, bitmap);
            Bitmap thumbBitmap = Util.createThumbnail(BCRService.this, bitmap);
            Util.saveBitmap(thumb, thumbBitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (thumbBitmap != null) {
                thumbBitmap.recycle();
            }

            ContentValues newValues = new ContentValues();
            newValues.put("contact_id", id);
            newValues.put("content_mimetype", 12);
            // data2 is cleared because a rendered QR card has no original photo; data3 "true"
            // matches the value written for photographed cards.
            newValues.put("data2", (String) null);
            newValues.put("data3", "true");
            newValues.put("data1", trimed);
            newValues.put("data5", thumb);
            if (exist) {
                final String selection = "contact_id = " + id + " AND " + "content_mimetype" + " = " + 12;
                getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                        newValues,
                        selection,
                        null);
            } else
                getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, newValues);

            logger.debug("saveVCardTemplateImage trimed=" + trimed + " thumb=" + thumb + " hasFrontImage=" + exist);
            newValues.clear();
            // A separate content_mimetype 14 row records the id of the template that produced the
            // image, inserted through the per-person URI.
            newValues.put("content_mimetype", 14);
            newValues.put("data1", cardTemplates.get(0).getId());
            getContentResolver().insert(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id),
                    newValues);

        } else {
            boolean hasBounds;
            int[] boundPositionSrc;
            int[] boundPositionDest;
            // Mapping item positions needs the detected outline, the original size and the trimmed
            // file; if any of them is missing, no item gets a data10 position.
            if (size_bound != null && imgOriSize != null && front != null) {
                int orientation = (360 - result.getRotation()) % 360;
                boundPositionSrc = Util.normalizeBounds(size_bound);
                int[] newtrim = Util.getImageSize(front);
                // The destination is the whole trimmed image as four corners clockwise from
                // top-left; for example an 800x500 trimmed file gives {0,0,800,0,800,500,0,500}.
                boundPositionDest = new int[] { 0, 0, newtrim[0], 0, newtrim[0], newtrim[1], 0, newtrim[1] };
                hasBounds = true;
            } else {
                boundPositionSrc = null;
                boundPositionDest = null;
                hasBounds = false;
            }

            // The optional delete and all inserts are collected here and applied in one applyBatch
            // call at the end, in list order.
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

            // The delete is added first, so the inserts that follow in the same batch are not
            // removed by it.
            if (id > 0) {
                // keep the card images, replace all other data rows
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                StringBuilder whereBuilder = new StringBuilder().append("contact_id=").append(id)
                        .append(" AND ").append("content_mimetype");
                whereBuilder.append(" NOT IN(").append(12).append(",").append(23);
                builder.withSelection(whereBuilder.append(")").toString(), null);
                operationList.add(builder.build());
            }
            // namenick is the return value. address holds three groups of three parts, indexed
            // group*3 + part, and address_position holds the matching position strings. name holds
            // the parts from item types 0, 1 and 2.
            String[] namenick = new String[4];
            String[] address = new String[9];
            String[] name = new String[3];
            String[] address_position = new String[9];
            final BCREngine.ResultItem[] infoItems = result.getItems();
            if (infoItems != null) {
                // strostext becomes the display text of the name row: it starts as the first
                // content of types 3 to 7 and is later replaced by a preferred or full name when
                // one exists.
                String strostext = null;
                String preferredName = null;
                String namePosition = null;
                for (BCREngine.ResultItem infoItem : infoItems) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                    builder.withValue("contact_id", id);
                    final String content = infoItem.getContent();
                    int[] position = infoItem.getBounds();
                    int TypeID = infoItem.getType();
                    String strposition = null;
                    // Positions are computed for every item type except 1 and 2, so namePosition
                    // can only come from a type 0 item; only the first four mapped values are
                    // kept, comma-separated.
                    if (hasBounds && TypeID != 1 && TypeID != 2 && position != null) {
                        int[] dstPosition = Util.mapBounds(position, boundPositionSrc, boundPositionDest);
                        if (dstPosition != null) {
                            strposition = dstPosition[0] + "," + dstPosition[1] + "," + dstPosition[2] + "," + dstPosition[3];
                        }
                    }

                    // Single-field types fill the builder and break, so the builder is added after
                    // the switch. Address parts (9, 10, 16) and whole addresses (11, 12) use
                    // continue, so they add no builder here.
                    switch (infoItem.getType()) {
                    case 0:
                        name[0] = content;
                        if (namePosition == null && strposition != null)
                            namePosition = strposition;
                        break;
                    case 1:
                        name[1] = content;
                        if (namePosition == null && strposition != null)
                            namePosition = strposition;
                        break;
                    case 2:
                        name[2] = content;
                        if (namePosition == null && strposition != null)
                            namePosition = strposition;
                        break;
                    // Types 3 to 6 all become content_mimetype 2 rows and differ only in data2 (3,
                    // 1, 4 and 2).
                    case 3:
                        builder.withValue("content_mimetype", 2);
                        builder.withValue("data2", 3);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        if (strostext == null)
                            strostext = content;
                        break;
                    case 4:
                        builder.withValue("content_mimetype", 2);
                        builder.withValue("data2", 1);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        if (strostext == null)
                            strostext = content;
                        break;
                    case 5:
                        builder.withValue("content_mimetype", 2);
                        builder.withValue("data2", 4);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        if (strostext == null)
                            strostext = content;
                        break;
                    case 6:
                        builder.withValue("content_mimetype", 2);
                        builder.withValue("data2", 2);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        if (strostext == null)
                            strostext = content;
                        break;
                    case 7:
                        builder.withValue("content_mimetype", 5);
                        builder.withValue("data2", 2);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        if (strostext == null)
                            strostext = content;
                        break;
                    case 8:
                        builder.withValue("content_mimetype", 7);
                        builder.withValue("data2", 5);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        break;
                    case 9:
                        // Three successive items of this type fill part 2 of groups 0, 1 and 2,
                        // and a fourth or later item overwrites address[8]. Types 10 (part 0) and
                        // 16 (part 1) follow the same pattern.
                        if (address[2] == null) {
                            address[2] = content;
                            address_position[2] = strposition;
                        } else if (address[5] == null) {
                            address[5] = content;
                            address_position[5] = strposition;
                        } else {
                            address[8] = content;
                            address_position[8] = strposition;
                        }
                        continue;
                    case 10:
                        if (address[0] == null) {
                            address[0] = content;
                            address_position[0] = strposition;
                        } else if (address[3] == null) {
                            address[3] = content;
                            address_position[3] = strposition;
                        } else {
                            address[6] = content;
                            address_position[6] = strposition;
                        }
                        continue;
                    // The postcode comes from the nested postCodeItem when the item is an
                    // AddressItem. The position takes the first four of eight values, with -1
                    // marking the missing postcode box.
                    case 11: {
                        String postcode = null;
                        if (infoItem instanceof BCREngine.AddressItem) {
                            BCREngine.ResultItem postcodeItem = ((BCREngine.AddressItem) infoItem).postCodeItem;
                            if (postcodeItem != null) {
                                postcode = postcodeItem.getContent();
                            }
                        }
                        String position_addr = null;
                        if (strposition != null) {
                            position_addr = strposition + "," + "-1,-1,-1,-1";
                        }
                        addAddressOperation(content, postcode, operationList, id, position_addr);
                        continue;
                    }
                    // A standalone postcode becomes its own address row with no street text, and
                    // its position takes the last four of eight values.
                    case 12: {
                        String position_addr = null;
                        if (strposition != null) {
                            position_addr = "-1,-1,-1,-1," + strposition;
                        }
                        addAddressOperation(null, content, operationList, id, position_addr);
                        continue;
                    }
                    // data1 holds only the account part returned by Util.extractAccount; a type of
                    // 0 also gets the custom label in data3.
                    case 14:
                        builder.withValue("content_mimetype", 6);
                        int imType = Util.getImType(content);
                        builder.withValue("data2", imType);
                        // unknown IM type gets a custom protocol label
                        if (imType == 0) {
                            builder.withValue("data3",
                                    "IM");
                        }
                        builder.withValue("data1", Util.extractAccount(content));
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        break;
                    case 15:
                        builder.withValue("content_mimetype", 10);
                        builder.withValue("data2", Util.getSnsType(content));
                        builder.withValue("data1", Util.extractAccount(content));
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        break;
                    case 16:
                        if (address[1] == null) {
                            address[1] = content;
                            address_position[1] = strposition;
                        } else if (address[4] == null) {
                            address[4] = content;
                            address_position[4] = strposition;
                        } else {
                            address[7] = content;
                            address_position[7] = strposition;
                        }
                        continue;
                    // Each type 17 item overwrites preferredName, so the last one wins; a
                    // non-empty full name still outranks it later.
                    case 17:
                        builder.withValue("content_mimetype", 9);
                        builder.withValue("data1", content);
                        if (strposition != null)
                            builder.withValue("data10", strposition);
                        preferredName = content;
                        break;
                    default:
                        break;
                    }
                    operationList.add(builder.build());
                }

                // Without a type 1 item, the type 0 content stands in, so name[1] is null only
                // when both are absent.
                if (name[1] == null)
                    name[1] = name[0];

                // With conversion on: if name[1] and name[2] are both set, both are replaced only
                // when each conversion changes its text. If only name[1] is set, it is replaced
                // unconditionally. If name[1] is null, name[2] is converted.
                if (Util.needConvertName(turnChineseToKorean)) {
                    String alphabetName = null;
                    if (name[1] != null) {
                        alphabetName = Util.convertName(name[1]);
                        if (name[2] != null) {
                            if (!name[1].equals(alphabetName)) {
                                String altPhoneticName = Util.convertName(name[2]);
                                if (!name[2].equals(altPhoneticName)) {
                                    name[1] = alphabetName;
                                    name[2] = altPhoneticName;

                                }
                            }
                        } else {
                            name[1] = alphabetName;

                        }
                    }
                    else {
                        alphabetName = Util.convertName(name[2]);
                        name[2] = alphabetName;
                    }

                }

                // The name row is always inserted, even when every name part is null, and carries
                // the display text in data1 and namePosition in data10.
                ContentProviderOperation.Builder builder;
                builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                builder.withValue("contact_id", id);
                builder.withValue("content_mimetype", 1);
                builder.withValue("data3", name[2]);
                builder.withValue("data2", name[1]);
                String firstName = Util.getPinyin(name[2], true);
                String lastName = Util.getPinyin(name[1], false);
                String simple_name;
                // Pinyin order depends on script. For example, if name[1] is "A" and name[2] is
                // "B" and both are CJK, the result is pinyin(A)+pinyin(B); otherwise it is
                // pinyin(B)+pinyin(A). Empty parts add nothing.
                if (Util.isCjk(name[2]) && Util.isCjk(name[1])) {
                    simple_name = (TextUtils.isEmpty(lastName) ? "" : lastName)
                            + (TextUtils.isEmpty(firstName) ? "" : firstName);
                } else {
                    simple_name = (TextUtils.isEmpty(firstName) ? "" : firstName)
                            + (TextUtils.isEmpty(lastName) ? "" : lastName);
                }
                builder.withValue("data8", firstName);
                builder.withValue("data7", lastName);
                if (namePosition != null)
                    builder.withValue("data10", namePosition);
                String fullName = Util.buildDisplayName(null, name[1], null, name[2], null);

                // Display text priority is the full name, then the last type 17 content, then the
                // first content of types 3 to 7; if none exists, data1 stays null.
                if (!TextUtils.isEmpty(fullName))
                    preferredName = fullName;
                if (!TextUtils.isEmpty(preferredName))
                    strostext = preferredName;
                builder.withValue("data1", strostext);
                operationList.add(builder.build());

                // Falls back to pinyin of the display text, which may itself be null.
                if (!TextUtils.isEmpty(simple_name)) {
                    namenick[0] = simple_name;
                } else {
                    namenick[0] = Util.getPinyin(strostext, false);
                }
                namenick[2] = lastName;
                namenick[3] = firstName;
                // Each of the three address groups with at least one part becomes one
                // content_mimetype 4 row: part 0 in data6, part 1 in data5, part 2 in data4, and a
                // normalized part 0 in data7.
                for (int i = 0; i < 3; i++) {
                    String pos = null;
                    ContentProviderOperation.Builder address_builder;
                    if ((address[i * 3] != null || address[i * 3 + 1] != null || address[i * 3 + 2] != null)) {
                        address_builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        address_builder.withValue("contact_id", id);
                        address_builder.withValue("content_mimetype", 4);
                        address_builder.withValue("data2", 1);
                        address_builder.withValue("data6", address[i * 3]);
                        address_builder.withValue("data5", address[i * 3 + 1]);
                        address_builder.withValue("data4", address[i * 3 + 2]);
                        address_builder.withValue("data7", Util.normalizeName(address[i * 3]));
                        // The first group with a non-empty part 0 is marked primary and supplies
                        // namenick[1]; later groups are not marked.
                        if (namenick[1] == null && !TextUtils.isEmpty(address[i * 3])) {
                            namenick[1] = address[i * 3];
                            address_builder.withValue("is_primary", true);
                        }

                        // data1 joins the non-null parts in order, each followed by a space; for
                        // example parts "X", null, "Z" give "X Z ".
                        StringBuilder strbAddress = new StringBuilder();
                        for (int k = 0; k < 3; k++) {
                            if (address[k + i * 3] != null) {
                                strbAddress.append(address[k + i * 3] + " ");
                            }
                        }
                        address_builder.withValue("data1", strbAddress.toString());
                        // If any part has a position, missing ones are filled with "-1,-1,-1,-1",
                        // so data10 always holds twelve comma-separated values in part order.
                        if (address_position[i * 3] != null || address_position[i * 3 + 1] != null || address_position[i * 3 + 2] != null) {
                            address_position[i * 3] = address_position[i * 3] == null ? "-1,-1,-1,-1" : address_position[i * 3];
                            address_position[i * 3 + 1] = address_position[i * 3 + 1] == null ? "-1,-1,-1,-1" : address_position[i * 3 + 1];
                            address_position[i * 3 + 2] = address_position[i * 3 + 2] == null ? "-1,-1,-1,-1" : address_position[i * 3 + 2];
                            pos = address_position[i * 3] + "," + address_position[i * 3 + 1] + "," + address_position[i * 3 + 2];
                            address_builder.withValue("data10", pos);
                        }
                        operationList.add(address_builder.build());
                    }
                }
                // Batch failures are only logged; namenick is still returned, and the caller goes
                // on to update the card row.
                try {
                    getContentResolver().applyBatch(ProviderSyncHelper.authority, operationList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                return namenick;
            }
            logger.error("savePatchModeRecognizeResullt items == null");
        }
        return null;
    }

    /**
     * Runs on the background looper, so messages are handled one at a time in arrival order: 11
     * recognizes a front image, 13 stores a back image and 12 stops the service.
     */
    private final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Defaults apply when the message has no bundle: id -1 and path null send case 11 to
            // its skipped-file branch and make case 13 do nothing.
            long id = -1;
            String path = null;
            boolean saveToSystem = true;
            Bundle bundle = (Bundle) msg.obj;
            if (bundle != null) {
                id = bundle.getLong("BCRService.cardId", -1);
                path = bundle.getString("BCRService.fileName");
                saveToSystem = bundle.getBoolean("BCRService.SAVE_TO_SYSTEM", true);
                logger.debug(new StringBuilder("handleMessage id=").append(id)
                        .append(" isTrim=").append(true)
                        .append(" fileName=").append(path)
                        .append(" msg.what ").append(msg.what)
                        .toString());
            }
            switch (msg.what) {
            case 11:
                logger.debug("isStop=" + stopped);
                if (stopped == false) {
                    // Removing a pending 12 keeps the service alive while this card is processed;
                    // a new 12 is scheduled 30 seconds after this message finishes.
                    handler.removeMessages(12);
                    try {
                        if (id != -1 && path != null && new File(path).exists()) {
                        	// A rejected image is marked unrecognized with the input path, and the
                        	// delayed stop is scheduled before the return, which skips the
                        	// scheduling at the end of this case.
                        	if (!ColorResolver.checkImageFile(path)) {
                        		saveUnrecognizedCard(id, null, path);
                        		handler.sendEmptyMessageDelayed(12, 30000);
                        		return;
                        	}
                            long tBegin = System.currentTimeMillis();
                            SharedPreferences sharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // The card id is stored only while the native recognizer runs and is
                            // removed right after, so a value left in preferences means that call
                            // did not return; commit writes it before the call starts.
                            sharedPreferences.edit().putLong("bcrservice_recognize_card", id).commit();
                            BCREngine.ResultCard result = BCREngine.RecognizeCardFile(path, 2);
                            sharedPreferences.edit().remove("bcrservice_recognize_card").commit();
                            Util.d("BCRService", "recognize result " + result.getResultCode());
                            Util.d("BCRService", "for bcr test,pick image batch,recognize card , " + "time=" + (System.currentTimeMillis() - tBegin) + "ms");
                            VCardEntry vCard = null;
                            boolean bQR = false;
                            int recognizeState = 1;
                            // A negative result code means recognition failed, and the image is
                            // then tried as a QR code. State returns to 1 only for a string
                            // starting with "VCARD:BEGIN" whose parse yields at least one entry,
                            // and the first entry is used.
                            if (result.getResultCode() < 0) {
                                recognizeState = -1;
                                String strQR = QREngine.decodeFile(path);
                                if (strQR != null && strQR.startsWith("VCARD:BEGIN")) {
                                    ArrayList<VCardEntry> result_array = VCard.parse(strQR);
                                    if (result_array != null) {
                                        if (result_array.size() > 0) {
                                            vCard = result_array.get(0);
                                            bQR = true;
                                            recognizeState = 1;
                                        }
                                    }
                                }
                            }
                            // Runs only while first_save_contact is unset. It sets that flag, and
                            // also first_save_contact_show when no user is logged in.
                            if (!sharedPreferences.getBoolean("first_save_contact", false)) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putBoolean("first_save_contact", true);
                                if (Util.isNotLoggedIn(getApplicationContext())) {
                                    edit.putBoolean("first_save_contact_show", true);
                                }
                                edit.commit();
                            }

                            // getSize original image and handle card image
                            int[] imgOriSize = Util.getImageSize(path);
                            String front = null, orig = null;
                            int[] size_bound = null;
                            // Photographed cards get an original copy, a trimmed front and stored
                            // image info; QR cards are only processed in place at path.
                            if (!bQR) {
                                int rotation;
                                // The recognizer's rotation is used only on success. The image is
                                // loaded rotated by its complement: for example rotation 90 loads
                                // at 270, and 0 stays 0. size_str starts as the rotated width and
                                // height.
                                if (recognizeState == 1) {
                                    rotation = result.getRotation();
                                } else {
                                    rotation = 0;
                                }
                                // size_str collects "width,height" of the rotated image, then the trimmed size and corner points
                                String size_str = null;
                                Bitmap tmp = Util.loadRotatedBitmap(path, rotation != 0 ? 360 - rotation : rotation);
                                if (tmp != null) {
                                    int w = tmp.getWidth();
                                    int h = tmp.getHeight();
                                    size_str = w + "," + h;
                                    tmp.recycle();
                                }
                                int[] tmpSize = Util.getImageSize(path);
                                // Scale is the longer side of tmpSize divided by the longer side
                                // of imgOriSize, capped at 1; for example 1024 over 2048 gives
                                // 0.5, and 3000 over 2000 gives 1.
                                float scale = 1;
                                if (tmpSize != null) {
                                    scale = (float) Math.max(tmpSize[0], tmpSize[1]) / Math.max(imgOriSize[0], imgOriSize[1]);
                                }
                                if (scale > 1f) {
                                    scale = 1f;
                                }
                                String accountId = ((BcrApplication) BCRService.this.getApplication()).getCurrentAccount().getUid();
                                String orig_dir = PathConstants.ORIGINAL_IMAGE_DIR;
                                File dir = new File(orig_dir);
                                // A new directory gets a .nomedia file, so the Android media
                                // scanner skips the stored originals; mkdir creates only the last
                                // path element.
                                if (!dir.exists()) {
                                    dir.mkdir();
                                    File noMedia = new File(dir, ".nomedia");
                                    if (!noMedia.exists()) {
                                        try {
                                            noMedia.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // One generated name is shared by the original in orig_dir and the
                                // trimmed image in cardImageDir, and it is the name registered for
                                // image sync below.
                                String name = Util.createImageName(path, null, orig_dir);
                                Util.d("BCRService", "ddebug image front name " + name);
                                orig = orig_dir + name;
                                front = PathConstants.cardImageDir + name;
                                // Trimming runs only after a successful recognition, because
                                // processCardImage reads the rotation from result. It rewrites the
                                // image at front and returns the corner values in bounds[0] and
                                // the destination position in bounds[1].
                                if (recognizeState == 1) {
                                    int[][] bounds = BCRService.processCardImage(front, scale, imgOriSize,
                                            result, false);
                                    int[] boundPositionSrc = bounds == null ? null : bounds[0];
                                    size_bound = bounds == null ? null : bounds[1];
                                    int[] newTrimSize = Util.getImageSize(front);
                                    if (newTrimSize != null) {
                                        if (size_str != null)
                                            size_str += "," + newTrimSize[0] + "," + newTrimSize[1];
                                    }
                                    // size_str gains the trimmed width and height and then all
                                    // eight corner values, twelve numbers in all. It is appended
                                    // to the original only when every piece exists.
                                    if (boundPositionSrc != null && boundPositionSrc.length > 7 && size_str != null) {
                                        for (int l = 0; l < 8; l++)
                                            size_str += "," + boundPositionSrc[l];
                                        boolean successFlag = Util.appendImageInfo(orig, size_str);
                                        logger.debug("append size_bound: " + successFlag);
                                    }
                                    logger.debug("size_bound: " + size_str);
                                }
                                // Registers the generated image name for image sync under the uid
                                // of the application's current account.
                                ContactSyncUtil.ImageSync is = new ContactSyncUtil.ImageSync(getApplicationContext());
                                is.addFileByName(accountId, name);
                            } else {
                                // QR cards keep the input path, which is processed in place with
                                // rotation 0.
                                Util.processImage(path, 0, path, false);
                            }

                            // insert or update record
                            if (recognizeState == 1) {
                                getApplicationContext();
                                ColorResolver.reportKeyData(5267);
                                String[] namenick = saveRecognizeResult(id, vCard, size_bound, imgOriSize, front, result);
                                ContentValues values = new ContentValues();
                                // The sort keys come from namenick; [2] and [3] joined in both
                                // orders give the two name-order sort columns. When namenick is
                                // null, the update runs with empty values.
                                if (namenick != null) {
                                    values.put("sort_name_pinyin", namenick[0]);
                                    values.put("sort_comapny_pinyin", Util.toSortKey(Util.normalizeName(namenick[1])));
                                    values.put("sort_given_name_pinyin", namenick[2] + namenick[3]);
                                    values.put("sort_family_name_pinyin", namenick[3] + namenick[2]);
                                }
                                Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
                                int update = getContentResolver().update(uri, values, null, null);
                                logger.debug(uri + " \t" + update + " isQR=" + bQR);
                                if (!bQR) {
                                    values.clear();
                                    values.put("contact_id", id);
                                    values.put("content_mimetype", 12);
                                    values.put("data2", orig);
                                    values.put("data3", "true");
                                    values.put("data1", front);
                                    // The front is decoded at a quarter of its width and height
                                    // for the thumbnail. data5 is set only if saving the thumbnail
                                    // at quality 70 succeeds, so a failed save leaves the row's
                                    // previous data5 unchanged.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap bitmap = Util.decodeFile(front, options);
                                    if (bitmap != null) {
                                        Bitmap thumbBitmap = Util.createThumbnail(BCRService.this, bitmap);
                                        bitmap.recycle();
                                        if (thumbBitmap != null) {
                                            String thumb = PathConstants.thumbDir + Util.getFileName(front);
                                            if (Util.saveBitmap(thumb, thumbBitmap, 70)) {
                                                values.put("data5", thumb);
                                            }
                                            thumbBitmap.recycle();
                                        }
                                    }
                                    getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                            values,
                                            "contact_id = " + id + " AND content_mimetype = 12",
                                            null);
                                }
                                values.clear();
                                // Search text is built from the provider after the data rows for
                                // this card are written.
                                values.put("search", ContactSyncUtil.buildSearchText(getContentResolver(), id, -1L));
                                values.put("last_modified_time", System.currentTimeMillis());
                                values.put("recognize_state", 4);
                                getContentResolver().update(uri, values, null, null);
                                ProviderSyncHelper.updateSyncState(getBaseContext(), id, 1, true);
                                // The newly-increased counter goes up for every successful
                                // recognition; the uploads happen only when the card already has a
                                // sync id.
                                String syncId = CloudUtil.getSyncCid(getApplicationContext(), id);
                                sharedPreferences.edit()
                                        .putInt("key_newly_increased_cards",
                                                sharedPreferences.getInt("key_newly_increased_cards", 0) + 1)
                                        .commit();
                                Util.info("BCRService", "syncId==" + syncId);
                                if (!TextUtils.isEmpty(syncId)) {
                                    RecognizeResultUploader.upload(getApplicationContext(), result, syncId, id, true,
                                            saveToSystem);
                                    UploadInfoUtil.uploadCardInfo(getApplicationContext(), id);
                                }
                            } else {
                                // Failure path: the card is recorded as unrecognized with the
                                // original and trimmed paths, and with a sync id the upload is
                                // sent with a null result.
                                getApplicationContext();
                                ColorResolver.reportKeyData(5268);
                                logger.error("recognizeCard failed");
                                saveUnrecognizedCard(id, orig, front);
                                String syncId = CloudUtil.getSyncCid(getApplicationContext(), id);
                                if (!TextUtils.isEmpty(syncId)) {
                                    RecognizeResultUploader.upload(getApplicationContext(), null, syncId, id, true,
                                            saveToSystem);
                                }
                            }
                            // Sync is requested after either outcome, and also in the skipped-file
                            // branch below.
                            ProviderSyncHelper.requestAutoSync(getApplicationContext());
                        } else {
                            saveUnrecognizedCard(id, null, path);
                            ProviderSyncHelper.requestAutoSync(getApplicationContext());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(12, 30000);
                }
                break;

            // Scheduled 30 seconds after each front card. Quitting the looper drops any messages
            // still queued, and then the service stops itself.
            case 12:
                looper.quit();
                stopSelf();

                break;
            // Back image: build the original and trimmed names, trim without recognition data,
            // append size info to the original, register the file for sync and insert a
            // content_mimetype 13 row with both paths; the card's sync state is set with value 3.
            case 13:
                Util.d("BCRService", "ddebug image MSG_SAVE_BACK_IMAGE ");
                if (stopped == false) {
                    handler.removeMessages(12);
                    try {
                        Util.d("BCRService", "ddebug image isStop == false cardId " + id + " filePath " + path);
                        if (id != -1 && path != null && new File(path).exists()) {
                        	// A rejected back image returns without scheduling message 12.
                        	if (!ColorResolver.checkImageFile(path)) {
                        		return;
                        	}
                            Util.d("BCRService", "ddebug image after return ");
                            int[] imgOriSize = Util.getImageSize(path);
                            String orig_dir = PathConstants.ORIGINAL_IMAGE_DIR;
                            String name = Util.createImageName(path, null, orig_dir);
                            Util.d("BCRService", "ddebug image back name " + name);
                            String orig = orig_dir + name;
                            String front = PathConstants.cardImageDir + name;
                            Util.d("BCRService", "ddebug image after 1 filePath" + path);
                            String size_str = null;
                            // processImage on front returns a bitmap whose width and height start
                            // size_str; the bitmap is recycled right after measuring.
                            Bitmap tmp = Util.processImage(front, 0, front, true);
                            if (tmp != null) {
                                int w = tmp.getWidth();
                                int h = tmp.getHeight();
                                size_str = w + "," + h;
                                tmp.recycle();
                            }
                            int[] tmpSize = Util.getImageSize(front);
                            Util.d("BCRService", "ddebug image after 1.2 tmp " + tmpSize[0] + " tmp1 " + tmpSize[1] + " ori0 " + imgOriSize[0] + " ori1 " + imgOriSize[1]);
                            // The same capped ratio as for fronts, but measured on the processed
                            // front against the input file.
                            float real_scale = (float) Math.max(tmpSize[0], tmpSize[1]) / Math.max(imgOriSize[1], imgOriSize[0]);
                            if (real_scale > 1f) {
                                real_scale = 1f;
                            }
                            Util.d("BCRService", "ddebug image after 1.5 scale_1024 " + real_scale);
                            Util.processImage(orig, 0, orig, false);
                            // With isBack true, no recognition result is needed; bounds[0]
                            // supplies the corner values used in the size string.
                            int[][] bounds = processCardImage(front, real_scale, imgOriSize, null, true);
                            int[] pos = bounds == null ? null : bounds[0];
                            int[] newtrim = Util.getImageSize(front);
                            if (newtrim != null) {
                                if (size_str != null)
                                    size_str += "," + newtrim[0] + "," + newtrim[1];
                            }
                            if (pos != null && pos.length > 7 && size_str != null) {
                                for (int l = 0; l < 8; l++)
                                    size_str += "," + pos[l];
                                Util.d("BCRService", "ddebug back image 11append position " + Util.appendImageInfo(orig, size_str));
                            }
                            Util.d("BCRService", "ddebug image after 2 " + front + " ori " + orig);

                            String accountId = ((BcrApplication) BCRService.this.getApplication()).getCurrentAccount().getUid();
                            ContactSyncUtil.ImageSync is = new ContactSyncUtil.ImageSync(getApplicationContext());
                            is.addFileByName(accountId, name);

                            android.content.ContentValues values = new android.content.ContentValues();
                            values.put("contact_id", id);
                            values.put("content_mimetype", 13);
                            values.put("data2", orig);
                            values.put("data1", front);
                            getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
                            ProviderSyncHelper.updateSyncState(getBaseContext(), id, 3, true);
                            ProviderSyncHelper.requestAutoSync(getApplicationContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Queues one content_mimetype 3 insert built from a structured address string; it takes effect
     * only with the caller's batch. ParseAddress parts at indices 4, 2, 1 and 0 go to data4,
     * data6, data7 and data9, and index 3 supplies the postcode when none was given. data1 holds
     * the formatted full address and data8 the postcode.
     */
    private void addAddressOperation(String richStruct,
            String postcode,
            ArrayList<ContentProviderOperation> operationList,
            long id,
            String position) {
        ContentProviderOperation.Builder address_builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
        address_builder.withValue("contact_id", id);
        address_builder.withValue("content_mimetype", 3);
        address_builder.withValue("data2", 2);
        String[] address = BCREngine.ParseAddress(richStruct);
        if (address != null) {
            address_builder.withValue("data4", address[4]);
            address_builder.withValue("data6", address[2]);
            address_builder.withValue("data7", address[1]);
            address_builder.withValue("data9", address[0]);
            if (postcode == null) {
                postcode = address[3];
            }
        }
        String totalAddress = com.pelrofen.camcard.Util.formatAddress(null,
                address == null ? null : address[4],
                address == null ? null : address[2],
                address == null ? null : address[1],
                postcode,
                address == null ? null : address[0]);
        address_builder.withValue("data1", totalAddress);
        address_builder.withValue("data8", postcode);
        if (position != null)
            address_builder.withValue("data10", position);
        operationList.add(address_builder.build());
    }

    /**
     * Binding is not supported; callers reach the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Trims and enhances the card photo at filePath in place with the scanner engine. It returns
     * four arrays: corner values, destination position (front only), the new size for bestFrontWH
     * and the single calculateNewSize result. It returns null when decoding fails, when front
     * corner computation yields no values, or when a back image has no detected outline.
     */
    public static int[][] processCardImage(String filePath,
            float scale,
            int[] imgOriSize,
            int[] bestFrontWH,
            BCREngine.ResultCard cardInfo,
            boolean isBack) {
        Logger logger = Log2.getLogger("BCRService");
        // Buffer of 80 ints that detectImageS fills and trimImageS later uses.
        int[] qualityValues = new int[10 * 8];
        int ImageS = ScannerEngine.decodeImageS(filePath);
        // Results from 0 down to -4 count as decode failures; any other value is used as the image
        // handle.
        if (ImageS <= 0 && ImageS >= -4) {
            logger.error("decodeImageS failed:" + ImageS);
            return null;
        }
        int threadId = ScannerEngine.initThreadContext();
        ScannerEngine.setProcessListener(threadId, null);
        int detectCount = ScannerEngine.detectImageS(threadId, ImageS, qualityValues);
        // For fronts the rotation is complemented, for example 90 becomes 270 and 0 stays 0. Backs
        // use 0 and never read cardInfo, so cardInfo may be null only when isBack is true.
        int qr = isBack ? 0 : (360 - cardInfo.getRotation()) % 360;
        int[] destPosition = null;
        if (!isBack) {
            int[][] p = ImageProcessFragment.computeCorners(detectCount, qualityValues, scale, qr, imgOriSize, cardInfo);
            destPosition = p[0];
            qualityValues = p[1];
            if (qualityValues == null) {
                ScannerEngine.releaseImageS(ImageS);
                ScannerEngine.destroyThreadContext(threadId);
                return null;
            }
        } else {
            if (detectCount < 1) {
                ScannerEngine.releaseImageS(ImageS);
                ScannerEngine.destroyThreadContext(threadId);
                return null;
            }
        }

        logger.debug(new StringBuilder("finish detectbound ").append(System.currentTimeMillis()).toString());
        ScannerEngine.trimImageS(threadId, ImageS, qualityValues);
        logger.debug("finish trimimage " + System.currentTimeMillis());

        // imageSize stays {0, 0} and cn762 stays -1 unless bestFrontWH is given.
        int[] imageSize = new int[2];
        int cn762 = -1;
        if (bestFrontWH != null) {
            cn762 = ScannerEngine.calculateNewSize(threadId, bestFrontWH[0], bestFrontWH[1], qualityValues, imageSize);
        }
        ScannerEngine.enhanceImageS(threadId, ImageS, 1);
        // The enhanced result overwrites filePath at quality 80 before the thread context is
        // destroyed.
        ScannerEngine.encodeImageS(ImageS, filePath, 80);
        ScannerEngine.destroyThreadContext(threadId);

        return new int[][] { qualityValues, destPosition, imageSize, { cn762 } };
    }

    /**
     * Overload without a target size, so the returned [2] is {0, 0} and [3] is {-1}.
     */
    public static int[][] processCardImage(String filePath,
            float scale,
            int[] imgOriSize,
            BCREngine.ResultCard cardInfo,
            boolean isBack) {
        return processCardImage(filePath, scale, imgOriSize, null, cardInfo, isBack);
    }
}
