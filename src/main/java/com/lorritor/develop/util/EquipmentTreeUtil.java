/*
 * Splits a raw byte payload into fixed 64-byte records, each wrapped in an EquipmentModel, then
 * answers lookups on that list by segment ID string: whether any ID equals "000300", the first ID
 * starting with "000B", and the last two characters of a six-character ID.
 */
package com.lorritor.develop.util;

import android.text.TextUtils;

import com.lorritor.develop.model.EquipmentModel;

import java.util.ArrayList;
import java.util.List;

//处理主机返回的原始设备List
public class EquipmentTreeUtil {

    public List<EquipmentModel> parseEquipmentData(byte[] payload) {
        // A null payload or a length that isn't a multiple of 64 gives null, while an empty array
        // gives an empty list.
        if (payload == null || payload.length % 64 != 0)
            return null;
        int equipmentCount = payload.length / 64;
        List<EquipmentModel> list = new ArrayList<EquipmentModel>();
        for (int curIndex = 0; curIndex < equipmentCount; curIndex++) {
            byte[] data = new byte[64];
            for (int i = 0; i < data.length; i++) {
                // Record curIndex takes bytes curIndex*64 to curIndex*64+63; for example, record 2
                // starts at offset 128.
                data[i] = payload[curIndex * 64 + i];
            }
            EquipmentModel equipmentModel = new EquipmentModel(data);
            list.add(equipmentModel);
        }
        return list;
    }

    public boolean hasCOMBI(List<EquipmentModel> list) {
        boolean has = false;
        for (EquipmentModel model : list) {
            // Case is ignored here, and a null ID never matches.
            if ("000300".equalsIgnoreCase(model.getSegmentIdStr())) {
                has = true;
                break;
            }
        }
        return has;
    }

    public String getCMPSegment(List<EquipmentModel> list) {
        String cmpSegment = null;
        for (EquipmentModel model : list) {
            // Unlike hasCOMBI this prefix test is case-sensitive; null comes back when no ID
            // starts with "000B".
            if (model.getSegmentIdStr() != null && model.getSegmentIdStr().startsWith("000B")) {
                cmpSegment = model.getSegmentIdStr();
                break;
            }
        }
        return cmpSegment;
    }

    public String getSegmentID(EquipmentModel model) {
        if (model == null)
            return "00";
        if (!TextUtils.isEmpty(model.getSegmentIdStr()) && model.getSegmentIdStr().length() == 6)
            return model.getSegmentIdStr().substring(4);
        return "00";
    }

}
