package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import cn.norrovia.WithStandInServer;
import cn.norrovia.GameHarness;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.ExampleRun;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lifecycle to the modules and to the game (its own JVM: the game's destroy ends ULUc). */
@RunWith(RobolectricTestRunner.class)
public class ChannelLifecycleTest extends WithStandInServer {
    /** The cmd and the lifeCycle or code of each answer the game got since from. */
    private static List<String> since(int from) {
        List<String> answers = new ArrayList<>();
        for (String msg : ExampleGameActivity.received.subList(from, ExampleGameActivity.received.size())) {
            JsonObject answer = JsonObject.readFrom(msg);
            JsonObject data = answer.get("data").asObject();
            // Lifecycle answers show their phase, every other answer shows its code.
            answers.add(answer.get("cmd").asString() + " " + (data.get("lifeCycle") != null ? data.get("lifeCycle").asString() : data.get("code")));
        }
        return answers;
    }

    @Test
    public void lifecycleReachesTheModulesAndDestroyUnregistersUc() {
        ExampleRun.launch();
        List<String> calls = new ArrayList<>();
        // No reference is kept: building the module must register it, or calls stays empty.
        new ULUc() { // one more ULILifeCycle module, that records what reaches it
            @Override
            public void onResume() {
                calls.add("onResume");
            }

            @Override
            public void onPause() {
                calls.add("onPause");
            }
        };
        // Marks where the answers caused by this part begin.
        int from = ExampleGameActivity.received.size();
        ExampleRun.current.pause().resume();
        // settle lets posted calls reach the modules before they are checked.
        ExampleRun.settle();
        assertEquals(Arrays.asList("onPause", "onResume"), calls);
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/exitGame\",\"data\":{}}");
        ExampleRun.settle();
        // While ULUc is registered, exitGame is answered with 1.
        assertEquals(Arrays.asList("/c/lifeCycle onPause", "/c/lifeCycle onResume", "/c/exitGame 1"), since(from));

        // Destroying the game unregisters ULUc, which is why this class needs its own JVM.
        ExampleRun.current.pause().stop().destroy();
        ExampleRun.settle();
        from = ExampleGameActivity.received.size();
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/exitGame\",\"data\":{}}"); // the UC SDK's answer no longer reaches ULUc
        ExampleRun.settle();
        // Nothing at all is answered afterwards, not even a fallback answer.
        assertEquals(Arrays.asList(), since(from));
    }
}
