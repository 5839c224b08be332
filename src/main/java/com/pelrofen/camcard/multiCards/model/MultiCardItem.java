/*
 * Holds the data for one row of the multi-card list: the item type that selects its layout, the
 * text it shows, the header image URL, the local photo path, the VIP status and the card
 * identifiers. It is a plain mutable bean filled through setters; the adapter only reads it while
 * binding.
 */
package com.pelrofen.camcard.multiCards.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultiCardItem implements MultiItemEntity {

    /**
     * Returned by getItemType; 0, 1 and 2 select the normal, single and add-new layouts in
     * MultiCardsAdapter.
     */
    private int itemType;
    private String name;
    private String title;
    private String company;
    private String headerUrl;
    /**
     * Boxed Long, so it stays null until a card id is set.
     */
    private Long cardId;
    /**
     * Defaults to 0; only 1 shows the VIP icon.
     */
    private int vipStatus;
    private String photoPath;
    private String photoKey;
    /**
     * The card's id on the server (its e-card), which the sheet logs and the editor opens.
     */
    private String realEcardId;

    public String getPhotoPath() {
        return photoPath;
    }

    public String getCompany() {
        return company;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhotoKey() {
        return photoKey;
    }

    public String getTitle() {
        return title;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Long getCardId() {
        return cardId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setPhotoKey(String photoKey) {
        this.photoKey = photoKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public String getRealEcardId() {
        return realEcardId;
    }

    public void setRealEcardId(String realEcardId) {
        this.realEcardId = realEcardId;
    }
}
