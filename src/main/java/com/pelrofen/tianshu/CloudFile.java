package com.pelrofen.tianshu;

import java.io.InputStream;

/**
 * One item of a folder synced with the cloud: its name, revision, local path, time and the change
 * (state) sent with it. openStream gives the item as uploaded: a header line
 * "revision change", Time=, Name= (and Size=), then the content.
 */
public abstract class CloudFile {

    /** Changes, as written in the sync protocol. */
    public static final int STATE_ADD = 1;
    public static final int STATE_REMOVE = 2;
    public static final int STATE_MODIFY = 3;
    public static final int STATE_NULL = 4;
    public static final int STATE_ADD_CON = 5;

    public String fileName;
    public int version;
    public String filePath;
    public long modifiedTime;
    public int state;
    public String extra;

    /** The change and revision that a synced item belongs to, as the sync reports them. */
    public int changeType;
    public int familyId;

    public CloudFile(String name, int version, String path, long modifiedTime, int state, String extra) {
        this.fileName = name;
        this.version = version;
        this.filePath = path;
        this.modifiedTime = modifiedTime;
        this.state = state;
        this.extra = extra;
        this.changeType = state;
        this.familyId = version;
    }

    /** The change's name in the sync protocol: Add, Remove, Modify, Null or AddCon. */
    public static String typeToString(int state) {
        switch (state) {
            case STATE_ADD:
                return "Add";
            case STATE_REMOVE:
                return "Remove";
            case STATE_MODIFY:
                return "Modify";
            case STATE_NULL:
                return "Null";
            case STATE_ADD_CON:
                return "AddCon";
            default:
                return "";
        }
    }

    public static String typeName(int state) {
        return typeToString(state);
    }

    protected static String stateMessage(int state) {
        return typeToString(state);
    }

    /** The item as uploaded, header first. */
    public InputStream openStream() {
        return null;
    }

    public InputStream getInputStream() {
        return openStream();
    }

    public long getDataLength() {
        return 0;
    }

    public long getLength() {
        return getDataLength();
    }

    /** The size of what getInputStream gives. */
    public long getSize() {
        return getLength();
    }

    public String getName() {
        return fileName;
    }

    public int getRevision() {
        return version;
    }

    public int getType() {
        return state;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "CloudFile [" + fileName + " " + version + " " + typeToString(state) + "]";
    }
}
