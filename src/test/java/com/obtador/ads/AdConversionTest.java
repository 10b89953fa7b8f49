/*
 * Tests how an ad response is parsed into AdInfo and how AdConverter turns it into a ConvertedAd.
 * The first test feeds one response that holds every field read and checks a value from each
 * group, then checks an empty AdInfo. The second covers the three outcomes of a conversion: a
 * direct video URL, VAST markup that gets parsed, or null when neither is present.
 */
package com.obtador.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obtador.ads.core.convert.AdConverter;
import com.obtador.ads.core.convert.ConvertedAd;
import com.obtador.ads.d.b.ad.AdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdConversionTest {
    /**
     * Two creatives: the first holds only a click tracker, the second holds the media file, the
     * click-through and another tracker. The parsed result is expected to carry only c2, so the
     * first creative's tracker is not taken.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><AdTitle>Race</AdTitle>"
            + "<Impression>https://t.example/imp</Impression><Creatives>"
            + "<Creative sequence=\"1\"><Linear><VideoClicks><ClickTracking>https://t.example/c1</ClickTracking>"
            + "</VideoClicks></Linear></Creative>"
            + "<Creative sequence=\"2\"><Linear><MediaFiles><MediaFile>https://v.example/race.mp4</MediaFile></MediaFiles>"
            + "<VideoClicks><ClickThrough>https://shop.example/</ClickThrough>"
            + "<ClickTracking>https://t.example/c2</ClickTracking></VideoClicks></Linear></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    /**
     * Wraps a video object in a native block with a title, which is the nesting that convert reads
     * the video from.
     */
    private static AdInfo ad(JSONObject video) throws Exception {
        return AdInfo.fromJson(new JSONObject().put("native", new JSONObject().put("title", "t").put("video", video)));
    }

    @Test
    public void aResponseFillsEveryFieldThatIsRead() throws Exception {
        // The images array mixes a plain string with an object that has a url. Both come out as
        // plain strings in the same order. The tracker keys are spelled exactly as the parser
        // reads them.
        JSONObject root = new JSONObject("{\"banner\":{\"imageurl\":\"https://i.example/b.png\",\"w\":320,\"h\":50},"
                + "\"native\":{\"title\":\"Race\",\"desc\":\"Drive\",\"images\":[\"https://i.example/1.png\",{\"url\":\"https://i.example/2.png\"}],"
                + "\"video\":{\"videourl\":\"https://v.example/a.mp4\"}},\"crid\":\"cr1\",\"price\":1.5,"
                + "\"app\":{\"name\":\"Race\",\"bundle\":\"com.race\",\"downloadnum\":9,\"dn_start\":[\"https://t.example/ds\"]},"
                + "\"imptacker\":[\"https://t.example/i\"],\"clicktracker\":[\"https://t.example/c\"],\"clickaction\":2,"
                + "\"landing\":\"https://l.example/\",\"market_url\":\"market://details?id=com.race\",\"cta\":\"Get\","
                + "\"icontitle\":\"Race!\",\"iconurl\":\"https://i.example/icon.png\",\"source\":\"net\",\"sourcelogo\":\"https://i.example/net.png\","
                + "\"scheme_jump\":[\"race://open\"]}");
        AdInfo ad = AdInfo.fromJson(root);
        assertEquals(50, ad.banner.height);
        assertEquals(Arrays.asList("https://i.example/1.png", "https://i.example/2.png"), ad.nativeInfo.images);
        assertEquals("https://v.example/a.mp4", ad.nativeInfo.video.videoUrl);
        // A delta of 0 is enough because 1.5 is exact in a float.
        assertEquals(1.5f, ad.price, 0);
        assertEquals(Collections.singletonList("https://t.example/ds"), ad.app.downloadStartTrackers);
        assertEquals(Collections.singletonList("https://t.example/i"), ad.impressionTrackers);
        assertEquals("market://details?id=com.race", ad.marketUrl);
        assertEquals("Race!", ad.iconTitle);
        assertEquals("net", ad.source);
        assertEquals("https://i.example/net.png", ad.sourceLogo);
        assertEquals("race://open", ad.schemeJump.schemes.get(0));

        // create gives an ad that has only the slot id and no native block.
        AdInfo empty = AdInfo.create("placement", "request");
        assertEquals("placement", empty.slotId);
        assertNull(empty.nativeInfo);
    }

    @Test
    public void aVideoUrlMarkupOrNeitherConverts() throws Exception {
        // A videourl in the video object gives source type 1, with the URL and crid taken straight
        // from that object.
        ConvertedAd direct = AdConverter.convert(RuntimeEnvironment.getApplication(),
                ad(new JSONObject().put("videourl", "https://v.example/a.mp4").put("title", "A").put("crid", "cr")));
        assertEquals(1, direct.sourceType);
        assertEquals("https://v.example/a.mp4", direct.videoUrl);
        assertEquals("cr", direct.crid);

        // Markup and no URL gives source type 2, with the video, landing page and trackers read
        // from the VAST.
        ConvertedAd parsed = AdConverter.convert(RuntimeEnvironment.getApplication(), ad(new JSONObject().put("admarkup", VAST)));
        assertEquals(2, parsed.sourceType);
        assertEquals("https://v.example/race.mp4", parsed.videoUrl);
        assertEquals("https://shop.example/", parsed.landingUrl);
        assertEquals(Collections.singletonList("https://t.example/imp"), parsed.impressionTrackers);
        assertEquals(Collections.singletonList("https://t.example/c2"), parsed.clickTrackers);

        // Null in three cases: a video with neither a URL nor markup, no native block, and a
        // native block with no video.
        assertNull(AdConverter.convert(RuntimeEnvironment.getApplication(), ad(new JSONObject().put("title", "none"))));
        assertNull(AdConverter.convert(RuntimeEnvironment.getApplication(), AdInfo.fromJson(new JSONObject())));
        assertNull(AdConverter.convert(RuntimeEnvironment.getApplication(), AdInfo.fromJson(new JSONObject().put("native", new JSONObject()))));
    }
}
