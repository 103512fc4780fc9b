package com.ralnovo.standard.hardware.model;

import java.util.ArrayList;
import java.util.List;

public class AUVBoardCellInit extends BoardInfo {

    /**
     * Widens the list to the BoardInfo type; a null input gives an empty list, never null.
     */
    public static List<BoardInfo> castList(List<AUVBoardCellInit> auvBoardCellInitList) {
        List<BoardInfo> result = new ArrayList<>();
        if (auvBoardCellInitList != null) {
            result.addAll(auvBoardCellInitList);
        }
        return result;
    }
}
