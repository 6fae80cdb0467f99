/*
 * Generates a random walk of coordinate pairs as BigDecimals with six decimal places.
 */
package com.template.common.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RandomTrackAlgorithm {

    // 从起点随机游走20个[经度, 纬度]点，每步每个方向不超过0.001
    public static List<List<BigDecimal>> getPosition() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        BigDecimal lng = new BigDecimal("114.440000");
        BigDecimal lat = new BigDecimal("28.110000");
        List<List<BigDecimal>> track = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // The point is recorded before stepping, so the first entry is exactly the start and
            // 19 steps separate the 20 points.
            track.add(List.of(lng, lat));
            // nextInt(-1000, 1001) yields -1000 to 1000, and scale 6 turns that into -0.001000 to
            // 0.001000; for example, 437 becomes 0.000437.
            lng = lng.add(BigDecimal.valueOf(random.nextInt(-1000, 1001), 6));
            lat = lat.add(BigDecimal.valueOf(random.nextInt(-1000, 1001), 6));
        }
        return track;
    }
}
