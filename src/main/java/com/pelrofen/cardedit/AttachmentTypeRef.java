package com.pelrofen.cardedit;

import com.alibaba.fastjson.TypeReference;
import com.pelrofen.camcard.data.AttachmentLocalData;

import java.util.LinkedHashMap;

/**
 * The type of the cached attachment list: attachments by key, in the order they were added.
 */
final class AttachmentTypeRef extends TypeReference<LinkedHashMap<String, AttachmentLocalData>> {
}
