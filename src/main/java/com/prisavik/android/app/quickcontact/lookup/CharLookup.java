/*
 * Maps an upper-case pinyin syllable to the digits that type it on a phone keypad, using two
 * parallel tables in which a syllable and its digit string share an index. codeOf walks the
 * syllable table from the start and returns the digit entry at the first matching index. Both
 * tables must therefore stay aligned entry for entry. There is no other state and no required call
 * order.
 */
package com.prisavik.android.app.quickcontact.lookup;

/**
 * Holds only static members, and codeOf is package-private, so lookups come from classes in the
 * same package. The two tables are static but not final fields, so any code in this class that
 * reassigns them changes every later lookup.
 */
public final class CharLookup {
    // Phone keypad digit sequence of each syllable in pinyin, at the same index.
    private static String[] codes = {
        "948264", "8364", "742", "7426", "7426", "43", "42", "58264", "94264",
        "54264", "743", "7464", "38", "744", "36", "944", "943", "43", "942",
        "42", "74826", "9826", "8464", "74824", "336", "48", "246", "334", "38",
        "54264", "634", "24664", "934", "636", "33", "624", "4826", "34",
        "4824", "936", "626", "626", "7264", "3", "8664", "934", "2", "6", "32",
        "6", "5826", "748", "7424", "34", "936", "736", "36", "9664", "37",
        "4664", "426", "426", "22", "424", "24364", "2464", "5664", "48264",
        "5664", "28", "26", "8264", "536", "24", "2264", "5364", "32", "264",
        "436", "7826", "324", "326", "28", "9468", "326", "326", "434", "24",
        "23", "626", "626", "726", "624", "7664", "524", "48264", "9426", "526",
        "526", "636", "634", "948", "22", "946", "724", "942", "726", "726",
        "943", "3464", "924", "24", "6264", "726", "26", "926", "6826", "26",
        "926", "926", "926", "736", "7436", "68", "6464", "286", "434", "286",
        "284", "2436", "586", "7264", "586", "5364", "3364", "586", "586",
        "436", "4364", "226", "3664", "768", "68", "224", "4364", "424", "6364",
        "64264", "768", "968", "72", "6364", "76", "426", "74", "426", "226",
        "58", "568", "5426", "5426", "62", "5826", "64", "66", "584", "94664",
        "743", "68", "742", "9436", "582", "736", "62", "746", "63", "748",
        "64", "64", "734", "2426", "2426", "58", "548", "546", "7426", "53",
        "7426", "543", "24824", "52", "6664", "542", "24826", "2424", "234",
        "6426", "58", "6426", "236", "54", "884", "886", "53", "886", "52",
        "926", "948", "48", "3364", "946", "9464", "243", "7826", "743", "746",
        "54", "94", "9426", "9426", "94826", "94364", "9424", "768", "368",
        "98", "74664", "2426", "2426", "94824", "54664", "8826", "9264", "96",
        "986", "98", "983", "9826", "668", "568", "468", "92", "784", "2664",
        "786", "786", "7826", "586", "94664", "88", "6426", "6426", "686",
        "484", "482", "83", "268", "2364", "84", "4664", "82", "78", "583",
        "984", "73", "74", "986", "386", "386", "384", "72", "986", "5826",
        "78", "468", "5824", "7664", "7482", "226", "784", "226", "74", "7484",
        "73", "5426", "4264", "5426", "5264", "7486", "786", "786", "7486",
        "868", "2364", "786", "4826", "4824", "78", "783", "7364", "224", "74",
        "968", "7264", "78", "74264", "24264", "9826", "368", "824", "3264",
        "2264", "843", "9426", "9426", "2484", "3426", "724", "3426", "2486",
        "2486", "484", "2826", "94264", "482", "9364", "7464", "9482", "6264",
        "526", "526", "342", "524", "726", "726", "668", "826", "826", "5464",
        "9264", "7364", "236", "3826", "9664", "9486", "9486", "6464", "74364",
        "9484", "486", "646", "74264", "486", "648", "534", "486", "486",
        "643", "5264", "4264", "8426", "748264", "7364", "8426", "9364", "7468",
        "242", "7426", "7426", "248", "983", "2468", "243", "3264", "244",
        "986", "9264", "9464", "94", "248264", "93", "348", "92", "98", "343",
        "93", "643", "92", "546", "5464", "548", "542", "98", "648", "96", "646",
        "543", "94"
    };

