/*
 * Tests UserManager's calls against the test server. Each call takes an Answer. A test sets the
 * server's reply, fires calls, then awaits each Answer's result or failure code. The tests cover
 * calls that return user info, yes/no checks, how failures map to codes, and autoLogin switching
 * its request once a pair has been bound.
 */
package com.prirato.base;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static org.junit.Assert.assertEquals;

import com.lorvirio.higngame.TestGameApplication.Answer;
import com.prirato.base.bean.user.QttUserInfo;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.manager.UserManager;
import com.prirato.base.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * A reply whose nested object carries user id u42, which every user-info call must surface.
     */
    private static final String USER_REPLY = "{\"\":{\"\":\"u42\"}}";

    @Test
    public void eachUserCallReachesTheServerAndAnswersTheUser() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, USER_REPLY);
        int before = server.requests("/rox/").size();
        UserManager users = UserManager.getInstance();
        List<Answer<ROXUserInfo>> answers = new ArrayList<>();
        // Eleven answers, one for each user call below.
        for (int i = 0; i < 11; i++) {
            answers.add(new Answer<ROXUserInfo>());
        }
        users.loginWithToken("u", "t", "a", answers.get(0));
        users.queryUserInfo("u", answers.get(1));
        users.queryUserInfoByPair("o", "s", answers.get(2));
        users.queryUserInfoByToken("a", "u", "t", answers.get(3));
        users.bindUserInfo("o", answers.get(4));
        users.bindUserInfoByPair("o", "m", answers.get(5));
        users.bindUserInfoByToken("u", "a", "t", answers.get(6));
        users.refreshUserInfo(answers.get(7));
        users.refreshUserInfoById("u", answers.get(8));
        users.autoLogin(answers.get(9));
        ROXUser.getUserInfo(answers.get(10));
        // All calls read the same reply, so every answer must hold u42.
        for (Answer<ROXUserInfo> answer : answers) {
            assertEquals("u42", answer.await().result.getUserId());
        }
        Answer<String> userId = new Answer<>();
        users.fetchUserId(userId);
        assertEquals("u42", userId.await().result);
        Answer<QttUserInfo> qtt = new Answer<>();
        users.fetchQttUserInfo(qtt);
        assertEquals("u42", qtt.await().result.userId);

        // A successful user call leaves u42 as the SDK's current user id.
        assertEquals("u42", PriraTo.getUserId());
        // Waits for at least as many new requests as the thirteen calls made. Others, such as the
        // user-id report, may also land, hence the >=.
        await(() -> server.requests("/rox/").size() >= before + 13);
    }

    @Test
    public void yesNoChecksAnswerWhatTheServerSays() throws Exception {
        StandInServer server = startedServer();
        UserManager users = UserManager.getInstance();
        // Both values are run through the same calls, so a check that ignored the reply could not
        // pass both rounds.
        for (Boolean said : new Boolean[]{true, false}) {
            server.set(RoxRoutes.REPLY, "{\"\":" + said + "}");
            List<Answer<Boolean>> checks = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                checks.add(new Answer<Boolean>());
            }
            users.verifyUser("m", checks.get(0));
            users.checkUserPair("o", "m", checks.get(1));
            users.checkLoginStatus(checks.get(2));
            ROXUser.bindWallet("ps", "uuid", checks.get(3));
            for (Answer<Boolean> check : checks) {
                assertEquals(said, check.await().result);
            }
        }
    }

    @Test
    public void userCallsPassOnTheFailure() throws Exception {
        StandInServer server = startedServer();
        // Pairs of reply and expected code: an error code in the reply is passed on as 7, no reply
        // gives 5900, an empty object gives 5910 and text that is not JSON gives 5911.
        String[][] cases = {{"{\"\":7}", "7"}, {null, "5900"}, {"{}", "5910"}, {"not json", "5911"}};
        for (String[] failure : cases) {
            server.set(RoxRoutes.REPLY, failure[0]);
            Answer<ROXUserInfo> answer = new Answer<>();
            UserManager.getInstance().queryUserInfo("u", answer);
            assertEquals(Integer.valueOf(failure[1]), answer.await().code);
        }
    }

    @Test
    public void autoLoginBindsANewUserUntilAPairIsKept() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, USER_REPLY);
        PreferenceStore.getInstance().putString(RuntimeEnvironment.getApplication(), "", "", "");
        // The first autoLogin is awaited by its request body, since its Answer is not kept.
        UserManager.getInstance().autoLogin(new Answer<ROXUserInfo>());
        await(() -> last(server).equals("{\"\":\"\"}"));
        Answer<ROXUserInfo> bound = new Answer<>();
        UserManager.getInstance().bindUserInfoByPair("oa", "oa-md5", bound);
        // The bind must finish before the next autoLogin, so that one sees the kept pair and sends
        // a body carrying u42.
        bound.await();
        Answer<ROXUserInfo> again = new Answer<>();
        UserManager.getInstance().autoLogin(again);
        again.await();
        assertEquals("{\"\":\"u42\"}", last(server));
    }

    /** The body of the last user request (the one-time user-id report aside). */
    private static String last(StandInServer server) {
        // Bodies with a sign field are skipped. The latest of the rest wins, or an empty string if
        // there is none.
        String last = "";
        for (StandInServer.Request request : server.requests("/rox/")) {
            if (!request.bodyText().contains("\"sign\"")) {
                last = request.bodyText();
            }
        }
        return last;
    }
}
