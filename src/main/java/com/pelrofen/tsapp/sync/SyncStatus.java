/*
 * Holds the state of one sync run over five folders: image, group, card, note and note resource.
 * Folder results and transfer infos are routed by folder name into matching fields. Totals and
 * done counts feed calcForecast's per-folder milestones. progress plus parseProgress, scaled by
 * baseWeight, gives the shown percent, while addState bits decide when 100 may appear and what
 * getItemCount falls back to.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TransferInfo;
import com.pelrofen.tianshu.filesync.SyncProgress;

import java.util.Arrays;

public class SyncStatus {
    SyncProgress cardState;
    SyncProgress groupState;
    SyncProgress imageState;
    SyncProgress noteState;
    SyncProgress noteResState;
    TransferInfo cardInfo;
    TransferInfo groupInfo;
    TransferInfo imageInfo;
    TransferInfo noteInfo;
    TransferInfo noteResInfo;
    int cardDone;
    int groupDone;
    int imageDone;
    int noteDone;
    int noteResDone;
    float progress = 0;
    /**
     * Bit flags combined by addState; the value 3 means both bits 1 and 2 are set.
     */
    private int state = 0;
    private boolean active = false;
    private float baseWeight = 0;
    int cardTotal;
    int groupTotal;
    int imageTotal;
    int noteResTotal;
    int noteTotal;

    int fallbackCount = 0;
    float parseProgress = 0;

    public void setActive(boolean b) {
        this.active = b;
    }

    public void addState(int state) {
        this.state = this.state | state;
        // Example: addState(1) then addState(2) makes state 3 and sets fallbackCount to 200;
        // adding either bit again keeps 3 and resets it to 200.
        if(this.state == 3){
            fallbackCount = 100 * 2;
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getPercent() {

        // Scales progress plus parseProgress by 100/(100+baseWeight). Example: baseWeight 20,
        // progress 60 and parseProgress 30 give 90*100/120 = 75; a sum of 120 gives 100.
        float divisor = 100.0f + baseWeight;
        float divdent = 100.0f;

        float base = divdent / divisor;
        float percent = base * (progress + parseProgress);

        // capped below 100 until the finished state has been reached
        if(state != 3 && percent >=100 ){
            percent = 99.9f;
        }

        return percent;
    }

    public int getState() {
        return state;
    }

    // weighted sum of the folder offsets, evaluated in long arithmetic
    public long getVersion() {
        long v;
        // Example: image offset 1 and group offset 2 give 43695 + 100 = 43795; a null info counts
        // as 0.
        v = (imageInfo == null ? 0 : imageInfo.getOffset()) * 43695L;
        v += (groupInfo == null ? 0 : groupInfo.getOffset()) * 50L;
        v += (cardInfo == null ? 0 : cardInfo.getOffset()) * 600L
                + (noteInfo == null ? 0 : noteInfo.getOffset()) * 100000L;
        v += (noteResInfo == null ? 0 : noteResInfo.getOffset()) * 100000L;
        return v;
    }

    public boolean isActive() {
        return active;
    }

    public void setBaseWeight(float weight) {
        baseWeight = weight;
    }

    public int getItemCount() {
        // Checks image, group, card, note and note resource in that order and returns the status
        // code of the first failed state, else fallbackCount.
        if(imageState!=null&&imageState.isFailed()){
            return imageState.getStatusCode();
        }
        if(groupState!=null&&groupState.isFailed()){
            return groupState.getStatusCode();
        }
        if(cardState!=null&&cardState.isFailed()){
            return cardState.getStatusCode();
        }
        if(noteState!=null&&noteState.isFailed()){
            return noteState.getStatusCode();
        }
        if(noteResState!=null&&noteResState.isFailed()){
            return noteResState.getStatusCode();
        }
        return fallbackCount;
    }

    public void setTotals(int imageFullSize, int groupTotalSize, int cardTotalSize, int noteTotalSize, int noteResTotalSize) {
        // A negative argument keeps the previous total, so callers can update only some folders.
        if (imageFullSize >= 0) imageTotal = imageFullSize;
        if (groupTotalSize >= 0) groupTotal = groupTotalSize;
        if (cardTotalSize >= 0) cardTotal = cardTotalSize;
        if (noteTotalSize >= 0) noteTotal = noteTotalSize;
        if (noteResTotalSize >= 0) noteResTotal = noteResTotalSize;
    }

    public void setParseProgress(float progress) {
        // Updates only while parseProgress is below baseWeight, and -1 jumps to baseWeight.
        // Example with baseWeight 20: 5 stores 5, -1 stores 20, then 10 is ignored. With
        // baseWeight 0, nothing is ever stored.
        if (parseProgress < baseWeight) {
            parseProgress = progress;
            if (progress == -1.0f) {
                parseProgress = baseWeight;
            }
        }
    }

    public void setDones(int imageSize, int groupTotalSize, int cardTotalSize, int noteTotalSize, int noteResTotalSize) {
        if (imageSize >= 0) imageDone = imageSize;
        if (groupTotalSize >= 0) groupDone = groupTotalSize;
        if (cardTotalSize >= 0) cardDone = cardTotalSize;
        if (noteTotalSize >= 0) noteDone = noteTotalSize;
        if (noteResTotalSize >= 0) noteResDone = noteResTotalSize;
    }

    // splits the range from baseProgress to totalProgress into per-folder milestones weighted by item counts
    public float[] calcForecast(float baseProgress, float totalProgress, int count) {
        // count must be at least 5, since indexes 0 to 4 are written, with 3 for note resources
        // and 4 for notes.
        int[] av = new int[count];
        // The image weight uses only its total and done counts; the other folders also add their
        // transfer info's offset and length.
        av[0] = imageTotal * 1 + imageDone * 1;
        av[1] = ((groupInfo == null) ? 0 : groupInfo.getOffset()) * 1 + ((groupInfo == null) ? 0 : groupInfo.getLength()) * 1 + groupTotal * 1 + groupDone * 1;
        av[2] = ((cardInfo == null) ? 0 : cardInfo.getOffset()) * 1 + ((cardInfo == null) ? 0 : cardInfo.getLength()) * 1 + cardTotal * 1 + cardDone * 1;
        av[4] = ((noteInfo == null) ? 0 : noteInfo.getOffset()) * 1 + ((noteInfo == null) ? 0 : noteInfo.getLength()) * 1 + noteTotal * 1 + noteDone * 1;
        av[3] = ((noteResInfo == null) ? 0 : noteResInfo.getOffset()) * 1 + ((noteResInfo == null) ? 0 : noteResInfo.getLength()) * 1 + noteResTotal * 1 + noteResDone * 1;

        int total = av[0] + av[1] + av[2] + av[4] + av[3];
        Util.d("SyncStatus", "forecast  group " + av[1] + " card " + av[2]);
        Util.d("SyncStatus", "forecast uploadImg " + av[0] + " noteRes " + av[3] + " note "+av[4]);
        float weight = totalProgress - baseProgress;
        float[] forecast = new float[count];
        // With no items, the range is split evenly from baseProgress. Example: base 10, total 90
        // and count 5 give 10, 26, 42, 58, 74.
        if (total == 0) {
            float perWieght = weight / count;
            for (int i = 0; i < count; i++) {
                forecast[i] = baseProgress + i * perWieght;
            }
        } else {
            // Each milestone adds its folder's share, weighted image 2, group 15, card 1, note
            // resource 20 and note 20. Example: base 10, total 90, image 10, card 100, rest 0: the
            // denominator is 120, giving 23.33, 23.33, 90, 90, 90.
            forecast[0] = baseProgress + av[0] * 2 * weight / (av[0] * 2 + av[1] * 15 + av[2] * 1 + av[3] * 20 + av[4] * 20);
            forecast[1] = forecast[0] + av[1] * 15 * weight / (av[0] * 2 + av[1] * 15 + av[2] * 1 + av[3] * 20 + av[4] * 20);
            forecast[2] = forecast[1] + av[2] * 1 * weight / (av[0] * 2 + av[1] * 15 + av[2] * 1 + av[3] * 20 + av[4] * 20);
            forecast[3] = forecast[2] + av[3] * 20 * weight / (av[0] * 2 + av[1] * 15 + av[2] * 1 + av[3] * 20 + av[4] * 20);
            forecast[4] = forecast[3] + av[4] * 20 * weight / (av[0] * 2 + av[1] * 15 + av[2] * 1 + av[3] * 20 + av[4] * 20);

        }
        Util.d("SyncStatus", "forecast" + Arrays.toString(forecast));
        return forecast;
    }

    public SyncProgress getCardState() {
        return cardState;
    }

    public void setInfo(TransferInfo info) {
        // info must be non-null; a path other than the five folder names is ignored.
        String path = info.getPath();
        if ("CamCard_Image".equals(path))
            imageInfo = info; //获取每个同步项的信息
        else if ("CamCard_Group".equals(path))
            groupInfo = info;
        else if ("CamCard".equals(path))
            cardInfo = info;
        else if ("CamCard_Note".equals(path))
            noteInfo = info;
        else if ("CamCard_NoteRes".equals(path))
            noteResInfo = info;
    }

    public void setState(SyncProgress state) {
        // Routes by folder name just as setInfo does; an unmatched name leaves every state
        // unchanged.
        String path = state.getFolderName();
        if ("CamCard_Image".equals(path))
            imageState = state;
        else if ("CamCard_Group".equals(path))
            groupState = state;
        else if ("CamCard".equals(path))
            cardState = state;
        else if ("CamCard_Note".equals(path))
            noteState = state;
        else if ("CamCard_NoteRes".equals(path))
            noteResState = state;
    }

    public void setFallbackCount(int fallbackCount) {
        this.fallbackCount = fallbackCount;
    }

    public TransferInfo getCardInfo() {
        return cardInfo;
    }

}
