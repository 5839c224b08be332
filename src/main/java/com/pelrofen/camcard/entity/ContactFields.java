/*
 * Mutable holder of a contact's text fields, with no behaviour of its own. Plain String fields
 * start as null, each StringBuffer field starts empty and non-null, and the collection fields
 * start empty.
 */
package com.pelrofen.camcard.entity;

import com.pelrofen.camcard.cardinfo.data.CardMatchKey;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactFields {

	public String companyName=null;
	public String department = null;
	public String jobTitle=null;
	public String fullName=null;
	public String pinyinName = null;
	public String nickName=null;
	public String phone = null;
	public String mobile=null;
	public String fax=null;
	public String email = null;
	public String website = null;
	public String address=null;
	public String postalCode=null;
  public String city=null;
  public String province=null;
  public String country=null;
  public String sourceNote=null;
  public String memo=null;

	/**
	 * Buffers can be appended to straight away without a null check.
	 */
	public StringBuffer nameBuffer = new StringBuffer();

	public StringBuffer titleBuffer = new StringBuffer();
	
	public StringBuffer companyBuffer = new StringBuffer();
	
	public String pinyinCompany = null;
	
	public String pinyinTitle = null;
	
	public StringBuffer phoneBuffer = new StringBuffer();
	
	public String mobileBuffer = null;
	
	public String faxBuffer = null;
	
	public StringBuffer emailBuffer = new StringBuffer();
	
	public String websiteBuffer = null;
	
	public String addressBuffer = null;
	
	public StringBuffer postalBuffer = new StringBuffer();
  
  public String cityName=null;
  
  public String provinceName=null;
	
	public StringBuffer countryBuffer = new StringBuffer();
	
	public String sortKey = null;
	
	public String indexKey = null;
	
	public StringBuffer nicknameBuffer = new StringBuffer();
		
	public StringBuffer pinyinBuffer = new StringBuffer();
	
	public StringBuffer memoBuffer = new StringBuffer();
	
	public StringBuffer extraBuffer = new StringBuffer();
	
	public String sourceId = null;
	
	public StringBuffer labelBuffer = new StringBuffer();
	
	public StringBuffer noteBuffer = new StringBuffer();
	
	public StringBuffer groupBuffer = new StringBuffer();	
	
	public String industryName = null;
	public String firstNote = null;
	public String thumbPath = null;
	
	public String uuid = null;	
	
	/**
	 * Both lists hold CardMatchKey objects and keep duplicates, unlike the hash sets below.
	 */
	public ArrayList<CardMatchKey> companyList = new ArrayList<CardMatchKey>();
	public ArrayList<CardMatchKey> clientList = new ArrayList<CardMatchKey>();
	
	/**
	 * HashSet drops duplicates by equals, so adding an item that is already present changes
	 * nothing.
	 */
	public HashSet<EntityItem> entityItems = new HashSet<EntityItem>();
	
	/**
	 * Repeated phone and email strings are each stored only once.
	 */
	public HashSet<String> phoneSet = new HashSet<String>();
	public HashSet<String> emailSet = new HashSet<String>();
}
