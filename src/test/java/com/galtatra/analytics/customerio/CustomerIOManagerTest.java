/*
 * Sends Customer.io calls through the manager to the server that the host records, and checks the
 * events, customer updates and deletes stored there. Engine events carry the saved user id and
 * device data, finished events need a saved email, and customers are updated only when an email is
 * given.
 */
package com.galtatra.analytics.customerio;

import com.galtatra.AppCase;
import com.galtatra.GaltaTraNativeInterface;
import com.galtatra.host.Runner;
import com.galtatra.utils.LSUserHandlerUtil;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CustomerIOManagerTest extends AppCase {

    private CustomerIOManager manager;
    /**
     * A copy-on-write list, so callbacks can append replies while the test thread reads it.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();
    private final ApiResponse<String> recorder = new ApiResponse<String>() {
        @Override
        public void onSuccess(String response) {
            replies.add(response);
        }

        @Override
        public void onError(Throwable e) {
            replies.add(e.toString());
        }
    };

    // After AppCase has pointed the app at the Customer.io server.
    @Before
    public void getManager() {
        manager = CustomerIOManager.getInstance();
    }

    private long eventsNamed(String name) {
        // Counts the server's recorded events that have the given name.
        return Runner.customerIO.events.stream().filter(e -> e.get("name").equals(name)).count();
    }

    @Test
    public void engineEventReachesServerWithUserAndDeviceData() throws InterruptedException {
        LSUserHandlerUtil.saveUserEmail("a@b.co");
        GaltaTraNativeInterface.cioEvent("Level1_finished_free", "");
        idleUntil(() -> eventsNamed("Level1_finished_free") == 1);
        Map<String, String> event = Runner.customerIO.events.get(Runner.customerIO.events.size() - 1);
        assertEquals(manager.savedUserID(), event.get("customer"));
        assertEquals("android", event.get("data[device]"));
        assertEquals("en_CU", event.get("data[App_language_code]"));
        assertEquals("en_US", event.get("data[language-setting]"));
    }

    @Test
    public void finishedEventWaitsForEmailAndIsNotDroppedOnceOneIsSaved() throws InterruptedException {
        String id = manager.savedUserID();
        // Two events are sent before any email is saved; the wait below ends once one such event
        // has reached the server after the email is saved.
        manager.sendEvent(id, "Letter_b_finished_level1", new HashMap<String, String>());
        manager.sendEvent(id, "Letter_b_finished_level1", new HashMap<String, String>());
        LSUserHandlerUtil.saveUserEmail("a@b.co");
        manager.sendEvent(id, "Letter_b_finished_level1", new HashMap<String, String>());
        idleUntil(() -> eventsNamed("Letter_b_finished_level1") == 1);
    }

    @Test
    public void customerIsUpdatedOnlyWithEmailAndCanBeDeleted() throws InterruptedException {
        String id = manager.savedUserID();
        manager.updateCustomer(id, "", "1", "", "basic", recorder);
        // A fixed wait is used because the check is that nothing arrives when the email is empty.
        Thread.sleep(200);
        assertFalse(Runner.customerIO.customers.containsKey(id));
        manager.updateCustomer(id, "a@b.co", "1", "", "basic", recorder);
        idleUntil(() -> Runner.customerIO.customers.containsKey(id));
        assertEquals("a@b.co", Runner.customerIO.customers.get(id).get("email"));
        idleUntil(() -> !replies.isEmpty());
        // The server answers the update with an empty JSON object, which is handed to onSuccess.
        assertEquals("{}", replies.get(0));

        // Deleting removes the customer's record from the server.
        manager.deleteCustomer(id, recorder);
        idleUntil(() -> !Runner.customerIO.customers.containsKey(id));
    }
}
