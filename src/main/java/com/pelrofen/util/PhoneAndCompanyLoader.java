/*
 * Loads per-contact phone, company, name and photo strings on one background thread for rows of a
 * contact-merge list, caching them in synchronized maps keyed by contact id. loadContactInfo binds
 * straight from the cache when every needed value is present; otherwise it enqueues a LoadTask and
 * wakes the loader. run takes tasks, fills the caches from the merge result and from rows read
 * through the content resolver, then posts a UI update if the name view still carries the task's
 * contact id. There are two cache sets: plain ones for single rows, and sorted ones for rows shown
 * with their candidate group, where companies shared across the group are listed first.
 */
package com.pelrofen.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.settings.MergeContactActivity;
import com.pelrofen.nativelib.ContactMerger.MergerResultItem;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.OrganizationData;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhoneAndCompanyLoader implements Runnable {

	/**
	 * Loop flag for run; release clears it, and loadContactInfo sets it again before enqueuing.
	 */
	boolean running = true;

	/**
	 * cache id - phone number
	 */
	Map<Long, String> phoneNumbersById = Collections.synchronizedMap(new HashMap<Long, String>());
	/**
	 * cache id - company
	 */
	Map<Long, String> companiesById = Collections.synchronizedMap(new HashMap<Long, String>());
	
	/**
	 * Phone and company strings for rows that come with a candidate list, kept apart from the
	 * plain maps because their company order depends on the group.
	 */
	Map<Long, String> sortedPhoneNumbersById = Collections.synchronizedMap(new HashMap<Long, String>());
	Map<Long, String> sortedCompaniesById = Collections.synchronizedMap(new HashMap<Long, String>());

	/**
	 * Companies that occur at least twice among the organizations of all candidates in a group,
	 * keyed by the group index of the group's first candidate, so each group is scanned once.
	 */
	private Map<Integer, List<String>> companyNamesByGroup = Collections.synchronizedMap(new HashMap<Integer, List<String>>());

	/**
	 * Parsed entries from loadEntry, reused for every later lookup of the same id until they are
	 * removed.
	 */
	private Map<Long, VCardEntry> cardEntries = Collections.synchronizedMap(new HashMap<Long, VCardEntry>());
	/**
	 * cache id - format name
	 */
	Map<Long, String> formatNames = Collections.synchronizedMap(new HashMap<Long, String>());
	/**
	 * cache id - photo
	 */
	Map<Long, String> cardPhotos = Collections.synchronizedMap(new HashMap<Long, String>());

	/**
	 * Tasks are added at the front and taken from the back, so they run oldest first; the producer
	 * caps the queue at ten by dropping the oldest.
	 */
	private LinkedList<LoadTask> taskQueue = new LinkedList<LoadTask>();

	private Thread loaderThread;
	private Handler handler;
	private Context context;

	static PhoneAndCompanyLoader instance;
	
	
	/**
	 * The thread starts before the handler is assigned; run reads the handler only after it has
	 * processed a task.
	 */
	private PhoneAndCompanyLoader(Handler handler) {
		super();
		loaderThread = new Thread(this, "PhoneAndcompanyDisplayLoader");
		loaderThread.start();
		this.handler = handler;
	}

	/**
	 * A handler passed on a later call replaces the stored one only while the stored one is null.
	 */
	public static PhoneAndCompanyLoader getInstance(Handler handler){
		if(instance == null){
			instance = new PhoneAndCompanyLoader(handler);
		}
		if(instance.handler == null){
			instance.handler = handler;
		}
		return instance;
	}

	/**
	 * Drops every per-id cache for the candidate's second id; the per-group company lists are left
	 * in place.
	 */
	public void removeCachedEntry(MergeContactActivity.MergeCandidate cachedName) {
		long id2 = cachedName.getId2();
		formatNames.remove(id2);
		cardPhotos.remove(id2);
		phoneNumbersById.remove(id2);
		companiesById.remove(id2);
		sortedPhoneNumbersById.remove(id2);
		sortedCompaniesById.remove(id2);
		cardEntries.remove(id2);
	}

	/**
	 * Clears the loop flag and every cache, including the per-group company lists.
	 */
	public void release() {
		running = false;
		formatNames.clear();
		cardPhotos.clear();
		phoneNumbersById.clear();
		companiesById.clear();
		cardEntries.clear();
		sortedPhoneNumbersById.clear();
		sortedCompaniesById.clear();
		companyNamesByGroup.clear();
	}

	@Override
	public void run() {
		
		while(running){
			LoadTask task = null;
			synchronized (taskQueue) {
				// Blocks until loadContactInfo adds a task and notifies.
				if(taskQueue.size()<=0){
					try {
						taskQueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				task = taskQueue.removeLast();
			}
			// A null candidate list selects the plain caches; otherwise the sorted caches and the
			// group ordering are used.
			if(task.contacts == null){
				
				if(phoneNumbersById.containsKey(task.contactId) && companiesById.containsKey(task.contactId)){
					// already cached
				}
				else{
					// Relies on the merge result map holding an item for this id.
					MergerResultItem item = (MergerResultItem) task.mergeResults.get(task.contactId);

					// phone number
					String[] phoneNums = null;
					// Duplicated numbers come before unique ones, each followed by a comma, and
					// the last comma is trimmed: duplicated {"1","2"} and unique {"3"} give
					// "1,2,3", and no numbers give "".
					StringBuilder mergedPhoneNumbers = new StringBuilder();

					if (item.getDuplicatedPhone() != null && item.getDuplicatedPhone().length > 0) {
						phoneNums = item.getDuplicatedPhone();
						for (String phoneNum : phoneNums) {
							String phone = phoneNum + ",";
							mergedPhoneNumbers.append(phone);
						}
					}

					if (item.getUniquePhone() != null && item.getUniquePhone().length > 0) {
						phoneNums = item.getUniquePhone();
						for (String phoneNum : phoneNums) {
							String phone = phoneNum + ",";
							mergedPhoneNumbers.append(phone);
						}
					}

					phoneNumbersById.put(task.contactId, mergedPhoneNumbers.length()==0 ? "" : mergedPhoneNumbers.substring(0, mergedPhoneNumbers.length()-1));

					// company
					String[] companies = null;
					// Companies are joined the same way as phones, duplicated ones first.
					StringBuilder mergedCompanies = new StringBuilder();

					if (item.getDuplicatedCompany() != null && item.getDuplicatedCompany().length > 0) {
						companies = item.getDuplicatedCompany();
						for (String company : companies) {
							String companieN = company + ",";
							mergedCompanies.append(companieN);
						}
					}

					if (item.getUniqueCompany() != null && item.getUniqueCompany().length > 0) {
						companies = item.getUniqueCompany();
						for (String company : companies) {
							String companieN = company + ",";
							mergedCompanies.append(companieN);
						}
					}

					companiesById.put(task.contactId, mergedCompanies.length()==0 ? "" : mergedCompanies.substring(0, mergedCompanies.length()-1));
				}
				if(formatNames.containsKey(task.contactId) && cardPhotos.containsKey(task.contactId)){
					// already cached
				}else{
					// Plain rows store the format name as it is, even when empty, unlike the
					// grouped path, which falls back to the fixed name.
					VCardEntry entry = loadEntry(task.contactId);

					formatNames.put(task.contactId, entry.getFormatName());
					cardPhotos.put(task.contactId, entry.getCardPhoto());
				}

			}else{

				// Loaded first because both the company ordering and the name fallback below read
				// it.
				VCardEntry entry = loadEntry(task.contactId);

				if(sortedPhoneNumbersById.containsKey(task.contactId) && sortedCompaniesById.containsKey(task.contactId)){
					// already cached
				}
				else{
					MergerResultItem item = (MergerResultItem) task.mergeResults.get(task.contactId);

					// phone number
					String[] phoneNums = null;
					StringBuilder mergedPhoneNumbers = new StringBuilder();

					if (item.getDuplicatedPhone() != null && item.getDuplicatedPhone().length > 0) {
						phoneNums = item.getDuplicatedPhone();
						for (String phoneNum : phoneNums) {
							String phone = phoneNum + ",";
							mergedPhoneNumbers.append(phone);
						}
					}

					if (item.getUniquePhone() != null && item.getUniquePhone().length > 0) {
						phoneNums = item.getUniquePhone();
						for (String phoneNum : phoneNums) {
							String phone = phoneNum + ",";
							mergedPhoneNumbers.append(phone);
						}
					}

					// company
					List<String> comps = new ArrayList<String>();
					List<String> duplicatedComps = new ArrayList<String>();
					// The group's shared companies are computed once per group index, and later
					// members of the same group reuse the stored list.
					int groupIndex = task.contacts.get(0).getGroupIndex();
					if (companyNamesByGroup.containsKey(groupIndex)) {
						duplicatedComps = companyNamesByGroup.get(groupIndex);
					} else {
						// A company seen once goes into comps; seeing it again, whether in another
						// candidate or the same one, adds it to the shared list once.
						for (int i = 0; i < task.contacts.size(); i++) {
							VCardEntry tempEntry = loadEntry(task.contacts.get(i).getId2());
							List<OrganizationData> orgs = tempEntry.getOrganizationList();
							if (orgs != null) {
								for (OrganizationData org : orgs) {
									if (!TextUtils.isEmpty(org.companyName)) {
										if (comps.contains(org.companyName)) {
											if (!duplicatedComps.contains(org.companyName)) {
												duplicatedComps.add(org.companyName);
											}
										} else {
											comps.add(org.companyName);
										}
									}
								}
							}
						}
						companyNamesByGroup.put(groupIndex, duplicatedComps);
					}
					
					// comps is reused here to hold this entry's companies in display order.
					comps.clear();
					// companies shared within the group come first
					StringBuilder mergedCompanies = new StringBuilder();
					List<OrganizationData> orgs = entry.getOrganizationList();
					if (orgs != null) {
						for (OrganizationData org : orgs) {
							if (!TextUtils.isEmpty(org.companyName)) {
								if (duplicatedComps.contains(org.companyName)) {
									// Shared companies are inserted at the front, which reverses
									// their relative order: organizations A, B, C with A and C
									// shared yield C, A, B.
									comps.add(0, org.companyName);
								} else {
									comps.add(org.companyName);
								}
							}
						}
						for (String comp : comps) {
							String compString = comp + ",";
							mergedCompanies.append(compString);
						}
					} else {
						// Having no organization list at all stores an empty company string, the
						// same as a list with no named companies.
						mergedCompanies = null;
					}
					sortedPhoneNumbersById.put(task.contactId, mergedPhoneNumbers.length()==0 ? "" : mergedPhoneNumbers.substring(0, mergedPhoneNumbers.length()-1));
					sortedCompaniesById.put(task.contactId, (mergedCompanies == null || mergedCompanies.length()==0) ? "" : mergedCompanies.substring(0, mergedCompanies.length()-1));
				}
				if(formatNames.containsKey(task.contactId) && cardPhotos.containsKey(task.contactId)){
					// already cached
				}else{
					// Falls back to the fixed name when the format name is empty.
					if(!TextUtils.isEmpty(entry.getFormatName())){
						formatNames.put(task.contactId, entry.getFormatName());
					}else{
						formatNames.put(task.contactId, entry.getFixName());
					}
					cardPhotos.put(task.contactId, entry.getCardPhoto());
				}
			}

			// only refresh if the name view is still bound to this contact
			Long identifyValue = (Long) task.nameView.getTag();
			if(identifyValue == task.contactId){
				// Without a handler, the update is posted through the name view itself; otherwise
				// it runs on the handler's thread.
				if(handler == null){
					task.nameView.post(new CursorItemUpdater(this, task));
				}else{
					handler.post(new CursorItemRefresher(this, task));
				}
			}
		}
	}

	/**
	 * Binds cached data right away, or queues a background load.
	 */
	public void loadContactInfo(Context context, TextView titleView, View subtitleView, ImageView photoView, TextView nameView,
			TextView companyView, View actionUninstallView, View actionReinstallView, View actionOpenView, int position, long contactId,
			Map<Long, MergerResultItem> mergeResults, List<MergeContactActivity.MergeCandidate> contacts, ContactViewBinder binder) {
		
		// Any missing view other than the uninstall action returns without binding or loading; the
		// uninstall view itself is not checked.
		if(titleView == null || nameView== null || companyView == null || actionReinstallView == null || actionOpenView == null
		 || photoView==null || subtitleView == null ){
			return;
		}
		// Stored for loadEntry, which runs on the loader thread and queries through this context's
		// resolver.
		this.context = context;

		// A cache hit needs all four values from the matching set, so one missing value sends the
		// row to the loader even if the others are cached.
		if(contacts == null){
			if(formatNames.containsKey(contactId) &&
					cardPhotos.containsKey(contactId) &&
					phoneNumbersById.containsKey(contactId) &&
					companiesById.containsKey(contactId) ){
				binder.bindContactViews(titleView, subtitleView, photoView, nameView, companyView, actionUninstallView, actionReinstallView, actionOpenView,
						phoneNumbersById.get(contactId), companiesById.get(contactId), formatNames.get(contactId), cardPhotos.get(contactId), position);
				return;
			}
		}else{
			if(formatNames.containsKey(contactId) &&
					cardPhotos.containsKey(contactId) &&
					sortedPhoneNumbersById.containsKey(contactId) &&
					sortedCompaniesById.containsKey(contactId) ){
				binder.bindContactViews(titleView, subtitleView, photoView, nameView, companyView, actionUninstallView, actionReinstallView, actionOpenView,
						sortedPhoneNumbersById.get(contactId), sortedCompaniesById.get(contactId), formatNames.get(contactId), cardPhotos.get(contactId), position);
				return;
			}
		}

		LoadTask task = new LoadTask(titleView, subtitleView, photoView, nameView, companyView, actionUninstallView, actionReinstallView, actionOpenView, position, contactId, mergeResults, contacts, binder);
		running = true;
		// Starts a new loader thread if the previous one has ended.
		if(!loaderThread.isAlive()){
			loaderThread = new Thread(this, "PhoneAndcompanyDisplayLoader");
			loaderThread.start();
		}
		synchronized (taskQueue) {
			// With more than ten tasks waiting, the oldest is dropped, and its row gets no refresh
			// from that request.
			taskQueue.addFirst(task);
			if(taskQueue.size()>10){
				taskQueue.removeLast();
			}
			taskQueue.notify();
		}
	}

	private VCardEntry loadEntry(long contactId) {
		// Only ids missing from cardEntries are queried; otherwise this new entry is discarded for
		// the cached one.
		VCardEntry entry = new VCardEntry(-1073741824);

		if(!cardEntries.containsKey(contactId)){
			Uri personUri =  ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
			// names (1), organizations (4) and photos (12)
			Cursor cur = context.getContentResolver().query(
					personUri, null, "content_mimetype IN(1,4,12)",
					null, null);

			if(cur!= null){
				int mimeTypeIdx = cur.getColumnIndex("content_mimetype");
				int photoIdx = cur.getColumnIndex("data5");
				int dataIdx = cur.getColumnIndex("data1");
				// Type and label are read from data2 and data3 on every row but used only by
				// organization rows; name rows reread those columns as given and family names.
				int isPriIdx = cur.getColumnIndex("is_primary");
				int labelIdx = cur.getColumnIndex("data3");
				int typeIdx = cur.getColumnIndex("data2");
				int mimetype = 0;
				int type = 0;
				String label = null;
				boolean isPri = false;

				while (cur.moveToNext()) {
					mimetype = cur.getInt(mimeTypeIdx);
					try {
						// If this read fails, type keeps the previous row's value.
						type = cur.getInt(typeIdx);
					} catch (Exception e) {
						e.printStackTrace();
					}
					label = cur.getString(labelIdx);
					isPri = cur.getInt(isPriIdx) != 0;
					switch (mimetype) {
					case 1: {

						String given = cur.getString(cur.getColumnIndex("data2"));
						String family = cur.getString(cur.getColumnIndex("data3"));
						String middle = cur.getString(cur.getColumnIndex("data6") );
						String prefix = cur.getString(cur.getColumnIndex("data5"));
						String suffix = cur.getString(cur.getColumnIndex("data4"));
						entry.addNames(family, given, prefix, middle, suffix);
						break;
					}
					case 12: {
						// Photo rows are used only while the entry still has no photo.
						if(TextUtils.isEmpty(entry.getCardPhoto())){
							String photoPath = cur.getString(photoIdx);
							// A stored path that is empty or names no existing file is replaced by
							// a thumbnail path built from the row's data1 value under the
							// thumbnail directory.
							if (!TextUtils.isEmpty(photoPath) && AppUtils.fileExists(photoPath)) {
								entry.addPhoto(photoPath);
							} else {
								String cardId = Util.toThumbnailName(cur.getString(dataIdx));
								String newPhotoPath = AppUtils.buildStringTwo(new StringBuilder(), PathConstants.thumbnailDir, cardId);
								if (!TextUtils.equals(newPhotoPath, photoPath)) {
									photoPath = newPhotoPath;
								}
							}
							entry.addPhoto(photoPath);
						}
						break;
					}
					case 4: {
						String companyName = cur.getString(cur.getColumnIndex("data6"));
						String title = cur.getString(cur.getColumnIndex("data5"));
						String department = cur.getString(cur.getColumnIndex("data4"));
						entry.addNewOrganization(type, label, companyName, title, department, null, isPri);
						break;
					}

					default:
						break;
					}
				}

				cur.close();
			}
			// The entry is cached even when the cursor was null, so a failed query leaves an empty
			// entry that is not retried until the id is removed.
			cardEntries.put(contactId, entry);
		}else{
			entry = cardEntries.get(contactId);
		}

		return entry;
	}
	
	/**
	 * Holds one row's views and inputs, carried from loadContactInfo to run and then on to the UI
	 * update.
	 */
	public static class LoadTask {
		TextView titleView;
		View subtitleView;
		ImageView photoView;
		TextView nameView;
		TextView companyView;
		View actionUninstallView;
		View actionReinstallView;
		View actionOpenView;

		int index;
		long contactId;
		Map<Long, MergerResultItem> mergeResults;
		ContactViewBinder binder;
		List<MergeContactActivity.MergeCandidate> contacts;

		public LoadTask(TextView titleView, View subtitleView, ImageView photoView, TextView nameView,
				TextView companyView, View actionUninstallView, View actionReinstallView, View actionOpenView,
				int index, long contactId,
				Map<Long, MergerResultItem> mergeResults, List<MergeContactActivity.MergeCandidate> contacts, ContactViewBinder binder){
			super();
			this.titleView = titleView;
			this.subtitleView = subtitleView;
			this.photoView = photoView;
			this.nameView = nameView;
			this.companyView = companyView;
			this.actionUninstallView = actionUninstallView;
			this.actionReinstallView = actionReinstallView;
			this.actionOpenView = actionOpenView;
			this.index = index;
			this.contactId = contactId;
			this.mergeResults = mergeResults;
			this.binder = binder;
			this.contacts = contacts;
		}
	}

	/**
	 * Receives the final strings for a row, and is called directly from loadContactInfo on a cache
	 * hit.
	 */
	public interface ContactViewBinder{

		public void bindContactViews(TextView titleView, View subtitleView, ImageView photoView, TextView nameView,
				TextView companyView, View actionUninstallView, View actionReinstallView, View actionOpenView,
				String phoneNumber, String company, String fixName, String customImagePath, int position);

	}

}
