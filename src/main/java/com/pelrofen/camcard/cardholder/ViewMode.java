package com.pelrofen.camcard.cardholder;

/** How a card list shows its rows: plain (a tap opens the card) or with checks (a tap checks it). */
public enum ViewMode {
    NORMAL,
    MULTI_SELECT
}
