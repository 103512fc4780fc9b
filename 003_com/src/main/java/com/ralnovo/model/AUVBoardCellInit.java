/*
 * Adapts lists of AUV board records to the two BoardInfo types used by the standard and CAN
 * hardware services. castList widens the list into a new list holding the same objects.
 * castListCan builds one new CAN BoardInfo per entry instead.
 */
package com.ralnovo.model;

import com.ralnovo.standard.hardware.model.BoardInfo;

import java.util.ArrayList;
import java.util.List;

public class AUVBoardCellInit extends BoardInfo {

    /**
     * A null input gives an empty list. The result is a new list, so adding to or removing from it
     * leaves the caller's list unchanged, but its elements are the caller's objects.
     */
    public static List<BoardInfo> castList(List<AUVBoardCellInit> auvBoardCellInitList) {
        List<BoardInfo> result = new ArrayList<>();
        if (auvBoardCellInitList != null) {
            result.addAll(auvBoardCellInitList);
        }
        return result;
    }

    /**
     * The same boards as the CAN service's own BoardInfo; a null input gives an empty list.
     */
    public static List<com.ralnovo.can.hardware.model.BoardInfo> castListCan(List<AUVBoardCellInit> auvBoardCellInitList) {
        List<com.ralnovo.can.hardware.model.BoardInfo> result = new ArrayList<>();
        if (auvBoardCellInitList != null) {
            for (AUVBoardCellInit init : auvBoardCellInitList) {
                // Only boardNo and cellCount are carried over; any other field stays as the no-arg
                // constructor leaves it.
                com.ralnovo.can.hardware.model.BoardInfo info = new com.ralnovo.can.hardware.model.BoardInfo();
                info.setBoardNo(init.getBoardNo());
                info.setCellCount(init.getCellCount());
                result.add(info);
            }
        }
        return result;
    }
}
