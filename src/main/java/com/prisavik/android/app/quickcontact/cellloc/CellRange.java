/*
 * Per-prefix lookup table built by PhoneLocationLookup.loadRanges: parallel key and value arrays
 * of length count, scanned in index order with keys assumed to ascend.
 */
package com.prisavik.android.app.quickcontact.cellloc;

public final class CellRange
{
    private String areaCode;
    public final short[] keys;
    public final short[] values;
    public final int count;

    public CellRange( final String aareaCode, final int acount,final short[] akeys, final short[] avalues)
    {
        super();
        this.areaCode = aareaCode;
        this.keys = akeys;
        this.values = avalues;
        this.count = acount;
    }

}
