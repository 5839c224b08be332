package com.pelrofen.camcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.entity.SnsContactEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.AccountSelectDialog;
import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import log.Log2;
import log.Logger;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EditContactActivity2 extends ActionBarActivity
        implements AccountSelectDialog.AccountSelectListener, View.OnClickListener, ConnectionListener, BundleListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static Paint highlightPaint;
    private View headerView;
    private String templateId;
    TextView nameText;
    ImageView avatarView;
    Bitmap headBitmap;
    private int[] cropRegion;
    private int[] dstBigCorners;
    String headImg;
    private List<int[]> colorRegions;
    private String orgCardImg;
    private NameEntity accountInfo;

    ViewGroup phoneContainer;
    ViewGroup emailContainer;
    ViewGroup addressContainer;
    ViewGroup orgContainer;
    ViewGroup imContainer;
    ViewGroup websiteContainer;
    ViewGroup snsContainer;
    ViewGroup eventContainer;
    ViewGroup nicknameContainer;
    ViewGroup birthdayContainer;

    Logger logger = Log2.getLogger("EditContactActivity2");
    int editMode = 5;
    List<ContactEntry> contactEntries = new ArrayList<ContactEntry>();
    List<TwCompanyCodeEntity> companyItems = new ArrayList<TwCompanyCodeEntity>();
    private boolean dirty = false;
    private int galleryPosition = 0;
    boolean dirtyFlag = false;

    private String cachedHeadPath = null;

    private String cachedBigHeadPath = null;
    private String cachedThumbPath = null;

    ContactEntry.EntryListener itemChangeListener = new EditContactFocusListener(EditContactActivity2.this);
    ContactEntry.EntrySelectListener itemActionListener = new EditContactLabelListener(EditContactActivity2.this);
    ContactEntry.EntryListener companyListener = new ContactSelectListener(EditContactActivity2.this);

    class EntryHolder {
        public ContactEntry entry;
        public int index = 0;
    }

    /**
     * Returns a copy of originBitmap with every rectangle in colorRegions painted over it using
     * highlightPaint. It returns null when there is no source bitmap, when templateId is set, or
     * when the output bitmap cannot be allocated. colorRegions must not be null, but null elements
     * in it are skipped. highlightPaint must be set before this runs.
     */
    public Bitmap createMaskedBitmap(Bitmap originBitmap, List<int[]> colorRegions, Matrix matrix) {
        if (originBitmap == null || !TextUtils.isEmpty(templateId)) {
            return null;
        }
        Bitmap output;
        try {
            output = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Util.logError("EditContactActivity2", "e=" + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            Util.logError("EditContactActivity2", "e=" + e.getMessage());
            return null;
        }
        if (output == null) {
            return null;
        }
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(originBitmap, 0, 0, null);
        //绘制高亮区域
        Path path = new Path();
        int[] rect;
        for (int i = 0; i < colorRegions.size(); i++) {
            if (colorRegions.get(i) == null) {
                continue;
            }
            rect = colorRegions.get(i);
            if (matrix != null) {
                // The region is stored as {x, y, width, height}. Only the two opposite corners are
                // mapped; the min/max below rebuilds a rectangle with non-negative size even when
                // the matrix flips or rotates. For example, {10,20,30,40} rotated 180 degrees in a
                // 100x100 image maps to corners (90,80) and (60,40), which gives {60,40,30,40}.
                float[] dts = {rect[0], rect[1], (float) rect[0] + rect[2], (float) rect[1] + rect[3]};
                matrix.mapPoints(dts);
                float m = Math.min(dts[0], dts[2]);
                float n = Math.min(dts[1], dts[3]);
                // The int casts drop fractions, so a mapped rectangle can come out up to one pixel
                // smaller than the float result.
                int p = (int) (Math.max(dts[0], dts[2]) - m);
                int q = (int) (Math.max(dts[1], dts[3]) - n);
                rect = new int[]{(int) m, (int) n, p, q};
            }
            int minX = rect[0];
            int minY = rect[1];
            int maxX = rect[0] + rect[2];
            int maxY = rect[1] + rect[3];
            path.moveTo(minX, minY);
            path.lineTo(maxX, minY);
            path.lineTo(maxX, maxY);
            path.lineTo(minX, maxY);
            path.close();
            canvas.drawPath(path, highlightPaint);
            // The path is cleared after each draw. Otherwise every earlier rectangle would be
            // painted again on each later pass.
            path.reset();
        }
        return output;
    }


    /**
     * Builds the editable entries from a parsed vCard, with the name entry first, and marks every
     * entry autoSave. Each list is skipped when the card returns null for it.
     */
    void fillFromVCard(VCardEntry card) {
        String firstName = card.getPrefix();
        String middleName = card.getGivenName();
        String lastName = card.getMiddleName();
        String lastName2 = card.getFamilyName();
        String suffix = card.getSuffix();
        NameEntity nameItem = new NameEntity(firstName, middleName, lastName, lastName2, suffix);
        NameEntity itemref = nameItem;
        itemref.setFocusHandling(true);
        this.accountInfo = itemref;
        itemref.bindExistingView(headerView, itemChangeListener);
        itemref.autoSave = true;
        contactEntries.add(itemref);

        final List<VCardEntry.PhotoData> photoArray = card.getPhotoList();
        final int photoLen = photoArray == null ? 0 : photoArray.size();
        if (photoLen >= 1) {
            // Only the first photo is used. It is re-encoded as JPEG at quality 70 into headImg.
            // An existing headImg path is reused, so repeated calls overwrite the same file.
            headBitmap = BitmapFactory.decodeByteArray(photoArray.get(0).photoBytes, 0, photoArray.get(0).photoBytes.length);
            try {
                if (headImg == null) {
                    headImg = PathConstants.thumbnailDir + Util.newFileName() + ".jpg";
                }
                FileOutputStream out = new FileOutputStream(headImg);
                headBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            avatarView.setImageBitmap(headBitmap);
        }
        List<VCardEntry.PhoneData> fieldArray = card.getPhoneList();
        if (fieldArray != null) {
            for (VCardEntry.PhoneData item : fieldArray) {
                String phoneLabel = item.label;
                if (TextUtils.isEmpty(phoneLabel)) {
                    // An empty label falls back to the default label for the type. The same
                    // category number is passed to getTypeLabel and to the entry so the two agree.
                    phoneLabel = getTypeLabel(2, item.type);
                }
                ContactEntry phoneEntity = new ContactEntry(2, item.type, phoneLabel, item.data);
                phoneEntity.inflateView(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
                phoneEntity.autoSave = true;
                contactEntries.add(phoneEntity);
            }
        }
        List<VCardEntry.EmailData> emailArray = card.getEmailList();
        if (emailArray != null) {
            for (VCardEntry.EmailData item : emailArray) {
                String emailLabel = item.label;
                if (TextUtils.isEmpty(emailLabel)) {
                    emailLabel = getTypeLabel(5, item.type);
                }
                ContactEntry emailEntity = new ContactEntry(5, item.type, emailLabel, item.data);
                emailEntity.inflateView(getBaseContext(), emailContainer, itemChangeListener, itemActionListener);
                emailEntity.autoSave = true;
                contactEntries.add(emailEntity);
            }
        }
        List<VCardEntry.PostalData> addrsLst = card.getPostalList();
        if (addrsLst != null) {
            addressContainer.setVisibility(View.VISIBLE);
            String addressLabel = null;

            for (VCardEntry.PostalData item : addrsLst) {
                addressLabel = item.label;
                if (TextUtils.isEmpty(addressLabel)) {
                    addressLabel = getTypeLabel(3, item.type);
                }
                AddressEntity addressEntity = Util.createAddressEntity(item.type, addressLabel,
                        null, item.extendedAddress, item.street, item.localty,
                        item.region, item.postalCode, item.country);
                addressEntity.createView(getBaseContext(), addressContainer, itemChangeListener, itemActionListener, Util.isSplitAddressMode());
                addressEntity.autoSave = true;
                contactEntries.add(addressEntity);
            }


        }
        List<VCardEntry.OrganizationData> orgItems = card.getOrganizationList();
        if (orgItems != null) {
            for (VCardEntry.OrganizationData item : orgItems) {
                String groupLabel = item.label;
                if (TextUtils.isEmpty(groupLabel)) {
                    groupLabel = getTypeLabel(4, item.type);
                }
                OrganizationEntity groupEntity = new OrganizationEntity(
                        item.type, groupLabel,
                        item.companyName,
                        item.departmentName,
                        item.titleName,
                        true);
                groupEntity.inflateView(getBaseContext(), orgContainer, itemChangeListener, itemActionListener);
                groupEntity.autoSave = true;
                contactEntries.add(groupEntity);
            }
        }
        List<VCardEntry.ImData> imItems = card.getImList();
        if (imItems != null) {
            imContainer.setVisibility(View.VISIBLE);
            for (VCardEntry.ImData item : imItems) {
                // For IM entries the custom protocol name serves as the label and the protocol as
                // the type.
                String imLabel = item.customProtocol;
                if (TextUtils.isEmpty(imLabel)) {
                    imLabel = getTypeLabel(6, item.protocol);
                }
                ContactEntry imEntity = new ContactEntry(6, item.protocol, imLabel, item.data);
                imEntity.inflateView(getBaseContext(), imContainer, itemChangeListener, itemActionListener);
                imEntity.autoSave = true;
                contactEntries.add(imEntity);

            }

        }
        List<VCardEntry.WebSiteData> webItems = card.getWebsiteList();
        if (webItems != null) {
            websiteContainer.setVisibility(View.VISIBLE);

            for (VCardEntry.WebSiteData item : webItems) {
                String webLabel = item.label;
                if (TextUtils.isEmpty(webLabel)) {
                    webLabel = getTypeLabel(7, item.type);
                }
                ContactEntry webEntity = new ContactEntry(7, item.type, webLabel, item.data);
                webEntity.inflateView(getBaseContext(), websiteContainer, itemChangeListener, itemActionListener);
                webEntity.autoSave = true;
                contactEntries.add(webEntity);
            }


        }
        List<VCardEntry.SnsData> snsItems = card.getSnsList();
        if (snsItems != null) {
            snsContainer.setVisibility(View.VISIBLE);
            for (VCardEntry.SnsData item : snsItems) {
                String snsLabel = item.label;
                if (TextUtils.isEmpty(snsLabel)) {
                    snsLabel = getTypeLabel(10, item.type);
                }
                Util.logDebug("EditContactActivity2", "s.authorised=" + item.authorised);
                SnsContactEntity webEntity = new SnsContactEntity(10, item.type, snsLabel, item.data, null, item.authorised);
                webEntity.inflateView(getBaseContext(), snsContainer, itemChangeListener, itemActionListener);
                webEntity.autoSave = true;
                contactEntries.add(webEntity);
            }


        }
        List<String> nicknameItems = card.getNickNameList();
        if (nicknameItems != null) {
            nicknameContainer.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            for (String nickname : nicknameItems) {
                // All nicknames become one space-separated entry bound to nameText. For example,
                // ["Bo", "Bobby"] gives "Bo Bobby".
                stringBuilder.append(nickname + " ");
            }
            ContactEntry nickEntity = new ContactEntry(9, 0, null, stringBuilder.toString().trim());
            nickEntity.bindExistingView(nameText, itemChangeListener);
            nickEntity.autoSave = true;
            contactEntries.add(nickEntity);
        }
        List<String> notes = card.getNotes();
        if (notes != null) {
            StringBuilder notesBuilder = new StringBuilder();
            for (String item : notes) {
                // Every note gets a trailing newline, so ["a", "b"] is stored as "a\nb\n".
                // cachedHeadPath is only replaced when at least one note exists.
                notesBuilder.append(item + "\n");
            }
            if (notesBuilder.length() > 0) {
                cachedHeadPath = notesBuilder.toString();
            }

        }
        List<VCardEntry.EventData> eventItems = card.getAnniversaryList();
        if (eventItems != null) {
            eventContainer.setVisibility(View.VISIBLE);
            for (VCardEntry.EventData eventData : eventItems) {
                if (eventData.type == 3) {
                    // dirtyFlag is a field and is never cleared here. Once an event of type 3 is
                    // seen, that event and every later one are created with true.
                    dirtyFlag = true;

                }
                String eventLabel = eventData.label;
                if (TextUtils.isEmpty(eventLabel)) {
                    eventLabel = getTypeLabel(11, eventData.type);
                }
                DateContactEntry event = new DateContactEntry(eventData.type, eventLabel, eventData.data, dirtyFlag);
                event.inflateView(getBaseContext(), eventContainer, itemChangeListener, itemActionListener);
                event.autoSave = true;
                contactEntries.add(event);
            }
        }
        // A list that is present but empty still shows the bottom bar. Phone, email and
        // organization lists never trigger it on their own.
        if (addrsLst != null || eventItems != null || nicknameItems != null || snsItems != null || webItems != null || imItems != null) {
            showBottomBar();
        }
        String pid = card.getPid();
        if (pid != null) {
            // Segments split on ',' or ';' that contain this device's id are dropped, and the rest
            // are re-joined with a trailing comma. With deviceId "dev42", "abc/1;dev42/7,xyz"
            // becomes "abc/1,xyz,". If nothing remains, the result is null.
            String arr[] = pid.split(",|;");
            StringBuilder builder = new StringBuilder();
            String deviceId = BcrApplication.deviceId;
            for (String str : arr) {
                if (str.contains(deviceId)) {
                    int index = str.indexOf('/');
                    if (index > 0) {
                        try {
                            // A non-numeric part after '/' in a dropped segment is only logged;
                            // the segment is removed either way.
                            Long.valueOf(str.substring(index + 1)).longValue();
                        } catch (NumberFormatException e) {
                            logger.error("ERROR\t", e);
                        }
                    }
                    continue;
                }
                builder.append(str).append(",");
            }
            if (builder.length() > 0) {
                pid = builder.toString();
            } else {
                pid = null;
            }
        }
        cachedThumbPath = pid;
        cachedBigHeadPath = card.getUnknownData();
    }


    /**
     * Rebuilds colorRegions and adds entries for every recognized item. The name entry is added
     * after all the other items, followed by the organizations.
     */
    void fillFromBcrCard(BCREngine.ResultCard result, boolean needCollect) {

        colorRegions = new ArrayList<int[]>();
        int[] nameRect = null;
        int[] nameBounds = null;
        String[] orgArray = new String[3];
        String[] byCodes = new String[9];
        int[][] byCodesPosition = new int[9][];
        int[][] orgpos = new int[9][];
        // With no recognition result, only an empty name entry is added, and no regions are
        // highlighted.
        if (result == null || result.getItems() == null) {
            NameEntity nameItem = new NameEntity(null, orgArray[1],
                    null, orgArray[2], null, nameRect);
            accountInfo = nameItem;
            nameItem.setFocusHandling(true);
            nameItem.autoSave = true;
            nameItem.bindExistingView(headerView, itemChangeListener);
            contactEntries.add(nameItem);
            return;
        }
        if (result.getItems() == null) {
            return;
        }

        BCREngine.ResultItem haveMasks[] = result.getItems();


        galleryPosition = result.getRotation();


        boolean addressEnable = false;
        ContactEntry phoneAndEmail = null;
        for (BCREngine.ResultItem box : haveMasks) {
            String content = box.getContent();

            // A null mapped rectangle is not highlighted, but it is still handed to the entry
            // built from this item.
            int[] rect = Util.mapBounds(box.getBounds(), cropRegion, dstBigCorners);

            if (rect != null) {//避免出错
                this.colorRegions.add(rect);
            }

            // phoneAndEmail is not cleared between items. For types that create no entry, the
            // autoSave line after the switch re-applies to the last entry created.
            switch (box.getType()) {
                case 100:
                    // A type 100 item that is a web URL becomes a website entry, the same as type
                    // 8. Any other text is kept in cachedHeadPath, and the last such item wins.
                    if (!Util.isWebUrl(content)) {
                        cachedHeadPath = content;
                        break;
                    }
                    websiteContainer.setVisibility(View.VISIBLE);
                    phoneAndEmail = new ContactEntry(7, 5,
                            getTypeLabel(7, 5), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), websiteContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                    addressEnable = true;
                    break;
                case 0:
                    // Types 0, 1 and 2 fill the name parts. Only type 0 supplies the rectangle and
                    // bounds of the name entry, and a later type 0 item replaces an earlier one.
                    orgArray[0] = content;
                    nameBounds = box.getBounds();
                    nameRect = rect;
                    break;
                case 1:
                    orgArray[1] = content;
                    break;
                case 2:
                    orgArray[2] = content;
                    break;
                case 3: {
                    phoneAndEmail = new ContactEntry(2, 3,
                            getTypeLabel(2, 3), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);


                }

                break;
                case 4: {
                    phoneAndEmail = new ContactEntry(2, 1,
                            getTypeLabel(2, 1), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                }
                break;
                case 5: {
                    phoneAndEmail = new ContactEntry(2, 4,
                            getTypeLabel(2, 4), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                }
                break;
                case 6: {
                    phoneAndEmail = new ContactEntry(2, 2,
                            getTypeLabel(2, 2), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                }
                break;

                case 7:
                    phoneAndEmail = new ContactEntry(5, 2,
                            getTypeLabel(5, 2), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), emailContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);

                    break;
                case 8:
                    websiteContainer.setVisibility(View.VISIBLE);
                    phoneAndEmail = new ContactEntry(7, 5,
                            getTypeLabel(7, 5), content, rect);
                    phoneAndEmail.inflateView(getBaseContext(), websiteContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                    addressEnable = true;

                    break;
                case 9:
                    // Organization parts go into slots in groups of three: type 10 fills slots 0,
                    // 3 and 6, type 16 fills 1, 4 and 7, and type 9 fills 2, 5 and 8. From the
                    // fourth item of a type onward, each one overwrites the third group's slot.
                    if (byCodes[2] == null) {
                        byCodes[2] = content;
                        byCodesPosition[2] = rect;
                        orgpos[2] = box.getBounds();
                    } else {
                        if (byCodes[5] == null) {
                            byCodes[5] = content;
                            byCodesPosition[5] = rect;
                            orgpos[5] = box.getBounds();
                        } else {
                            byCodes[8] = content;
                            byCodesPosition[8] = rect;
                            orgpos[8] = box.getBounds();
                        }
                    }
                    break;
                case 10:
                    logger.debug("BCR_COMPANY " + content);
                    if (byCodes[0] == null) {
                        byCodes[0] = content;
                        byCodesPosition[0] = rect;
                        orgpos[0] = box.getBounds();
                    } else {
                        if (byCodes[3] == null) {
                            byCodes[3] = content;
                            byCodesPosition[3] = rect;
                            orgpos[3] = box.getBounds();
                        } else {
                            byCodes[6] = content;
                            byCodesPosition[6] = rect;
                            orgpos[6] = box.getBounds();
                        }
                    }

                    break;
                case 11:
                    this.addressContainer.setVisibility(View.VISIBLE);
                    addressEnable = true;
                    logger.debug("BCR_ADDRESS addr " + content);
                    if (content != null) {
                        String postcode = null;
                        // Index 0 holds the address and index 1 its postcode, for both the mapped
                        // rectangles and the raw bounds.
                        int[][] rects = new int[2][];
                        int[][] boundsPositon = new int[2][];
                        rects[0] = rect;
                        boundsPositon[0] = box.getBounds();
                        if (box instanceof BCREngine.AddressItem && ((BCREngine.AddressItem) box).postCodeItem != null) {
                            BCREngine.ResultItem postCodeItem = ((BCREngine.AddressItem) box).postCodeItem;
                            postcode = postCodeItem.getContent();
                            rects[1] = Util.mapBounds(postCodeItem.getBounds(), cropRegion, dstBigCorners);
                            if (rects[1] == null) {
                                // When the postcode cannot be mapped, it reuses the address
                                // rectangle so the entry still has a position.
                                rects[1] = rects[0];
                                boundsPositon[1] = boundsPositon[1];
                            } else if (rects[0] != null) {
                                boundsPositon[1] = postCodeItem.getBounds();
                                for (int i = 0; i < rects[1].length; i++) {
                                    // The postcode rectangle is highlighted only if it differs
                                    // from the address rectangle. This avoids painting the same
                                    // area twice.
                                    if (rects[0][i] != rects[1][i]) {
                                        colorRegions.add(rects[1]);
                                        break;
                                    }
                                }
                            }
                        }
                        addAddressItem(content, postcode, rects, needCollect, boundsPositon);
                    }
                    break;
                case 12:
                    addressContainer.setVisibility(View.VISIBLE);
                    // A standalone postcode makes an address entry with no address text and an
                    // empty index 0 slot.
                    addAddressItem(null, content, new int[][]{null, rect}, needCollect, new int[][]{null, box.getBounds()});
                    logger.debug("BCR_POSTCODE postcode " + content);
                    addressEnable = true;
                    break;

                case 14:
                    imContainer.setVisibility(View.VISIBLE);

                    // The IM type and the account value are both derived from the recognized text,
                    // so the label matches the detected protocol.
                    int iType = Util.getImType(content);
                    String pro_id = Util.getAccountValue(content);
                    phoneAndEmail = new ContactEntry(6, iType,
                            getTypeLabel(6, iType), pro_id, rect);
                    phoneAndEmail.inflateView(getBaseContext(), imContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                    addressEnable = true;

                    break;
                case 15:
                    snsContainer.setVisibility(View.VISIBLE);

                    int s_Type = Util.getSnsType(content);
                    String user_id = Util.getAccountValue(content);
                    phoneAndEmail = new ContactEntry(10, s_Type,
                            getTypeLabel(10, s_Type), user_id, rect);
                    phoneAndEmail.inflateView(getBaseContext(), snsContainer, itemChangeListener, itemActionListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                    addressEnable = true;
                    break;

                case 16:
                    if (byCodes[1] == null) {
                        byCodes[1] = content;
                        byCodesPosition[1] = rect;
                        orgpos[1] = box.getBounds();
                    } else {
                        if (byCodes[4] == null) {
                            byCodes[4] = content;
                            byCodesPosition[4] = rect;
                            orgpos[4] = box.getBounds();
                        } else {
                            byCodes[7] = content;
                            byCodesPosition[7] = rect;
                            orgpos[7] = box.getBounds();
                        }
                    }
                    break;
                case 17:
                    nicknameContainer.setVisibility(View.VISIBLE);
                    phoneAndEmail = new ContactEntry(9, 0, null, content, rect);
                    phoneAndEmail.bindExistingView(nameText, itemChangeListener);
                    phoneAndEmail.setFilterArray(box.getBounds());
                    contactEntries.add(phoneAndEmail);
                    addressEnable = true;
                    break;
                case 18:
                    birthdayContainer.setVisibility(View.VISIBLE);
                    // Only the text after the first ':' is kept: "ID:12345678" becomes "12345678",
                    // and "a:b:c" becomes "b". This entry goes to companyItems rather than
                    // contactEntries and uses companyListener.
                    String[] s = content.split(":");
                    if (s.length > 1) {
                        content = s[1];
                    }
                    TwCompanyCodeEntity item = new TwCompanyCodeEntity(8, 0, "", content, rect);
                    item.inflateView(getBaseContext(), birthdayContainer, companyListener, null);
                    item.setFilterArray(box.getBounds());
                    companyItems.add(item);
                    break;
            }

            if (phoneAndEmail != null) {
                phoneAndEmail.autoSave = true;
            }
        }

        // Phone, email and name items alone do not show the bottom bar. Only the item types that
        // set addressEnable do.
        if (addressEnable) {
            showBottomBar();
        }

        if (orgArray[1] == null) {
            // When no separate part was recognized, orgArray[1] falls back to the whole name from
            // type 0.
            orgArray[1] = orgArray[0];
        }
        if (Util.shouldNormalizeName(dirty)) {
            if (orgArray[1] != null) {
                String lastName = Util.normalizeName(orgArray[1]);
                if (orgArray[2] != null) {
                    // When both parts exist, they are replaced only if normalization changes both.
                    // A single changed part leaves the pair as recognized.
                    if (!orgArray[1].equals(lastName)) {
                        String fristName = Util.normalizeName(orgArray[2]);
                        if (!orgArray[2].equals(fristName)) {
                            orgArray[1] = lastName;
                            orgArray[2] = fristName;
                        }
                    }
                } else {
                    orgArray[1] = lastName;
                }
            } else {
                String fristName = Util.normalizeName(orgArray[2]);
                orgArray[2] = fristName;
            }
        }
        NameEntity nameItem = null;
        // Phonetic fields are filled only in the international version when the region is
        // Japanese. Edit modes 2, 4 and 7 get a phonetic value for orgArray[2] only.
        if (AppConfig.getInstance().isInternationalVersion()) {
            switch (editMode) {
                case 2:
                case 7:
                case 4: {
                    nameItem = new NameEntity(null, orgArray[1],
                            null, orgArray[2], null,
                            null,
                            RegionHelper.isJapanese() ? Util.getPhonetic(orgArray[2], true) : null,
                            nameRect);
                    break;
                }
                default:
                    nameItem = new NameEntity(null, orgArray[1],
                            null, orgArray[2], null,
                            RegionHelper.isJapanese() ? Util.getPhonetic(orgArray[1], true) : null,
                            RegionHelper.isJapanese() ? Util.getPhonetic(orgArray[2], true) : null,
                            nameRect);
                    break;
            }

        } else {
            nameItem = new NameEntity(null, orgArray[1],
                    null, orgArray[2], null, nameRect);
        }

        accountInfo = nameItem;
        nameItem.setFocusHandling(true);
        nameItem.autoSave = true;
        nameItem.bindExistingView(headerView, itemChangeListener);
        nameItem.setFilterArray(nameBounds);
        contactEntries.add(nameItem);

        // up to three organizations, each built from company, title and department slots
        for (int k = 0; k < 3; k++) {
            // A group whose three slots are all empty is skipped, so a card with one company
            // yields one organization.
            if (byCodes[0 + k * 3] == null && byCodes[1 + k * 3] == null
                    && byCodes[2 + k * 3] == null) {
                continue;
            }
            int[][] tempRect = new int[][]{byCodesPosition[0 + k * 3], byCodesPosition[1 + k * 3], byCodesPosition[2 + k * 3]};
            int[][] srcrect = new int[][]{orgpos[0 + k * 3], orgpos[1 + k * 3], orgpos[2 + k * 3]};
            OrganizationEntity itemref = new OrganizationEntity(1, getTypeLabel(4, 1),
                    byCodes[k * 3], byCodes[1 + k * 3], byCodes[2 + k * 3], tempRect, true);
            itemref.autoSave = true;
            // The original bounds are kept alongside the mapped rectangles for each of the three
            // parts.
            itemref.setOriginalPositions(srcrect);
            itemref.inflateView(getBaseContext(), orgContainer, itemChangeListener, itemActionListener);
            contactEntries.add(itemref);
        }
    }

}
