/*
 * Integer event codes, read through getValue; they run 0 to 8, then 10 to 18, with no constant
 * using 9.
 */
package com.misarel.hei.android.constants;

public enum HeiNameCode {
    GAME_QUERY(0), SHOW_NAME_UI(1), SUCCESS(2), CANCEL(3), FAILED(4), SHOW_NETERROR_UI(5)
    , SHOW_NETERROR_CANCEL(6), SHOW_NETERROR_COMFIRM(7), CUBE_QUERY(8)
    ,SHOW_NAMEASYNC_UI(10),NAMEASYNC_COMFIRM(11),NAMEASYNC_RENAME(12),ET_NAME_FOCUS(13),
    ET_NAME_UNFOCUS(14),ET_IDCARD_FOCUS(15),ET_IDCARD_UNFOCUS(16),COMFIRM_CLICK(17),CUBE_QUERY_RESPONSE(18);
    private final int value;
    /**
     * The stored code can differ from the real ordinal: SHOW_NAMEASYNC_UI is ordinal 9 but has
     * value 10.
     */
    HeiNameCode(int ordinal) {
        this.value = ordinal;
    }
    public int getValue(){
        return this.value;
    }
}
