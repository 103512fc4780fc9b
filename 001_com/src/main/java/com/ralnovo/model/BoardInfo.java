/*
 * Subclass of the standard hardware BoardInfo that adds a helper to widen a list of this type into
 * a new list of the parent type.
 */
package com.ralnovo.model;

import java.util.ArrayList;
import java.util.List;

public class BoardInfo extends com.ralnovo.standard.hardware.model.BoardInfo {

    /**
     * 转换为父类列表，传入 null 时返回空列表
     */
    public static List<com.ralnovo.standard.hardware.model.BoardInfo> castList(List<BoardInfo> list1){
        List<com.ralnovo.standard.hardware.model.BoardInfo> list = new ArrayList<>();
        if(null != list1) {
            list.addAll(list1);
        }
        // The result is always a new list, so changing it leaves the input untouched.
        return list;
    }
}
