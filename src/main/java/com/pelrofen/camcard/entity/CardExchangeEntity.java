/*
 * Holds one card exchange message as public serializable fields: exchange token, mode, user id,
 * message id, profile key and a processing status.
 */
package com.pelrofen.camcard.entity;

import java.io.Serializable;

public class CardExchangeEntity implements Serializable{

    private static final long serialVersionUID = -727208229357507778L;
    public String exchange_token = null;
    public int mode;
    public String userId = null;
    public String msg_id;
    public int process_status = 0;
    public String profileKey;

    public CardExchangeEntity(String exchange_token, int mode, String userid, String msg_id,String profileKey) {
        this.exchange_token = exchange_token;
        this.mode = mode;
        this.userId = userid;
        this.msg_id = msg_id;
        this.profileKey = profileKey;
    }

    /**
     * The first constructor leaves process_status at 0; this one sets it from status.
     */
    public CardExchangeEntity(String exchange_token, int mode, String userid, String msg_id,int status,String profileKey) {
        this.exchange_token = exchange_token;
        this.mode = mode;
        this.userId = userid;
        this.msg_id = msg_id;
        this.process_status = status;
        this.profileKey = profileKey;
    }

}
