package com.pelrofen.camcard.cardexchange;

import java.io.Serializable;

/**
 * A user met in a nearby or room exchange: the profile the exchange server lists, the state of the
 * exchange with them, and the card that stands for them in the local card holder.
 */
public class NearByUserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String profileKey;
    private String name;
    private String company;
    private String title;
    private boolean hasAvatar;
    private byte[] avatarByte;
    private int status;
    private long cardIdInCardHolder;
    private long toMegreCardId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public byte[] getAvatarByte() {
        return avatarByte;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCardIdInCardHolder() {
        return cardIdInCardHolder;
    }

    public void setCardIdInCardHolder(long cardIdInCardHolder) {
        this.cardIdInCardHolder = cardIdInCardHolder;
    }

    public long getToMegreCardId() {
        return toMegreCardId;
    }

    /** The same user, by user id: the room and nearby lists add a user met again only once. */
    @Override
    public boolean equals(Object o) {
        return o instanceof NearByUserEntity && java.util.Objects.equals(userId, ((NearByUserEntity) o).userId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(userId);
    }
}
