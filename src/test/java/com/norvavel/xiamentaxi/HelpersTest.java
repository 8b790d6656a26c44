/*
 * Checks helper rules against the application context that AppTest sets up: mobile-number checks,
 * duration and distance texts, JSON array to row maps, and the stored volume with its fallback.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.norvavel.xiamentaxi.tom.TomTMap;
import com.norvavel.xiamentaxi.tom.TomTime;
import com.norvavel.xiamentaxi.tom.TomUtils;
import com.norvavel.xiamentaxi.tom.TomVolumeUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class HelpersTest extends AppTest {
    // The helpers' rules the app relies on (phone check, route time and distance texts, rows, stored volume)
    @Test
    public void helpersFollowTheirRules() {
        assertTrue(TomUtils.isMobile("13800000001"));
        assertTrue(TomUtils.isMobile("16612345678"));
        // A 16 prefix passes while 165 fails, so the check depends on the third digit too; ten
        // digits or a letter fail.
        assertFalse(TomUtils.isMobile("16512345678"));
        assertFalse(TomUtils.isMobile("12800000001"));
        assertFalse(TomUtils.isMobile("1380000000"));
        assertFalse(TomUtils.isMobile("1380000000a"));

        // 3725 s is 1 h 2 min 5 s: the seconds are dropped, yet 30 s still shows one minute.
        assertEquals("1小时2分钟", TomTime.secondConvertHourMin(3725L));
        assertEquals("1分钟", TomTime.secondConvertHourMin(30L));
        assertEquals("00:00:00", TomTime.secondConvertHourMin(-1L));

        assertEquals("999米", TomTMap.distanceToDistanceStr(999));
        // 12500 m shows as 12 km, so the fraction is dropped.
        assertEquals("12公里", TomTMap.distanceToDistanceStr(12500));

        List<HashMap<String, Object>> rows = TomUtils.jsonArrayToListHashMap(JSON.parseArray("[{\"a\":1,\"b\":2},{\"c\":3}]"));
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0).get("b"));

        // Nothing stored gives 1.0, and a stored text that is not a number falls back to 1.0 as
        // well.
        assertEquals(1.0f, TomVolumeUtil.getVolume(context), 0);
        TomUtils.writeStorage(context, "volume", "0.5");
        assertEquals(0.5f, TomVolumeUtil.getVolume(context), 0);
        TomUtils.writeStorage(context, "volume", "loud");
        assertEquals(1.0f, TomVolumeUtil.getVolume(context), 0);
    }
}