    // Pinyin syllables, index-aligned with codes.
    private static String[] pinyin = {
        "ZHUANG", "TENG", "SHA", "SHAO", "SHAN", "GE", "GA", "KUANG", "XIANG",
        "JIANG", "SHE", "QING", "FU", "SHI", "FO", "ZHI", "ZHE", "HE", "ZHA",
        "HA", "SHUAN", "XUAN", "TING", "SHUAI", "FEN", "GU", "BIN", "FEI", "DU",
        "LIANG", "NEI", "CHONG", "ZEI", "NEN", "DE", "MAI", "HUAN", "DI",
        "HUAI", "WEN", "MAN", "MAO", "SANG", "E", "TONG", "WEI", "A", "O",
        "FA", "M", "LUAN", "SHU", "SHAI", "EI", "ZEN", "REN", "EN", "ZONG",
        "ER", "HONG", "HAN", "HAO", "CA", "HAI", "CHENG", "BING", "KONG",
        "HUANG", "LONG", "BU", "BO", "TANG", "KEN", "BI", "BANG", "LENG", "DA",
        "ANG", "GEN", "RUAN", "DAI", "FAN", "CU", "ZHOU", "DAO", "DAN", "GEI",
        "CI", "CE", "NAN", "NAO", "RAO", "NAI", "RONG", "LAI", "GUANG",
        "YIAO", "LAN", "LAO", "MEN", "MEI", "XIU", "BA", "XIN", "PAI", "XIA",
        "PAO", "PAN", "XIE", "DING", "ZAI", "AI", "NANG", "RAN", "AO", "ZAN",
        "NUAN", "AN", "YAN", "YAO", "ZAO", "SEN", "SHEN", "NU", "NING", "CUN",
        "HEI", "CUO", "CUI", "CHEN", "LUO", "RANG", "LUN", "KENG", "DENG",
        "KUO", "KUN", "HEN", "GENG", "BAN", "DONG", "SOU", "OU", "BAI",
        "HENG", "GAI", "MENG", "NIANG", "ROU", "ZOU", "PA", "NENG", "PO",
        "GAO", "PI", "GAN", "BAO", "LU", "KOU", "JIAO", "JIAN", "MA", "JUAN",
        "MI", "MO", "KUI", "XIONG", "QIE", "MU", "QIA", "ZHEN", "KUA", "PEN",
        "NA", "QIN", "NE", "QIU", "NG", "NI", "PEI", "CHAO", "CHAN", "JU",
        "JIU", "JIN", "QIAO", "KE", "QIAN", "JIE", "CHUAI", "KA", "NONG",
        "JIA", "CHUAN", "CHAI", "BEI", "MIAN", "KU", "MIAO", "BEN", "LI",
        "TUI", "TUN", "LE", "TUO", "LA", "WAN", "ZHU", "HU", "FENG", "YIN",
        "XING", "BIE", "SUAN", "PIE", "PIN", "JI", "XI", "ZHAO", "ZHAN",
        "ZHUAN", "ZHENG", "ZHAI", "POU", "DOU", "XU", "QIONG", "BIAO", "BIAN",
        "ZHUAI", "JIONG", "TUAN", "YANG", "WO", "YUN", "WU", "YUE", "YUAN",
        "MOU", "LOU", "HOU", "WA", "RUI", "CONG", "RUO", "RUN", "QUAN", "JUN",
        "ZHONG", "TU", "NIAO", "NIAN", "NUO", "HUI", "HUA", "TE", "COU",
        "BENG", "TI", "GONG", "TA", "SU", "JUE", "ZUI", "SE", "SI", "ZUO",
        "DUN", "DUO", "DUI", "SA", "ZUN", "KUAN", "RU", "GOU", "KUAI", "SONG",
        "SHUA", "CAN", "SUI", "CAO", "RI", "SHUI", "RE", "LIAO", "HANG",
        "LIAN", "LANG", "SHUN", "SUN", "SUO", "SHUO", "TOU", "CENG", "QUN",
        "GUAN", "GUAI", "QU", "QUE", "PENG", "CAI", "QI", "YOU", "PANG", "PU",
        "QIANG", "CHANG", "ZUAN", "FOU", "TAI", "DANG", "CANG", "TIE", "XIAN",
        "XIAO", "CHUI", "DIAO", "SAI", "DIAN", "CHUN", "CHUO", "GUI", "CUAN",
        "ZHANG", "GUA", "WENG", "PING", "ZHUA", "MANG", "KAN", "KAO", "DIA",
        "KAI", "SAO", "SAN", "NOU", "TAO", "TAN", "LING", "WANG", "RENG",
        "CEN", "DUAN", "YONG", "ZHUO", "ZHUN", "MING", "SHENG", "ZHUI", "HUO",
        "MIN", "SHANG", "HUN", "MIU", "LEI", "GUN", "GUO", "MIE", "KANG",
        "GANG", "TIAN", "SHUANG", "SENG", "TIAO", "ZENG", "SHOU", "CHA",
        "PIAO", "PIAN", "CHU", "XUE", "CHOU", "CHE", "FANG", "CHI", "XUN",
        "ZANG", "YING", "ZI", "CHUANG", "ZE", "DIU", "ZA", "ZU", "DIE", "YE",
        "NIE", "YA", "LIN", "JING", "LIU", "LIA", "YU", "NIU", "YO", "NIN",
        "LIE", "YI"
    };

    /**
     * The keypad digits of an upper-case syllable, or null when the table has no such syllable.
     */
    static String codeOf(String syllable) {
        // Does a linear scan over the syllable table, so one lookup costs up to one string
        // comparison per entry, with no map or index built in advance. The mapping is many-to-one:
        // SHAO and SHAN both give 7426, so a digit string cannot be turned back into a single
        // syllable with these tables.
        for (int i = 0; i < pinyin.length; i++) {
            // The match is exact and case-sensitive: "SHA" matches index 2, while "sha" or "Sha"
            // find nothing. A null argument makes every comparison false, because equals on a
            // table entry returns false for null, so the loop runs to the end and the method
            // returns null.
            if (pinyin[i].equals(syllable)) {
                // Reads the digit table at the same index. For example, SHA at index 2 gives
                // "742", from S on key 7, H on key 4 and A on key 2. The first match wins, so if a
                // syllable were listed twice, only the digits at its earlier index would ever be
                // returned.
                return codes[i];
            }
        }
        // Reached only after no entry equals the argument, which covers null, the empty string,
        // lower-case or mixed-case input and syllables missing from the table. Callers must check
        // for null before using the result as a digit string.
        return null;
    }
}
