/*
 * Parses an account feature notice (message type 13) from "key:value" lines, keeping the Feature
 * and PromoteMsg values. The reader is passed to the Message constructor before this loop reads
 * from it, and reading stops at the PromoteMsg line.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class AccountFeatureMessage extends Message {
    private String feature;
    private String promotMsgLink;
    
    public AccountFeatureMessage(BufferedReader sr, String dst, int selfType, long messageID)
            throws IOException {
        super(sr, dst, selfType, messageID);
        this.type = 13;
        String line;
        
        while ((line = sr.readLine()) != null) {
            int idx = line.indexOf(":");
            // Lines without a colon, or ending in one, are skipped; splitting at the first colon
            // keeps later colons in the value, e.g. "Feature: a:b" gives value "a:b".
            if (idx != -1 && idx != line.length() - 1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.equals("Feature")) {
                    feature = value;
                } else if (key.equals("PromoteMsg")) {
                    promotMsgLink = value;
                    // Reading stops here, so any lines after PromoteMsg stay unread in the reader.
                    break;
                }
            }
        }
    }
    
    @Override
    public String format() {
        return new StringBuilder("feature:")
                .append(feature).append("\r\n")
                .append("promotMsgLink:").append(promotMsgLink).append("\r\n").toString();
    }
    
    public String getFeature() {
        return feature;
    }
    
    public String getPromoteMsgLink() {
        return promotMsgLink;
    }
    
}
