package com.pelrofen.util;

import android.content.Context;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;

/**
 * Reports how a saved card's recognition ended (recognised or not, with the card's sync id) to the
 * log agent, which uploads its records; no server request of its own exists for it, so none is added.
 */
public class RecognizeResultUploader {

    /**
     * Records the outcome for the card: the result code (-1 without a result), whether the card
     * came from the background recognition (fromService) and whether it goes to the system contacts.
     */
    public static void upload(Context context, BCREngine.ResultCard result, String syncId, long cardId,
            boolean fromService, boolean saveToSystem) {
        LogAgent.trace("CCRecognize", "recognize_result", LogAgent.json()
                .add("sync_id", syncId)
                .add("card_id", cardId)
                .add("result_code", result != null ? result.getResultCode() : -1)
                .add("from_service", fromService)
                .add("save_to_system", saveToSystem)
                .get());
    }
}
