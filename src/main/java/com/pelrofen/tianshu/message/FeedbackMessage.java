/*
 * Parses a feedback message (type 2) holding sender, recipient, a message id and a read time, or
 * builds one locally. The reader constructor reads to the end of input, so a repeated key keeps
 * its last value. format writes the same four keys the parser reads, so its output parses back.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class FeedbackMessage extends Message {

    public FeedbackMessage(BufferedReader sr, String dst, int selfType, long messageID) throws IOException {
        super(selfType, messageID, dst);
        this.type = 2;
        String line;

        while ((line = sr.readLine()) != null) {
            int idx = line.indexOf(":");
            // Lines with no colon or ending in one are skipped; "Read Time" contains a space but
            // still matches, since only the first colon splits.
            if (idx != -1 && idx != line.length() - 1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.equals("From")) {
                    // From, To and Read Time must be numeric, or parseLong throws
                    // NumberFormatException.
                    this.from = Long.parseLong(value.trim());
                } else if (key.equals("To")) {
                    this.to = Long.parseLong(value.trim());
                } else if (key.equals("Message-ID")) {
                    this.msgId = value;
                } else if (key.equals("Read Time")) {
                    this.readTime = Long.parseLong(value.trim());
                }
            }
        }
    }

    @Override
    public String format() {
        return new StringBuilder("From:").append(from).append("\r\n").append("To:").append(to).append("\r\n")
                .append("Message-ID:").append(msgId).append("\r\n").append("Read Time:").append(readTime)
                .append("\r\n").toString();
    }

    String msgId;
    long readTime;

    /**
     * from and to go to the Message constructor instead of being set here.
     */
    public FeedbackMessage(int selftype, long messageID, String dst, long from, long to, String msgId, long readTime) {
        super(selftype, messageID, dst, from, to);
        this.msgId = msgId;
        this.readTime = readTime;
        this.type = 2;
    }

}
