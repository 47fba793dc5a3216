/*
 * Checks that AdSDKManager.jsonToMap turns nested JSON objects and arrays into Java maps and
 * lists, keeping the order of array elements and their integer values.
 */
package com.raldanex.app.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AdSDKManagerTest {
    @Test
    public void turnsNestedJsonIntoMapsAndLists() throws Exception {
        Map<String, Object> map = AdSDKManager.jsonToMap(new JSONObject("{\"a\":[3,1,{\"b\":[2]}],\"c\":{\"d\":\"e\"}}"));
        assertEquals(Map.of("a", List.of(3, 1, Map.of("b", List.of(2))), "c", Map.of("d", "e")), map);
    }
}
