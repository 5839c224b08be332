package com.pelrofen.camcard.cardholder;

/**
 * One card picked for IntroCardsActivity's share: its row id and sync id, name and first email,
 * the picture paths packed with it, and the vCard file written for it.
 */
class CardItem {
    long id;
    String syncCid;
    String name;
    String email;
    String thumbPath;
    String frontImagePath;
    String frontImageExtra;
    String backImagePath;
    String vcfPath;

    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
