/*
 * Parses a hyper card update (type 10), taking the card id from the "5D-CID" line and a timestamp
 * from "Time", reading the whole input. format returns null, so this message is not written back
 * out.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class HyperCardUpdateMessage extends Message {
    String hypercard_cid;
    /**
     * Stays 0 when no Time line arrives.
     */
    long hypercard_time = 0;

    public HyperCardUpdateMessage(BufferedReader sr, String dst, int selfType, long messageID)
            throws IOException {
        super(selfType, messageID, dst);
        this.type = 10;
        String line;
        while ((line = sr.readLine()) != null) {
            int idx = line.indexOf(":");
            if (idx != -1 && idx != line.length() - 1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.equals("5D-CID")) {
                    this.hypercard_cid = value;
                } else if (key.equals("Time")) {
                    // The value is parsed as an int and then widened, so a number outside int
                    // range throws NumberFormatException even though the field is a long.
                    this.hypercard_time = Integer.valueOf(value);
                }
            }
        }
    }

    public String getHypercardId() {
        return hypercard_cid;
    }

    public long getHypercardTimestamp() {
        return hypercard_time;
    }

    @Override
    public String format() {
        return null;
    }
}
