/*
 * Card message (type 4) built locally from its fields or parsed from a reader. Parsing reads
 * header lines up to the first "Message:" line, then treats all remaining lines as the body.
 * format writes the fields back as CRLF-terminated lines.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class CardMessage extends Message {
    public static final int TYPE_TMP_CODE = 0;
    public static final int TYPE_LBS = 1;

    /**
     * cardId, tempCode and userId stay null, sendBack false and send_type 0.
     */
    public CardMessage(int selftype, long messageID, String dst, String bd, String card) {
        super(selftype, messageID, dst);
        this.body = bd;
        this.card = card;
        this.type = 4;
    }

    public CardMessage(BufferedReader sr, String dst, int selftype, long messageID)
            throws IOException {
        super(selftype, messageID, dst);
        this.type = 4;
        String line;
        StringBuffer sb = new StringBuffer();
        while ((line = sr.readLine()) != null) {
            int idx = line.indexOf(":");
            // A "Message:" line with nothing after the colon is skipped as a header, so the loop
            // does not break there and keeps looking for headers.
            if (idx != -1 && idx != line.length() - 1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.equals("Card-URL")) {
                    card = value;
                } else if (key.equals("Card-ID")) {
                    this.cardId = value;
                } else if (key.equals("Temp-Code")) {
                    this.tempCode = value;
                } else if (key.equals("User-ID")) {
                    this.userId = value;
                } else if (key.equals("Send-Back")) {
                    // Only "0" means false; any other value, such as "2", counts as true.
                    this.sendBack = value.trim().equals("0") ? false : true;
                } else if (key.equals("Via-LBS")) {
                    // A non-numeric value throws NumberFormatException and aborts construction.
                    this.send_type = Integer.parseInt(value.trim());
                } else if (key.equals("Message")) {
                    // The body's first line is the trimmed text after "Message:".
                    sb.append(value);
                    break;
                }
            }
        }
        // the rest of the input belongs to the message body
        while ((line = sr.readLine()) != null) {
            // readLine drops line endings, so lines are rejoined with "\n"; "Message: hi" followed
            // by "there" gives "hi\nthere", and CRLF input comes out as LF.
            sb.append("\n").append(line);
        }
        body = sb.toString();
    }

    @Override
    public String format() {
        return new StringBuilder("Card-URL:").append(card).append("\r\n").append("Card-ID:").append(cardId)
                .append("\r\n").append("Temp-Code:").append(tempCode).append("\r\n").append("User-ID:").append(userId)
                .append("\r\n").append("Send-Back:").append(sendBack ? "1" : "0").append("\r\n").append("send_type:")
                .append(send_type).append("\r\n").append("Message:").append(body).append("\r\n").toString();
    }

    public String cardId;
    public String tempCode;
    public String userId;
    public boolean sendBack;
    public int send_type;

    public String body;
    public String card;

    public CardMessage(int selftype, long messageID, String dst, String bd, String card, String cardId, String tempcode,
            String userId, boolean sendBack, int send_type) {
        super(selftype, messageID, dst);
        this.body = bd;
        this.card = card;
        this.type = 4;

        this.cardId = cardId;
        this.tempCode = tempcode;
        this.userId = userId;
        this.sendBack = sendBack;
        this.send_type = send_type;
    }
}
