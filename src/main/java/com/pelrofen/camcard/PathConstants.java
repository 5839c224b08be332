package com.pelrofen.camcard;

import android.os.Environment;

/**
 * Storage folders of the app on external storage, the recognition-language preference keys with
 * their engine ids, and the fixed values of the card search index and the shared-card file format.
 * Folder paths end with a separator.
 */
public class PathConstants {

    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** /sdcard/bcr/: holds one folder per account uid (and "noaccount@default"). */
    public static final String bcrDir = SDCARD + "/bcr/";
    public static final String BCR_DIR = bcrDir;
    public static final String ROOT_DIR = bcrDir;
    public static final String BASE_DIR = bcrDir;
    public static final String accountRoot = bcrDir;
    public static final String accountDir = bcrDir;
    public static final String CAMCARD_DIR = bcrDir;

    /** Card images. */
    public static final String imgsDir = bcrDir + "imgs/";
    public static final String IMGS_DIR = imgsDir;
    public static final String IMAGE_DIR = imgsDir;
    public static final String imageDir = imgsDir;
    public static final String cardImageDir = imgsDir;
    public static final String CARD_IMAGE_DIR = imgsDir;
    public static final String IMAGE_CARD = imgsDir;
    public static final String cardDir = imgsDir;
    public static final String CARD_DIR = imgsDir;

    /** Thumbnails of card images and avatars. */
    public static final String thumbnailDir = imgsDir + "thumbnail/";
    public static final String THUMBNAIL_DIR = thumbnailDir;
    public static final String THUMB_DIR = thumbnailDir;
    public static final String thumbDir = thumbnailDir;
    public static final String THUMB_IMAGE_DIR = thumbnailDir;
    public static final String CARD_THUMB_DIR = thumbnailDir;
    public static final String photoDir = thumbnailDir;

    /** Scaled copies for the card list and slide show. */
    public static final String IMAGE_CARD_LIST = imgsDir + ".list/";

    public static final String tmpDir = bcrDir + ".tmp/";
    public static final String tempDir = tmpDir;
    public static final String TEMP_DIR = tmpDir;
    public static final String TEMP_PHOTO_DIR = tmpDir;
    public static final String CACHE_PATH = bcrDir + ".cache/";

    /** Cloud sync caches: SYNC_DIR + account uid + "/" holds the image cache. */
    public static final String SYNC_DIR = bcrDir + ".sync/";
    public static final String syncImgsDir = SYNC_DIR + "CamCard_Image/";
    public static final String SYNC_IMGS_DIR = syncImgsDir;
    public static final String syncImageDir = syncImgsDir;
    public static final String SYNC_IMAGE_DIR = syncImgsDir;
    public static final String IMAGE_ORIGINAL = syncImgsDir;
    public static final String ORIGINAL_IMAGE_DIR = syncImgsDir;

    public static final String noteResDir = bcrDir + ".note/";
    public static final String hyperCardsDir = bcrDir + ".hypercards/";
    public static final String AVATAR_DIR = bcrDir + ".avatar/";
    public static final String categoryThumbDir = bcrDir + "Pelrofen_card_cate_thumb/";
    /** A file: the encrypted feed cache. */
    public static final String feedDir = bcrDir + ".feed";

    /** Exported and shared files, and the database backups. */
    public static final String DATA_DIR = bcrDir + "data/";
    public static final String ZIP_FILE_PATH = tmpDir + "shared_cards.zip";
    public static final String BACKUP_DIR = bcrDir + "backup/";
    public static final String DATABASES_BACKUP_DIR = BACKUP_DIR;
    public static final String databasesBackupDir = BACKUP_DIR;

    /** Preference keys of the recognition languages; the same index in languageIds and LANGUAGE_FLAGS. */
    public static final String[] languageSettingKeys = {
            "setting_language_english", "setting_language_chinese_simple",
            "setting_language_chinese_traditional", "setting_language_japanese",
            "setting_language_korean", "setting_language_french", "setting_language_spanish",
            "setting_language_portuguese", "setting_language_german", "setting_language_italian",
            "setting_language_dutch", "setting_language_russia", "setting_language_greek",
            "setting_language_turkish", "setting_language_swedish", "setting_language_finnish",
            "setting_language_danish", "setting_language_norwegian", "setting_language_hungarian" };
    public static final String[] LANGUAGE_KEYS = languageSettingKeys;

    /** Engine language ids (LANGUAGE_* of com.pelrofen.nativelib.BCREngine). */
    public static final int[] languageIds = {
            11, 5, 6, 22, 23, 49, 55, 54, 50, 52, 47, 59, 60, 85, 56, 48, 46, 53, 61 };

    /** Language bit flags (LANGUAGE_* of com.android.bcr.BCREngine); English needs none. */
    public static final int[] LANGUAGE_FLAGS = {
            0, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536,
            131072 };

    /**
     * One-char codes of the card search index: searchChars[i] is the char 10002 + i (digits of
     * encoded ids, data types and label types).
     */
    public static final char[] searchChars = new char[64];
    static {
        for (int i = 0; i < searchChars.length; i++) {
            searchChars[i] = (char) (10002 + i);
        }
    }

    /** AES key and zero IV of the shared-cards file ("Shared_Cards_*.tar"), written and read here. */
    public static final byte[] keyBytes = "bcr-shared-cards".getBytes();
    public static final byte[] SHARE_KEY = keyBytes;
    public static final byte[] zeroBytes = new byte[16];
    public static final byte[] SHARE_IV = zeroBytes;
}
