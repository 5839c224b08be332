package entity;

/**
 * A new card of the card holder before it is inserted (dao.ContactDao): its owner, card type, sync
 * id and state, times, vCard version, status and e-card id.
 */
public class ContactData {
    private long userId;
    private int type;
    private String syncCid;
    private int syncState;
    private long createTime;
    private long modifyTime;
    private long uploadTime;
    private int vcardVersion;
    private int status;
    private String ecardId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSyncCid() {
        return syncCid;
    }

    public void setSyncCid(String syncCid) {
        this.syncCid = syncCid;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getVcardVersion() {
        return vcardVersion;
    }

    public void setVcardVersion(int vcardVersion) {
        this.vcardVersion = vcardVersion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEcardId() {
        return ecardId;
    }

    public void setEcardId(String ecardId) {
        this.ecardId = ecardId;
    }
}
