/*
 * Drives ULNativeAdvItemCacher through a provider that logs each item request and load and keeps
 * the callback it was handed, so a test can answer a load later by hand. Placements 1 and 5 are
 * embedded ads mapped to the provider parameters p1 and p5. The get helper sends one game request
 * and returns what the provider and the game callbacks logged during that request. The tests check
 * that requests made while a load is pending share that load, that one answer reaches every
 * waiting request, that an answer arriving early is cached, and that a failure reaches every
 * waiter.
 */
package cn.norrovia.core;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The native ad cache over a provider that an ad module hands in. */
@RunWith(RobolectricTestRunner.class)
public class ULNativeAdvItemCacherTest {
    /** What the provider was asked for ("getItem p1", "load p1") and what the game's callbacks got. */
    private final List<String> log = new ArrayList<>();
    /**
     * Holds the callbacks the cacher handed to the provider, in order, so answer.get(0) belongs to
     * the first placement a test requests (p1 in the first test, p5 in the second).
     */
    private final List<ULINativeAdvItemCallback> answer = new ArrayList<>();
    private ULNativeAdvItemCacher cacher;

    @Before
    public void setUp() {
        JsonObject info = JsonObject.readFrom("{\"1\":{\"type\":\"embedded\"},\"5\":{\"type\":\"embedded\"}}");
        // The provider receives the activity, the mapped parameter and the cacher's callback, and
        // it returns an item whose load only logs. Loads therefore finish only when a test calls
        // the stored callback.
        cacher = new ULNativeAdvItemCacher(info, JsonObject.readFrom("{\"1\":\"p1\",\"5\":\"p5\"}"), (activity, advParam, callback) -> {
            log.add("getItem " + advParam);
            answer.add(callback);
            return gameJson -> log.add("load " + advParam);
        });
        cacher.setActivity(Robolectric.buildActivity(Activity.class).get());
    }

    /** A request of the game's, with its own callback. */
    private List<String> get(String advId, String g) {
        // Clearing first makes the returned list hold only what this one request caused.
        log.clear();
        cacher.getAdvItem(advId, new JsonObject().add("g", g), new ULNativeAdvItemCacher.CacheCallback() {
            @Override
            public void onGetAdItem(JsonObject gameJson, Object response) {
                log.add(gameJson.get("g").asString() + " got " + response);
            }

            @Override
            public void onGetAdItemFailed(JsonObject gameJson, Object response, Object error) {
                log.add(gameJson.get("g").asString() + " failed " + error);
            }
        });
        // Returns a copy, so later clears of log do not empty a list that an assertion still
        // holds.
        return new ArrayList<>(log);
    }

    @Test
    public void cachesResponsesPerPlacementAndAnswersWaitingCallbacks() {
        // The first request for 1 creates item p1 and loads it. Request b comes while that load is
        // pending, so it neither creates nor loads anything.
        assertEquals(asList("getItem p1", "load p1"), get("1", "a"));
        assertEquals(asList(), get("1", "b"));
        log.clear();
        // Answering r1 reaches a and b in request order. After that, c gets r1 at once with no new
        // load.
        answer.get(0).onGetItemSuccessed(null, "r1", "p1");
        assertEquals(asList("a got r1", "b got r1"), log);
        assertEquals(singletonList("c got r1"), get("1", "c"));
        assertEquals("r1", cacher.pollUsingItem("1"));
        // a response the item loads ahead goes to the cache, the next request takes it
        answer.get(0).onGetItemSuccessed(null, "r2", "p1");
        // d takes the cached r2 with no new getItem or load. Placement 5 then gets its own item.
        assertEquals(singletonList("d got r2"), get("1", "d"));
        assertEquals(asList("getItem p5", "load p5"), get("5", "e"));
    }

    @Test
    public void failedLoadFailsWaitingCallbacks() {
        get("5", "a");
        get("5", "b");
        log.clear();
        // The no fill error reaches both waiting requests, a then b.
        answer.get(0).onGetItemFailed(null, null, "p5", "no fill");
        assertEquals(asList("a failed no fill", "b failed no fill"), log);
        // After the failure, the next request reuses item p5 and only reloads it. Placement 9 is
        // missing from both JSON objects, so it fails with param is null without the provider
        // being asked.
        assertEquals(singletonList("load p5"), get("5", "c"));
        assertEquals(singletonList("x failed param is null"), get("9", "x"));
    }
}
