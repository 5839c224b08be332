/*
 * One serializable contact-sync history entry: when and from which device it ran, the resulting
 * version, and counts of each kind of change.
 */
package com.pelrofen.tianshu.contactsync;

import java.io.Serializable;

public class ContactSyncHistory implements Serializable
{
    public String create_time;
    public String device_id;// 设备唯一id
    public String client;// 设备型号
    public int version;// 更新后的数据版本号
    public int total;// 通讯录总条数
    public int add_num;// 通讯录增加条数
    public int del_num;// 通讯录删除条数
    public int upt_num;// 通讯录更新条数
}
