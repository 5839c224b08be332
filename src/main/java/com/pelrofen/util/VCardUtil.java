/*
 * Converts a stored contact's data rows into vCard form, and builds vCard data from a
 * business-card scan result. fillEntryFromContact copies every row for one person into a
 * VCardEntry. It holds photo paths and orientations until the loop ends, so that a card-template
 * row can suppress the front photo. exportVCard streams the rows, sorted by mimetype, straight
 * into a VCardBuilder and can stop at an estimated 400-byte size. buildFromScanResult maps
 * recognised item types to builder calls, buffering name and organization fields until every item
 * has been seen; the two static counters are shared by all exportVCard calls.
 */
package com.pelrofen.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.BCREngine.AddressItem;
import com.pelrofen.nativelib.BCREngine.ResultCard;
import com.pelrofen.nativelib.BCREngine.ResultItem;
import com.pelrofen.vcard.Contacts;
import com.pelrofen.vcard.VCardBuilder;
import com.pelrofen.vcard.VCardEntry;

import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VCardUtil {
	/**
	 * Log tag used for the per-row debug output in fillEntryFromContact.
	 */
	private static String TAG = "VCFUtil";
	/**
	 * Running sum, in milliseconds, of the time from exportVCard entry until its cursor is
	 * returned; it is added to only when the provider is available and the query yields a cursor.
	 */
	public static long queryTimeTotal = 0;
	/**
	 * Running sum of the milliseconds spent walking the cursor in exportVCard; the early returns
	 * of a restricted export skip the addition, so only runs that reach the end are counted.
	 */
	public static long buildTimeTotal = 0;

	/**
	 * Fills cardEntry, or a new entry if null is passed, from every data row of the contact and
	 * returns it. A null cursor still yields an entry: the front and back photos are then set with
	 * null paths and zero angles.
	 */
	public static VCardEntry fillEntryFromContact(Context context,
			long contact_id, VCardEntry cardEntry) {
		if (cardEntry == null) {
			cardEntry = new VCardEntry(-1073741824);
		}
		// Set by a template row; when set, the front photo and its angle are not attached at the
		// end.
		boolean templateExist = false;
		String frontImagePath = null;
		String backImagePath = null;
		int frontImgOri = 0;
		int backImgOri = 0;
		Uri uri_person = ContentUris.withAppendedId(
				ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contact_id);
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(uri_person, null, null, null, null);
		if (c != null) {
			// Shared columns are looked up once; name, organization, address and photo rows read
			// their extra columns by name inside the loop.
			int mimetypeCol = c.getColumnIndex("content_mimetype");
			int kindCol = c.getColumnIndex("data2");
			int labelCol = c.getColumnIndex("data3");
			int dataCol = c.getColumnIndex("data1");
			int isprimaryCol = c.getColumnIndex("is_primary");

			while (c.moveToNext()) {
				int mimetype = c.getInt(mimetypeCol);
				int kind = c.getInt(kindCol);
				String label = c.getString(labelCol);
				String data = c.getString(dataCol);
				boolean primary = c.getInt(isprimaryCol) != 0;
				// A nonzero kind replaces the stored label with the resource label for this
				// mimetype and kind; kind 0 keeps the stored custom label.
				if (kind != 0)
					label = Util.getTypeLabel(context.getResources(), mimetype, kind);
				Util.d(TAG, mimetype + ":" + kind + "\t" + label + "\t:" + data);
				switch (mimetype) {

				case 1: // name
					String givenName = c.getString(c
							.getColumnIndex("data2"));
					String familyName = c.getString(c
							.getColumnIndex("data3"));
					String middleName = c.getString(c
							.getColumnIndex("data5"));
					String suffix = c.getString(c
							.getColumnIndex("data6"));
					String prefix = c.getString(c
							.getColumnIndex("data4"));

					String display = c.getString(c
							.getColumnIndex("data1"));
					Map<Integer, String> map = new HashMap<Integer, String>(5);
					map.put(Contacts.StructuredName.GIVEN_NAME, givenName);
					map.put(Contacts.StructuredName.FAMILY_NAME, familyName);
					map.put(Contacts.StructuredName.MIDDLE_NAME, middleName);
					map.put(8, suffix);
					map.put(7, prefix);
					map.put(Contacts.StructuredName.DISPLAY_NAME, display);
					// Arguments go in the order family, given, middle, suffix, prefix, which
					// differs from the column order data2 to data6.
					cardEntry.addNames(familyName, givenName, middleName,
							suffix, prefix);
					break;
				case 2: // phone
					cardEntry.addPhone(kind, data, label, primary);
					break;
				case 5: // email
					cardEntry.addEmail(kind, data, label, primary);
					break;
				// Title comes from data4, department from data5 and job role from data6; they are
				// passed as job role, department, title, with null for the remaining field.
				case 4: { // organization
					String title = c.getString(c
							.getColumnIndex("data4"));
					String department = c.getString(c
							.getColumnIndex("data5"));
					String jobRole = c.getString(c
							.getColumnIndex("data6"));

					cardEntry.addNewOrganization(kind, label, jobRole,
							department, title, null, primary);

					break;
				}
				// Address parts are read as country data9, state data6, street data4, city data5,
				// zip data8 and area data7.
				case 3: // address
					String ctry = c.getString(c.getColumnIndex("data9"));
					String state = c.getString(c.getColumnIndex("data6"));
					String street = c.getString(c.getColumnIndex("data4"));
					String city = c.getString(c.getColumnIndex("data5"));
					String zip = c.getString(c.getColumnIndex("data8"));
					String area = c.getString(c.getColumnIndex("data7"));
					Map<Integer, String> imap = new HashMap<Integer, String>(5);
					imap.put(3, state);
					imap.put(4, area);
					imap.put(7, city);
					imap.put(5, ctry);
					imap.put(2, street);
					imap.put(1, zip);

					cardEntry
							.addPostal(kind, street, city, state, area, ctry, zip, label, primary);
					break;
				case 9: // nickname
					cardEntry.addNickName(data);
					break;
				case 7: // website
					cardEntry.addWebSite(kind, label, data);
					break;
				case 6: // instant messaging
					cardEntry.addIm(kind, label, 0, data, primary);
					break;
				case 10: // social network
					cardEntry.addSns(kind, data, label, primary);
					break;
				case 11: // event
					cardEntry.addEvent(kind, data, label, primary);
					break;
				// The path in data1 is decoded and the angle is taken from data4; if several
				// front-photo rows exist, the last one wins.
				case 12: // front photo
					frontImagePath = Util.decodePath(data);
					frontImgOri = c.getInt(c.getColumnIndex("data4"));
					break;
				case 13: // back photo
					backImagePath = Util.decodePath(data);
					backImgOri = c.getInt(c.getColumnIndex("data4"));
					break;
				case 14: // card template
					cardEntry.addCardTemplate(data);
					templateExist = true;
					break;
				// The file named in data1 is read whole into a buffer sized by its length and
				// attached as photo bytes. A null path or a missing file adds nothing, and an
				// IOException is printed and the row skipped.
				case 15: // card image file
					if (data != null) {
						File file = new File(data);
						if (file.exists()) {
							try {
								FileInputStream fis = new FileInputStream(file);
								int len = (int) file.length();
								byte[] vcardBuf = new byte[len];
								fis.read(vcardBuf);
								fis.close();
								cardEntry.addPhotoBytes(null, vcardBuf, false);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				default:
					break;
				}
			}
			c.close();
		}

		// The back photo and its angle are always set, even when no back-photo row gave a path.
		if (!templateExist) {
			cardEntry.addPhoto(frontImagePath);
			cardEntry.setAngle(frontImgOri);
		}
		cardEntry.addBackPhoto(backImagePath);
		cardEntry.setBackAngle(backImgOri);
		// Gathers the sync_gid of every group linked to this contact through the relationship
		// table, joined with commas.
		StringBuilder gids = new StringBuilder();
		String selection = "_id IN (SELECT group_id FROM relationship WHERE contact_id="
				+ contact_id + ")";
		c = cr.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
				new String[] { "sync_gid" },
				selection, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String sync_gid = c.getString(0);
				gids.append(sync_gid);
				if (!c.isAfterLast())
					gids.append(",");
			}
			c.close();
		}

		return cardEntry;
	}

	/**
	 * Returns vCard text for the person, or null when the query returns no cursor. Without the
	 * provider it delegates to ViewCard.buildVCard. When isRestrict is set, the first entry
	 * whose estimate would pass 400 ends the export, and later rows are dropped even if they are
	 * smaller.
	 */
	public static String exportVCard(Context mContext, long mPersonID,
			boolean isRestrict) {
		// Start mark for queryTimeTotal; the provider check and the query both fall inside the
		// measured span.
		long t1 = System.currentTimeMillis();
		if (!Util.isProviderAvailable(mContext)) {
			return ViewCard.buildVCard(mContext, mPersonID, isRestrict);
		}

		ContentResolver resolver = mContext.getContentResolver();
		VCardBuilder vcBuilder = new VCardBuilder();
		// 取下名片上所有信息
		String orderBy = "content_mimetype ASC";
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, mPersonID);
		Cursor c = resolver.query(uri, null, null, null, orderBy);
		if (c == null) {
			return null;
		}
		queryTimeTotal = queryTimeTotal + System.currentTimeMillis() - t1;
		t1 = System.currentTimeMillis();
		int mimetype;
		// Declared outside the loop: if reading data2 throws, kind keeps the previous row's value,
		// or 0 on the first row.
		int kind = 0;
		String label;
		String data;
		boolean primary;

		int mimetypeCol = c.getColumnIndex("content_mimetype");
		int kindCol = c.getColumnIndex("data2");
		int labelCol = c.getColumnIndex("data3");
		int dataCol = c.getColumnIndex("data1");
		int isprimaryCol = c.getColumnIndex("is_primary");

		while (c.moveToNext()) {
			mimetype = c.getInt(mimetypeCol);
				try{
					kind = c.getInt(kindCol);
				}catch(Exception e){
					e.printStackTrace();
				}
			label = c.getString(labelCol);
			data = c.getString(dataCol);

			// Rows with null or empty data1 are skipped before any type handling. For a name row
			// data1 is the display name, so a name without one is dropped even when its parts are
			// present.
			if (TextUtils.isEmpty(data)) {
				continue;
			}

			primary = c.getInt(isprimaryCol) != 0;

			// each entry is limited so that the whole card stays within 400 bytes when restricted
			switch (mimetype) {

			case 1: { // name
				String givenName = c.getString(c
						.getColumnIndex("data2"));
				String familyName = c.getString(c
						.getColumnIndex("data3"));
				String middleName = c.getString(c
						.getColumnIndex("data5"));
				String suffix = c.getString(c
						.getColumnIndex("data6"));
				String prefix = c.getString(c
						.getColumnIndex("data4"));

				String display = c.getString(c
						.getColumnIndex("data1"));
				HashMap<Integer, String> map = new HashMap<Integer, String>(5);
				map.put(Contacts.StructuredName.GIVEN_NAME, givenName);
				map.put(Contacts.StructuredName.FAMILY_NAME, familyName);
				map.put(Contacts.StructuredName.MIDDLE_NAME, middleName);
				map.put(8, suffix);
				map.put(7, prefix);
				map.put(Contacts.StructuredName.DISPLAY_NAME, display);

				// The estimate is 50 bytes plus the byte length, in the platform default charset,
				// of each non-null name part. Example: at current size 300 with given "Ann",
				// family "Lee" and display "Ann Lee", the estimate is 50+3+3+7=63, giving 363, so
				// the name is added. At current size 340 the total is 403, which exceeds 400, so
				// the cursor is closed and the text built so far is returned.
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					int addSize = 50;
					int curLen = givenName == null ? 0 : givenName.getBytes().length;
					curLen += middleName == null ? 0 : middleName.getBytes().length;
					curLen += familyName == null ? 0 : familyName.getBytes().length;
					curLen += suffix == null ? 0 : suffix.getBytes().length;
					curLen += prefix == null ? 0 : prefix.getBytes().length;
					curLen += display == null ? 0 : display.getBytes().length;
					addSize += curLen;
					if (currentSize + addSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}

				vcBuilder.appendNameProperties(map);
				
				break;
			}
			case 2: // phone
				// Single-value rows use 50 bytes plus the byte length of data1. Example: a current
				// size of 360 and an 11-byte number give 421, which ends the export before this
				// phone.
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				vcBuilder.appendPhone(kind, label, data, primary);
				break;
			// Here address parts are read as country data4, state data6, street data7, city data9,
			// zip data8 and area data5, and stored under keys 2, 3, 4, 5, 1 and 7 respectively.
			case 3: { // address
				String ctry = c.getString(c
						.getColumnIndex("data4"));
				String state = c.getString(c
						.getColumnIndex("data6"));
				String street = c.getString(c
						.getColumnIndex("data7"));
				String city = c.getString(c
						.getColumnIndex("data9"));
				String zip = c.getString(c
						.getColumnIndex("data8"));
				String area = c.getString(c
						.getColumnIndex("data5"));
				HashMap<Integer, String> imap = new HashMap<Integer, String>(5);
				imap.put(3, state);
				imap.put(4, street);
				imap.put(5, city);
				imap.put(2, ctry);
				imap.put(1, zip);
				imap.put(7, area);

				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					int addSize = 50;
					int curLen = ctry == null ? 0 : ctry.getBytes().length;
					curLen += state == null ? 0 : state.getBytes().length;
					curLen += city == null ? 0 : city.getBytes().length;
					curLen += street == null ? 0 : street.getBytes().length;
					curLen += zip == null ? 0 : zip.getBytes().length;
					curLen += area == null ? 0 : area.getBytes().length;
					addSize += curLen;
					if (currentSize + addSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				vcBuilder.appendPostal(kind, label, imap, primary);
				break;
			}
			case 5: // email
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				vcBuilder.appendEmail(kind, label, data, primary);
				break;
			// Title is read from data6, department from data5 and job role from data4, and they
			// are passed to the builder in that order.
			case 4: { // organization
				String title = c.getString(c
						.getColumnIndex("data6"));
				String department = c.getString(c
						.getColumnIndex("data5"));
				String jobRole = c.getString(c
						.getColumnIndex("data4"));

				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					int addSize = 50;
					int curLen = title == null ? 0 : title.getBytes().length;
					curLen += department == null ? 0 : department.getBytes().length;
					curLen += jobRole == null ? 0 : jobRole.getBytes().length;
					addSize += curLen;
					if (currentSize + addSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}

				vcBuilder.appendOrganization(kind, label, title, department, jobRole, primary);
				break;
			}
			case 7: // website
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				vcBuilder.appendWebsite(kind, label, data);
				break;
			case 6: // instant messaging
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}

				vcBuilder.appendIm(kind, label, data, primary);
				break;
			case 10: // social network
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				vcBuilder.appendSNS(kind, label, data);
				break;
			case 11: // event
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				if (kind == 3) {
					vcBuilder.appendAnniversary(kind, label, data);
				} else {
					vcBuilder.appendAnniversary(kind, label, data);
				}
				break;
			case 9: // nickname
				if (isRestrict) {
					int currentSize = vcBuilder.getCurrentSize();
					currentSize += 50;
					currentSize += data.getBytes().length;
					if (currentSize > 400) {
						c.close();
						return vcBuilder.toString();
					}
				}
				vcBuilder.appendNickName(data);
				break;
			// Other mimetypes, including the photo, template and card-image rows 12 to 15, are not
			// exported.
			default:
				break;
			}
		}
		// Reached only when every row was handled, so build time is recorded only for runs that
		// did not stop at the cap.
		c.close();

		buildTimeTotal = buildTimeTotal + System.currentTimeMillis() - t1;
		return vcBuilder.toString();
	}

	/**
	 * Builds vCard properties from a recognition result, or returns null when the card or its item
	 * list is null. Phones, emails, websites, nicknames, addresses, IM and SNS are appended as
	 * items arrive; the name and up to three organizations are appended after the loop.
	 */
	public static VCardBuilder buildFromScanResult(Context context, ResultCard card) {
	    VCardBuilder vCardBuilder = new VCardBuilder();
	    // company, department and title for up to three organizations
	    String[] orgOut = new String[3 * 3];
	    String[] fullName = new String[3];
	    int[][] phoneTypes = new int[orgOut.length][];
	    if (card == null)
	        return null;
	    if (card.getItems() == null)
	        return null;
	    HashMap<String, Object> groups = new HashMap<String, Object>();
	    Map<String, Integer> now = new HashMap<String, Integer>();
	    AppUtils.putFourMapEntries(1, now,
	            "N", 8, "NOTE",
	            2, "TEL",
	            9, "NICKNAME");
	    now.put("EMAIL", 5);
	    now.put("ADR", 3);
	    now.put("X-IS-IM", 6);
	    now.put("URL", 7);
	    now.put("X-IS-SNS", 10);
	    now.put("ORG", 4);
	    now.put("ANNIVERSARY", 11);
	    
	    ArrayList<ResultItem> nameItems = new ArrayList<ResultItem>();
	    for (ResultItem item : card.getItems()) {
	        String value = item.getContent();
	        // 要检查不同的类型调用, 不同的方法.
	        switch (item.getType()) {
	            // Types 0, 1 and 2 fill the name slots; a later item of the same type overwrites
	            // an earlier one.
	            case 0:
	                fullName[0] = value;
	                break;
	            case 1:
	                fullName[1] = value;
	                break;
	            case 2:
	                fullName[2] = value;
	                break;
	            // Scan types 3 to 6 become phones of kinds 3, 1, 4 and 2, each labelled with the
	            // resource label for mimetype 2 and that kind.
	            case 3:
                    vCardBuilder.appendPhone(3,
                            Util.getTypeLabel(context.getResources(),
                                    2, 3), value, false);
	                break;
	            case 4:
                    vCardBuilder.appendPhone(1,
                            Util.getTypeLabel(context.getResources(),
                                    2, 1), value, false);
	                break;
	            case 5:
                    vCardBuilder.appendPhone(4,
                            Util.getTypeLabel(context.getResources(),
                                    2, 4), value, false);
	                break;
	            case 6:
                    vCardBuilder.appendPhone(2,
                            Util.getTypeLabel(context.getResources(),
                                    2, 2), value, false);
	                break;
	            case 7:
                    vCardBuilder.appendEmail(2,
                            Util.getTypeLabel(context.getResources(),
                                    5, 2), value, false);
	                break;
	            case 8:
                    vCardBuilder.appendWebsite(5,
                            Util.getTypeLabel(context.getResources(),
                                    7, 5), value);
	                break;
	            // Type 10 fills the first field of each organization triple in turn. Example:
	            // items A, B and C give orgOut[0]=A, orgOut[3]=B and orgOut[6]=C; a fourth item D
	            // overwrites C.
	            case 10:
	                if (orgOut[0] == null)
	                    orgOut[0] = value;
	                else if (orgOut[3] == null)
	                    orgOut[3] = value;
	                else
	                    orgOut[6] = value;
	                break;
	            // Type 16 fills the second field of each triple and type 9 the third, with the
	            // same overflow into the last slot.
	            case 16:
	                if (orgOut[1] == null)
	                    orgOut[1] = value;
	                else if (orgOut[4] == null)
	                    orgOut[4] = value;
	                else
	                    orgOut[7] = value;
	                break;
	            case 9:
	                if (orgOut[2] == null)
	                    orgOut[2] = value;
	                else if (orgOut[5] == null)
	                    orgOut[5] = value;
	                else
	                    orgOut[8] = value;
	                break;
	            case 17:
	                vCardBuilder.appendNickName(value);
	                break;
	            case 11: {
	                // A null content skips the address item.
	                if (value == null) {
	                    break;
	                }

	                // A post code attached to an AddressItem takes precedence over any zip parsed
	                // from the text.
	                String zipcode = null;
	                if (item instanceof AddressItem) {
	                    ResultItem codeItem = ((AddressItem) item).postCodeItem;
	                    if (codeItem != null) {
	                        zipcode = codeItem.getContent();
	                    }
	                }

	                // The parse result is used only when it has exactly five entries: index 4
	                // street, 2 city, 1 state, 0 region and 3 zip, each trimmed. Otherwise every
	                // part except an attached post code stays null, yet the postal property is
	                // still appended.
	                String addresses[] = BCREngine.ParseAddress(value);
	                String street = null, city = null, state = null, region = null;
	                if (addresses != null && addresses.length == 5) {
	                    street = addresses[4] == null ? null : addresses[4].trim();
	                    city = addresses[2] == null ? null : addresses[2].trim();
	                    state = addresses[1] == null ? null : addresses[1].trim();
	                    region = addresses[0] == null ? null : addresses[0].trim();
	                    if (zipcode == null) {
	                        zipcode = addresses[3] == null ? null : addresses[3].trim();
	                    }
	                }

	                // Keys: 5 region, 4 state, 3 city, 2 street, 1 zip, and 8 the formatted full
	                // address.
	                HashMap<Integer, String> params = new HashMap<Integer, String>();
	                params.put(5, region);
	                params.put(4, state);
	                params.put(3, city);
	                params.put(2, street);
	                params.put(1, zipcode);
	                String address = Util.formatAddress(null, street, city, state, zipcode,
	                        region);
	                params.put(8, address);

	                vCardBuilder.appendPostal(2,
	                        Util.getTypeLabel(context.getResources(),
	                                3,
	                                2), params, false);
	                break;
	            }
	            case 14: {
	                // The IM type is derived from the raw text before that text is replaced by the
	                // extracted account; the SNS case below follows the same order.
	                int type = Util.getImType(value);
	                value = Util.extractAccount(value);
	                vCardBuilder.appendIm(
	                        type,
	                        Util.getTypeLabel(context.getResources(),
	                                6, type), value, false);
	                break;
	            }
	            case 15: {
	                int type = Util.getSnsType(value);
	                value = Util.extractAccount(value);

	                vCardBuilder.appendSNS(type, Util.getTypeLabel(context.getResources(),
	                        10, type), value);
	                break;
	            }
	            default:
	                break;
	        }
	    }

	    // Family name comes from type 2, and given name from type 1, falling back to type 0 when
	    // no type-1 item was seen. The name is appended even if both are null.
	    String familyName = fullName[2];
	    String givenName = fullName[1];
	    if (givenName == null) {
	        givenName = fullName[0];
	    }
	    HashMap<Integer, String> map = new HashMap<Integer, String>();
	    map.put(Contacts.StructuredName.FAMILY_NAME, familyName);
	    map.put(Contacts.StructuredName.GIVEN_NAME, givenName);
	    vCardBuilder.appendNameProperties(map);

	    // One organization is emitted for each triple with at least one non-null field. Example:
	    // if only orgOut[4] is set, the second triple is emitted with null in its first and third
	    // fields.
	    for (int i = 0; i < orgOut.length / 3; i++) {
	        int pos = i * 3;
	        if (orgOut[pos] != null || orgOut[pos + 1] != null || orgOut[pos + 2] != null) {
	            int[][] orgPhoneType = new int[][] { phoneTypes[pos],
	                    phoneTypes[pos + 1], phoneTypes[pos + 2] };
	            vCardBuilder.appendOrganization(1,
	                    Util.getTypeLabel(context.getResources(),
	                            4, 1), orgOut[pos], orgOut[pos + 1],
	                    orgOut[pos + 2],
	                    false);
	        }
	    }

	    return vCardBuilder;
	}
}
