package com.telvibex.essence_ascendance.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.client.ui.UiBounds;

import java.util.List;

import org.junit.jupiter.api.Test;

class CaptionLayoutTest {
    @Test
    void cardsLiftAboveEveryObstacleAndTheStackStaysAboveCaptions() {
        // The higher obstacle is listed first, so it is only hit after the lift over the lower one.
        List<UiBounds> occupied = List.of(new UiBounds(0, 70, 400, 12), new UiBounds(300, 100, 50, 10));
        assertEquals(new UiBounds(289, 51, 110, 15), CaptionLayout.place(400, 100, 100, 9, occupied));
        UiBounds[] captions = {null, new UiBounds(0, 50, 10, 10), new UiBounds(100, 60, 50, 10), new UiBounds(100, 20, 0, 10)};
        assertEquals(56, CaptionLayout.cardStackBottom(200, 90, 120, captions));
    }
}
