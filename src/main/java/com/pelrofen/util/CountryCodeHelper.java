/*
 * Provides process-wide country data: the current country ISO code from the SIM or the default
 * locale, and a list of country names with dialing codes built from two parallel comma-separated
 * string resources, each name matched to an ISO code by scanning the platform's available locales.
 * Both the country list and the locale array are held through weak references, so the collector
 * may drop either one and the next call rebuilds it.
 */
package com.pelrofen.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.vcard.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodeHelper {
	private static CountryCodeHelper instance;
	private WeakReference<List<CountryCode>> countryCodesRef;
	private WeakReference<Locale[]> localesRef;
	
	public static CountryCodeHelper getInstance(){
		if(instance == null){
			instance = new CountryCodeHelper();
		}
		return instance;
	}
	
	private CountryCodeHelper(){
		super();
	}
	
	/**
	 * Prefers the SIM's ISO code, falls back to the default locale's country when that is empty,
	 * and upper-cases the result; "UNKNOW" is returned only if both sources yield null.
	 */
	public String getSimCountryCode(Context context){
		String simCountryCode = null;
		TelephonyManager tm = null;
		if ((context != null) && ((tm = (TelephonyManager) context.getSystemService("phone")) != null) )
		{
			simCountryCode = tm.getSimCountryIso();
		}
		if(TextUtils.isEmpty(simCountryCode)){
			simCountryCode = Locale.getDefault().getCountry();
		}
		if(simCountryCode != null){
			simCountryCode = simCountryCode.toUpperCase();
		}else{
			simCountryCode = "UNKNOW";	
		}

		return simCountryCode;
	}
	

	/**
	 * The names drive the loop, so a names string "A,B,C" with codes "1,2" gives three entries,
	 * the last with no code set, while extra codes are ignored.
	 */
	public synchronized List<CountryCode> getCountryCodes(Context context){
		if(countryCodesRef != null && countryCodesRef.get()!= null){
			return countryCodesRef.get();
		}

		List<CountryCode> ccs = new ArrayList<CountryCode>();
		String countryNames = context.getString(R.string.c_country_name);
		String countryCodes = context.getString(R.string.c_country_code);
		String[] countryNamesArray = countryNames.split(",");
		String[] countryCodesArray = countryCodes.split(",");
		for(int i=0; i<countryNamesArray.length; i++){
			CountryCode cc = new CountryCode();
			if(countryCodesArray.length>i){
				cc.setCode(countryCodesArray[i]);
			}
			cc.setCountry(countryNamesArray[i]);
			cc.setCcIso(getCountryIsoByName(cc.getCountry()));
			ccs.add(cc);
		}
		countryCodesRef = new WeakReference<List<CountryCode>>(ccs);

		return ccs;
	}

	/** Drops the cached country list and builds it again from the current language's strings. */
	public synchronized List<CountryCode> reload(Context context){
		countryCodesRef = null;
		return getCountryCodes(context);
	}

	/**
	 * Returns the country code of the first available locale whose display country, in the default
	 * locale or in English, equals the given name exactly, else "UNKNOW".
	 */
	public String getCountryIsoByName(String country){
		String ccIso = "UNKNOW";

		Locale[] locales = null;
		if(localesRef != null && localesRef.get()!= null){
			locales = localesRef.get();
		}else{
			 locales = Locale.getAvailableLocales();
			 localesRef = new WeakReference<Locale[]>(locales);
		}
		if(locales!= null && locales.length>0){
			for(Locale locale : locales){
				if(locale != null && locale.getDisplayCountry() != null && locale.getDisplayCountry().equals(country)){
					ccIso = locale.getCountry();
					break;
				}

				if(locale != null && locale.getDisplayCountry(Locale.ENGLISH)!=null && locale.getDisplayCountry(Locale.ENGLISH).equals(country)){
					ccIso = locale.getCountry();
					break;
				}
			}
		}

		return ccIso;
	}

}
