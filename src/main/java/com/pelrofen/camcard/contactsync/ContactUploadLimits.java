package com.pelrofen.camcard.contactsync;

/**
 * How many backups an account may keep in the cloud, premium or not; the server's numbers replace
 * these once the backup history has been read.
 */
class ContactUploadLimits {
    static int vipUserUploadNum = 10;
    static int normalUserUploadNum = 3;
}
