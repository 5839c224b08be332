package com.pelrofen.camcard.cardholder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client of LinkedIn's people-search and messaging service (a sign-in service,
 * not rebuilt). No service answers, so the signed-in token and secret are not kept: there is no
 * sign-in page (null), a message is never sent (false) and a search finds nobody (an empty list),
 * which the old card screens show as a failed sign-in, a failed send and "no result".
 */
public class LinkedInSearchHelper {
    public static void setAuth(String token, String secret) {
    }

    /** The address of LinkedIn's sign-in page; null, there is none. */
    public String getLoginPage() {
        return null;
    }

    /** Messages the person with the given mail or profile; false, nothing is sent. */
    public boolean sendMessage(String to, String firstName, String lastName, String message, String footer) {
        return false;
    }

    /** Messages the person with the given profile address; false, nothing is sent. */
    public boolean sendMessage(String profileUrl, String subject, String body) {
        return false;
    }

    /** People by name, company, postcode and the like; none are found. */
    public List<LinkedInSearchResult> search(String firstName, String lastName, String company,
            String title, String postcode, String country) {
        return new ArrayList<LinkedInSearchResult>();
    }
}
