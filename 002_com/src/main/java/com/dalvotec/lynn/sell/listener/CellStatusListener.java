/*
 * Callback reporting whether opening the cell at a row and cell number succeeded.
 */
package com.dalvotec.lynn.sell.listener;

public interface CellStatusListener {
    void onCellOpenFinish(int rowNo, int cellNo, boolean success);
}
