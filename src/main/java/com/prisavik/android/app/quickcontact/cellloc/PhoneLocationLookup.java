/*
 * Maps a phone number to a place name using two raw resources taken from another installed package
 * that answers the "prisavik.action.embed.location" intent. getInstance builds one shared instance
 * from the first such package. Resource loc2 is comma-separated text of code, name and area; loc1
 * is a binary table of per-prefix ranges. getLocation reduces the number to digits. Numbers with a
 * leading zero are looked up by their first four, then three, digits in the area table. Other
 * numbers pass through the range table to a code and then a name. isPopupEnabled combines a stored
 * preference with whether any provider is installed.
 */
package com.prisavik.android.app.quickcontact.cellloc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.util.AppUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PhoneLocationLookup
{
    /**
     * Static and shared by every instance; maps the decimal string of each prefix short from loc1
     * to its CellRange, a repeated prefix replacing the earlier one.
     */
    private static HashMap prefixRanges;
    private static PhoneLocationLookup instance;
    /**
     * Cached provider package names; null means not yet queried, and resetPackages forces a fresh
     * query.
     */
    private static String[] packageNames;
    /**
     * Reused by each getLocation call instead of being allocated per call, so calls on one
     * instance must not overlap.
     */
    private final StringBuilder digits;
    /**
     * codes, names and areas are parallel arrays with one extra trailing slot for the unknown
     * sentinel.
     */
    private int[] codes;
    private String[] names;
    private String[] areas;
    private HashMap codeToName;
    private HashMap nameToCode;
    private HashMap areaToNames;
    /**
     * Both labels come from the app's own strings and stay null until getInstance has run with a
     * non-null context.
     */
    private static String unknownLabel;
    private static String localLabel;

    static
    {
        PhoneLocationLookup.prefixRanges = new HashMap(30);
    }

    /**
     * The context is the provider package's context, so getIdentifier resolves loc2 and loc1 in
     * that package, not in this app.
     */
    private PhoneLocationLookup( final Context context)
    {
        super();
        this.digits = new StringBuilder(20);
        this.codeToName = new HashMap();
        this.nameToCode = new HashMap();
        this.areaToNames = new HashMap();
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        InputStream is = null;
        try
        {
            is = resources.openRawResource(resources.getIdentifier("loc2", "raw", packageName));
            this.loadCodes(is);
            // The stream is closed here on success; after an IOException, the catch below closes
            // it, and whatever was loaded so far stays loaded.
            is.close();
            is = resources.openRawResource(resources.getIdentifier("loc1", "raw", packageName));
            loadRanges(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static final void resetPackages()
    {
        PhoneLocationLookup.packageNames = null;
    }

    private final void loadCodes(final InputStream is)
            throws IOException
    {
        final List list = new ArrayList();
        final List nameList = new ArrayList();
        final List areaList = new ArrayList();
        // Lines are decoded as GBK. Each line must hold at least three comma-separated fields, so
        // "350,X,Y" gives code 350, name X and area Y. A shorter line throws
        // ArrayIndexOutOfBoundsException.
        final BufferedReader br = new BufferedReader(new InputStreamReader(is, "gbk"));

        String str;
        while ((str = br.readLine()) != null)
        {
            final String[] array = str.split(",");
            list.add(Integer.parseInt(array[0]));
            nameList.add(array[1]);
            areaList.add(array[2]);
        }

        this.codes = new int[list.size() + 1];
        this.names = new String[list.size() + 1];
        this.areas = new String[list.size() + 1];
        for (int i = 0; i < list.size(); ++i)
        {
            this.codes[i] = (Integer)list.get(i);
            this.names[i] = (String)nameList.get(i);
            this.areas[i] = (String)areaList.get(i);
        }

        // Adds a sentinel whose code is one more than the last line's, for example 350 gives 351,
        // named unknownLabel. An empty file makes the index -1 and throws.
        this.codes[list.size()] = this.codes[list.size() - 1] + 1;
        this.names[list.size()] = unknownLabel;
        this.areas[list.size()] = unknownLabel;
        // A repeated name keeps the last code in nameToCode. Names sharing one area string are
        // joined with spaces, so areas X with names A and B give X → "A B".
        for (int i = 0; i < this.codes.length; ++i)
        {
            this.codeToName.put(this.codes[i], this.names[i]);
            this.nameToCode.put(this.names[i], this.codes[i]);
            if (this.areaToNames.containsKey(this.areas[i]))
            {
                this.areaToNames.put(this.areas[i], (String)this.areaToNames.get(this.areas[i]) + " " + this.names[i]);
            }
            else
            {
                this.areaToNames.put(this.areas[i], this.names[i]);
            }
        }
    }

    public static final boolean isPopupEnabled(final Context context)
    {
        // A stored value of 4, which is also the default, means switched off.
        if (AppUtils.getAppPreferences(context).getInt("embed.loc.popup.enabled", 4) == 4)
        {
            return false;
        }
        if (PhoneLocationLookup.packageNames == null)
        {
            PhoneLocationLookup.packageNames = getPackageNames(context);
        }
        // Enabled only when at least one provider package answers the intent.
        return PhoneLocationLookup.packageNames.length != 0;
    }

    /**
     * Synchronized so concurrent callers build at most one instance. A null context returns the
     * current instance, which may be null.
     */
    public static final synchronized PhoneLocationLookup getInstance( final Context context)
    {
        if (context == null)
        {
            return PhoneLocationLookup.instance;
        }
        if (PhoneLocationLookup.instance == null)
        {
            try
            {
                // Re-queried on each attempt while no instance exists, so a provider installed
                // later is picked up.
                PhoneLocationLookup.packageNames = getPackageNames(context);
                // The labels must be set before construction, because loadCodes stores
                // unknownLabel in the sentinel slot.
                if (unknownLabel == null)
                {
                    unknownLabel = context.getString(R.string.unknown);
                    localLabel = context.getString(R.string.local);
                }
                if (PhoneLocationLookup.packageNames.length != 0)
                {
                    // With several providers, only the first package in the query order is used.
                    instance = new PhoneLocationLookup(context.createPackageContext(PhoneLocationLookup.packageNames[0], Context.CONTEXT_IGNORE_SECURITY));
                }
            }
            catch (PackageManager.NameNotFoundException ignored)
            {
                // the instance stays null
            }
        }
        // Null when no provider is installed or its package context could not be created; a later
        // call retries.
        return PhoneLocationLookup.instance;
    }

    private final String lookupArea(final String code)
    {
        return (String)this.areaToNames.get(code);
    }

    private static void loadRanges(final InputStream is)
            throws IOException
    {
        final DataInputStream dis = new DataInputStream(is);
        // available() reaching 0 is taken as the end of data. Each record is a prefix short, a
        // pair count, then that many key and value shorts.
        while (dis.available() != 0)
        {
            // The key has no leading zeros, for example short 138 becomes "138", matching
            // getLocation's three-digit substring.
            final String code = String.valueOf(dis.readShort());
            final short lenOfRange = dis.readShort();
            final short[] arrayOfKeys = new short[lenOfRange];
            final short[] arrayOfValues = new short[lenOfRange];
            for (short i = 0; i < lenOfRange; ++i)
            {
                arrayOfKeys[i] = dis.readShort();
                arrayOfValues[i] = dis.readShort();
            }

            prefixRanges.put(code, new CellRange(code, lenOfRange, arrayOfKeys, arrayOfValues));
        }
    }

    /**
     * Queries the same intent as getPackageNames and returns the activities' display labels in the
     * same order; an empty array when none answer.
     */
    public static final String[] getActivityLabels(final Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent("prisavik.action.embed.location");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        final List list = packageManager.queryIntentActivities(intent, 0);
        int count = 0;
        if (list != null)
        {
            count = list.size();
        }

        final String[] array = new String[count];
        for (int i = 0; i < count; ++i)
        {
            final ResolveInfo resolveInfo = (ResolveInfo)list.get(i);
            array[i] = resolveInfo.activityInfo.loadLabel(packageManager).toString();
        }

        return array;
    }

    private static String[] getPackageNames(final Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent("prisavik.action.embed.location");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        final List list = packageManager.queryIntentActivities(intent, 0);
        int count = 0;
        if (list != null)
        {
            count = list.size();
        }

        final String[] array = new String[count];
        for (int i = 0; i < count; ++i)
        {
            final ResolveInfo resolveInfo = (ResolveInfo)list.get(i);
            array[i] = resolveInfo.activityInfo.packageName;
        }

        return array;
    }

    public final String getLocation( final String originNo)
    {
        this.digits.setLength(0);
        if (originNo == null)
        {
            return unknownLabel;
        }
        final int length = originNo.length();

        // The test uses the raw length before filtering, so "12-3456" (7 characters) passes on to
        // digit filtering.
        if (length < 7)
        {
            return localLabel;
        }
        // keep only digits, skipping a leading "+86" country code
        for (int i = 0; i < length; ++i)
        {
            final char ch = originNo.charAt(i);
            if (ch == '+' && i + 2 < length && '8' == originNo.charAt(i + 1) && '6' == originNo.charAt(i + 2))
            {
                i += 2;
            }
            else
            {
                if (ch < '0' || ch > '9')
                {
                    continue;
                }
                this.digits.append(ch);
            }
        }

        final String no = this.digits.toString();
        final int sequenceLen = no.length();
        // After filtering, 5 to 8 digits count as local; for example "+86 8765-4321" gives
        // "87654321".
        if (no.length() >= 5 && no.length() <= 8)
        {
            return localLabel;
        }
        // A leading 0 with more than 7 digits is tried against four-digit, then three-digit, area
        // keys, for example "02112345678" tries "0211" then "021".
        if (no.indexOf("0") == 0)
        {
            if (sequenceLen > 7)
            {
                String area = this.lookupArea(no.substring(0, 4));
                if (area != null)
                {
                    return area;
                }
                area = this.lookupArea(no.substring(0, 3));
                if (area != null)
                {
                    return area;
                }
            }

            return unknownLabel;
        }
        else
        {
            // Digit strings of 7 or fewer characters that reach here return unknownLabel.
            if (sequenceLen > 7)
            {
                String cityCode;
                String specNo;
                final String realNo = no;
                if (realNo.indexOf("+") == 0)
                {
                    cityCode = realNo.substring(3, 6);
                    specNo = realNo.substring(6, 10);
                }
                else
                {
                    // The first three digits choose the range table and the next four form the
                    // key, for example "13800138000" gives prefix "138" and key 13.
                    cityCode = no.substring(0, 3);
                    specNo = no.substring(3, 7);
                }

                final CellRange range = (CellRange)prefixRanges.get(cityCode);
                if (range != null)
                {
                    short code = -1;
                    // Four digits fit in a short, at most 9999.
                    final short identifier = Short.valueOf(specNo);
                    // The scan takes an exact key match; otherwise the value before the first
                    // larger key; or the last value when the key is at least the last key. With
                    // keys {0,10,20}, values {5,6,7} and key 13, it stops at 20 and takes 6.
                    for (int index = 0; index < range.count; ++index)
                    {
                        final short value = range.keys[index];
                        if (value == identifier)
                        {
                            code = range.values[index];
                            break;
                        }
                        if (value > identifier)
                        {
                            // below the first key no range holds the number, and code stays -1
                            if (index > 0)
                            {
                                code = range.values[index - 1];
                            }
                            break;
                        }
                        if (identifier >= range.keys[range.count - 1])
                        {
                            code = range.values[range.count - 1];
                            break;
                        }
                    }

                    // The cast to int makes the lookup match the Integer keys stored by loadCodes.
                    // A code not listed in loc2, such as -1, yields null.
                    return (String)this.codeToName.get((int)code);
                }
            }
            return unknownLabel;
        }
    }
}
