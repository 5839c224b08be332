/*
 * Parses a card binding status (message type 8) from "key:value" lines, reading the whole input,
 * so a repeated key keeps its last value. Task-State goes through Integer.valueOf and a
 * non-numeric value throws NumberFormatException; format returns null, so this message is not
 * written back out.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class BindCardStatusMessage extends Message {
    String token;
    String email;
    int state;

    public BindCardStatusMessage(BufferedReader sr, String dst, int selfType, long messageID)
            throws IOException {
        super(selfType, messageID, dst);
        this.type = 8;

        String line;
        while ((line = sr.readLine()) != null) {
            int idx = line.indexOf(":");
            if (idx != -1 && idx != line.length() - 1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.equals("Task-Token")) {
                    token = value;
                } else if (key.equals("Task-State")) {
                    state = Integer.valueOf(value);
                } else if (key.equals("Send-Email")) {
                    email = value;
                }
            }
        }
    }

    @Override
    public String format() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public int getState() {
        return state;
    }
}
