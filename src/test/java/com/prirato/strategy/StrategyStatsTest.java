package com.prirato.strategy;

import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorvirio.higngame.TestGameApplication.Answer;
import com.prirato.strategy.normal.bean.GlobalWithdrawInfo;
import com.prirato.strategy.normal.bean.NormalAssetStock;
import com.prirato.strategy.normal.bean.NormalAssetsInfo;
import com.prirato.strategy.normal.bean.NormalMissionResult;
import com.prirato.strategy.normal.bean.NormalMissionsProgress;
import com.prirato.strategy.normal.bean.NormalStrategyConfig;
import com.prirato.strategy.normal.bean.NormalTransformResult;
import com.prirato.toolbox.bean.PiggyBank;
import com.prirato.strategy.normal.stats.StrategyStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StrategyStatsTest {

    @Test
    public void fetchConfigLoadsTheStrategyOfItsVersion() throws Exception {
        startedServer().set(RoxRoutes.REPLY, "{\"\":{\"\":9}}");
        Answer<NormalStrategyConfig> config = new Answer<>();
        // The config is fetched for version 2; getStrategy(2) then returns the very same object,
        // so the result is kept per version.
        StrategyStats.getInstance().fetchConfig(2, config);
        assertEquals(9, config.await().result.strategyId);
        assertSame(config.result, StrategyStats.getInstance().getStrategy(2).getConfig());
    }

    @Test
    public void missionsAreCompletedReportedAndTheirProgressFetched() throws Exception {
        // One reply serves all three mission variants, the progress fetch and the event report.
        startedServer().set(RoxRoutes.REPLY, "{\"\":{\"\":\"5\"}}");
        StrategyStats stats = StrategyStats.getInstance();
        List<Answer<NormalMissionResult>> missions = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            missions.add(new Answer<NormalMissionResult>());
        }
        stats.completeMission(9, "watch", missions.get(0));
        stats.completeMissionWithValue(9, "watch", 2.5, missions.get(1));
        stats.completeMissionWithRemark(9, "watch", "level 3", missions.get(2));
        for (Answer<NormalMissionResult> mission : missions) {
            // Each of the three completion variants yields an asset amount of 5.0 from the string
            // "5" in the reply.
            assertEquals(5.0, mission.await().result.assetAmount, 0);
        }
        Answer<NormalMissionsProgress> progress = new Answer<>();
        stats.fetchMissionsProgress(9, Arrays.asList("watch", "share"), progress);
        assertEquals(Integer.valueOf(5), progress.await().result.progress.get(""));
        Answer<Boolean> reported = new Answer<>();
        stats.reportEvent(9, "watch", "ad", "done", "{}", reported);
        assertEquals(Boolean.TRUE, reported.await().result);
    }

    @Test
    public void assetsAreQueriedTransformedCheckedAndKept() throws Exception {
        StandInServer server = startedServer();
        // One list reply serves the four stock queries and the piggy bank fetch; each parses the
        // string "100" into its own field.
        server.set(RoxRoutes.REPLY, "{\"\":[{\"\":\"100\"}]}");
        StrategyStats stats = StrategyStats.getInstance();
        List<Answer<List<NormalAssetStock>>> stocks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            stocks.add(new Answer<List<NormalAssetStock>>());
        }
        stats.queryAssetStocks(9, "coin", null, stocks.get(0));
        stats.queryAssetStocksByName(9, "coin", "coin", "day", "watch", stocks.get(1));
        // The withdraw variant takes a GlobalWithdrawInfo in place of the name and period
        // arguments.
        stats.queryAssetStocksByWithdraw(9, "cash_out", new GlobalWithdrawInfo("first", 1.0), stocks.get(2));
        stats.queryAssetStockRemark(9, "coin", stocks.get(3));
        for (Answer<List<NormalAssetStock>> stock : stocks) {
            assertEquals(100.0, stock.await().result.get(0).getAssetAmount(), 0);
        }
        Answer<List<PiggyBank>> banks = new Answer<>();
        stats.fetchPiggyBanks(banks);
        assertEquals(100, banks.await().result.get(0).getId());

        server.set(RoxRoutes.REPLY, "{\"\":{\"\":[{\"\":\"100\"}]}}");
        Answer<NormalAssetsInfo> info = new Answer<>();
        // Besides answering, this call sets totalStockValue, totalWithdraw and the assetStocks map
        // on the singleton, which the assertions below read.
        stats.fetchAssetsInfo(9, info);
        assertEquals(1, info.await().result.assetStocks.size());
        assertEquals(1.0, stats.totalStockValue, 0);
        assertEquals(100.0, stats.totalWithdraw, 0);
        assertEquals(Double.valueOf(100.0), stats.assetStocks.get("100"));

        server.set(RoxRoutes.REPLY, "{\"\":{\"\":\"0.5\"}}");
        Answer<NormalTransformResult> transformed = new Answer<>();
        stats.transform(9, "exchange", 50, transformed);
        assertEquals(0.5, transformed.await().result.amount, 0);
        // Runs both boolean replies so each check is shown to pass the value through rather than
        // default to it.
        for (Boolean said : new Boolean[]{true, false}) {
            server.set(RoxRoutes.REPLY, "{\"\":" + said + "}");
            Answer<Boolean> check = new Answer<>();
            Answer<Boolean> remarkCheck = new Answer<>();
            stats.checkBoolean(9, check);
            stats.checkRemarkBoolean(9, "coin", remarkCheck);
            assertEquals(said, check.await().result);
            assertEquals(said, remarkCheck.await().result);
        }

        server.set(RoxRoutes.REPLY, "{\"\":7}");
        Answer<NormalAssetsInfo> refused = new Answer<>();
        stats.fetchAssetsInfo(9, refused);
        // This reply makes the call fail, and the Answer carries code 7 instead of a result.
        assertEquals(Integer.valueOf(7), refused.await().code);
    }
}
