package com.pelrofen.camcard.connections.entity;

import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

/**
 * One row of the new-cards list: a recommended connection (type 1, with its connectionItem) or an
 * exchange request (type 0, with its requestMsg), and what the row shows of it.
 */
public class ConnectionItem2 {

    public int type;
    public int status;
    public int processStatus;
    public String userId;
    public String name;
    public String title;
    public String company;
    public String description;
    public String profileKey;
    public String avatarPath;
    public ConnectionItem connectionItem;
    public RequestExchangeCardMsg requestMsg;
}
