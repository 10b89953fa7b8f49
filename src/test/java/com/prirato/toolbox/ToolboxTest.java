package com.prirato.toolbox;

import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static org.junit.Assert.assertEquals;

import com.lorvirio.higngame.TestGameApplication.Answer;
import com.prirato.toolbox.api.PiggyBankApi;
import com.prirato.toolbox.api.PrivacyApi;
import com.prirato.toolbox.bean.PiggyBank;
import com.prirato.toolbox.bean.PrivacyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    @Test
    public void piggyBanksAreListedAndOperated() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, "{\"\":[{\"\":\"3\"}]}");
        Answer<List<PiggyBank>> banks = new Answer<>();
        // The id 3 is parsed from the string "3" in the reply.
        PiggyBankApi.getInstance().getPiggyBanks(banks);
        assertEquals(3, banks.await().result.get(0).getId());

        server.set(RoxRoutes.REPLY, "{\"\":0}");
        Answer<Boolean> operated = new Answer<>();
        PiggyBankApi.getInstance().operatePiggyBank(3, operated);
        assertEquals(Boolean.TRUE, operated.await().result);
        // operatePiggyBank sends the bank id in the request body, checked on the last request made
        // to /rox/.
        assertEquals("{\"\":3}", server.requests("/rox/").get(server.requests("/rox/").size() - 1).bodyText());

        server.set(RoxRoutes.REPLY, "{\"\":7}");
        Answer<List<PiggyBank>> refused = new Answer<>();
        PiggyBankApi.getInstance().getPiggyBanks(refused);
        // This reply makes the list call fail with code 7 instead of returning banks.
        assertEquals(Integer.valueOf(7), refused.await().code);
    }

    @Test
    public void privacyDataIsReadListedAndUpdated() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, "{\"\":{\"\":\"on\"}}");
        Answer<PrivacyInfo> info = new Answer<>();
        PrivacyApi.getInstance().getPrivacyInfo("ads", info);
        assertEquals("on", info.await().result.getValue());

        // The list reply holds two items in order, and the second reads off.
        server.set(RoxRoutes.REPLY, "{\"\":[{\"\":\"on\"},{\"\":\"off\"}]}");
        Answer<List<PrivacyInfo>> list = new Answer<>();
        PrivacyApi.getInstance().getPrivacyInfoList(Arrays.asList("ads", "mail"), list);
        assertEquals("off", list.await().result.get(1).getValue());

        server.set(RoxRoutes.REPLY, "{\"\":0}");
        Answer<Boolean> updated = new Answer<>();
        PrivacyApi.getInstance().updatePrivacyInfo("ads", "off", updated);
        assertEquals(Boolean.TRUE, updated.await().result);
    }

    @Test
    public void privacyRepliesWithoutDataOrWithErrorsFail() throws Exception {
        StandInServer server = startedServer();
        // Each case pairs a reply with its expected code: an empty array gives 5910, an error
        // reply 7, no reply 5900 and the unparsable body [ gives 5911.
        String[][] cases = {{"{\"\":[]}", "5910"}, {"{\"\":7}", "7"}, {null, "5900"}, {"[", "5911"}};
        for (String[] failure : cases) {
            server.set(RoxRoutes.REPLY, failure[0]);
            Answer<List<PrivacyInfo>> list = new Answer<>();
            // A fresh Answer is used each round, so each code comes only from its own reply.
            PrivacyApi.getInstance().getPrivacyInfoList(Arrays.asList("ads"), list);
            assertEquals(Integer.valueOf(failure[1]), list.await().code);
        }
    }
}
