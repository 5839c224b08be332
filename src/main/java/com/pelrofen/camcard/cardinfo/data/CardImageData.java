package com.pelrofen.camcard.cardinfo.data;

import java.io.Serializable;

/**
 * One image of a card: its local file, the url it is fetched from, its rotation in degrees and
 * which side it shows (the card's own front and back, E_; the side images, L_). Whether the
 * original or the enhanced picture is shown is kept with it. Passed between screens as a
 * Serializable extra.
 */
public class CardImageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int E_FRONT_IMAGE = 1;
    public static final int E_BACK_IMAGE = 2;
    public static final int L_FRONT_IMAGE = 3;
    public static final int L_BACK_IMAGE = 4;

    private String path;
    private String url;
    private int angle;
    private int type;
    private boolean origin;

    public CardImageData(String path, String url, int angle) {
        this(path, url, angle, 0);
    }

    public CardImageData(String path, String url, int angle, int type) {
        this.path = path;
        this.url = url;
        this.angle = angle;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOrigin() {
        return origin;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }
}
