/*
 * Maps list display types to lowercase type keys; toString returns a type's key and fromString
 * parses it back, ignoring anything from the first dot on.
 */
package com.telnenor.mobile.csdk.umupdate.models;

/**
 * 列表式显示类型.
 */
public enum ListType {
	/**
	 * 列表 (LIST).
	 */
    LIST("applist"),
    
	/**
	 * 瀑布流 (WATERFALL).
	 */
    WATERFALL("waterfall"),
    
	/**
	 * 列表带图片 (IMGLIST).
	 */
    IMGLIST("imglist"),
    
	/**
	 * 多图标 (GRID).
	 */
    GRID("iconlist");
    
    public String toString() { return type; }
    private String type;
    private ListType(String type)
    {
        this.type = type;
    }

    public static ListType fromString(String s) {
        try {
            // For "imglist.json" t is "imglist", giving IMGLIST; a null s throws inside the try,
            // so no match or bad input returns null.
            String t = s.split("\\.")[0];

            for (ListType e : ListType.values()) {
                if (e.toString().equals(t)) {
                    return e;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }
}
