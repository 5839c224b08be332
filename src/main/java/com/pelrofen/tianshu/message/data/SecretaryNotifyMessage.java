/*
 * Carries a boss/secretary change and reads its codes through the checks below: Role tells the
 * other side's role, Operation whether the link was removed.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A boss/secretary relation changed (Type 54): the role of the other side, added or deleted, and who. */
public class SecretaryNotifyMessage extends BaseMessage {
    public int Role;
    public int Operation;
    public String Name;
    public String Account;

    public SecretaryNotifyMessage(JSONObject jobj) {
        super(jobj);
    }

    /**
     * Role 1 means boss and 2 secretary; any other Role, such as 0, makes isBoss and isSec both
     * false.
     */
    public static final int ROLE_BOSS = 1;
    public static final int ROLE_SEC = 2;
    public static final int OPERATION_DELETE = 2;

    public boolean isBoss() {
        return Role == ROLE_BOSS;
    }

    public boolean isSec() {
        return Role == ROLE_SEC;
    }

    /**
     * Only Operation 2 counts as a delete; any other value, such as 1, returns false here.
     */
    public boolean isDelete() {
        return Operation == OPERATION_DELETE;
    }

    public String getName() {
        return Name;
    }

    public String getAccount() {
        return Account;
    }
}
