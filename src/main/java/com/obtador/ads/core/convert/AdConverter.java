/*
 * Converts a parsed ad into a ConvertedAd and flattens tracker lists into plain URL lists. convert
 * reads only the video inside the ad's native section. It copies that video's fields directly when
 * it has a video URL, and otherwise builds the result from the video's markup. The two list
 * helpers are independent of convert and keep the input order of the trackers they return.
 */
package com.obtador.ads.core.convert;

import android.content.Context;
import android.text.TextUtils;

import com.obtador.ads.core.data.model.MarkupParser;
import com.obtador.ads.core.data.model.SequencedTracker;
import com.obtador.ads.core.data.model.Tracker;
import com.obtador.ads.data.model.VideoInfo;
import com.obtador.ads.d.b.ad.AdInfo;

import java.util.ArrayList;
import java.util.List;

public final class AdConverter {
    /**
     * Returns null when the ad, its native section or the native video is missing, and also when
     * the video has neither a URL nor markup. A non-empty videoUrl wins even if markup is also
     * present.
     */
    public static ConvertedAd convert(Context context, AdInfo ad) {
        if (ad == null || ad.nativeInfo == null || ad.nativeInfo.video == null) {
            return null;
        }
        VideoInfo video = ad.nativeInfo.video;
        ConvertedAd converted = null;
        if (!TextUtils.isEmpty(video.videoUrl)) {
            converted = new ConvertedAd();
            converted.videoUrl = video.videoUrl;
            converted.logo = video.logo;
            converted.coverImageUrl = video.coverImageUrl;
            converted.coverImageWidth = video.coverImageWidth;
            converted.coverImageHeight = video.coverImageHeight;
            converted.title = video.title;
            converted.desc = video.desc;
            converted.iconUrl = video.iconUrl;
            converted.iconTitle = video.iconTitle;
            converted.ctaText = video.ctaText;
            converted.landingUrl = video.landingUrl;
            converted.marketUrl = video.marketUrl;
            converted.app = video.app;
            converted.downloadCount = video.downloadCount;
            converted.score = video.score;
            converted.impressionTrackers = video.impressionTrackers;
            converted.clickTrackers = video.clickTrackers;
            converted.crid = video.crid;
            converted.price = video.price;
            converted.sourceType = 1; // built from the direct video url
        } else if (!TextUtils.isEmpty(video.adMarkup)) {
            // The markup is given both to the parser's constructor and to parse, together with a
            // new empty list. The parsed result is then turned into a ConvertedAd by fromParsed.
            converted = ConvertedAd.fromParsed(new MarkupParser(video.adMarkup, context).parse(video.adMarkup, new ArrayList<String>()));
            converted.sourceType = 2; // built from the parsed markup
        }
        return converted;
    }

    /**
     * The trackers list must not be null, because the for-each loop would throw a
     * NullPointerException. Each tracker adds one entry, so duplicate URLs stay duplicated.
     */
    public static ArrayList<String> toStringList(List<Tracker> trackers) {
        ArrayList<String> trackerStrings = new ArrayList<String>();
        for (Tracker it : trackers) {
            trackerStrings.add(it.url);
        }
        return trackerStrings;
    }

    public static ArrayList<String> filterStrings(List<SequencedTracker> trackers, float sequence) {
        ArrayList<String> trackerStrings = new ArrayList<String>();
        for (SequencedTracker t: trackers) {
            // Uses exact float equality, so filtering on 1.0f keeps trackers with sequence 1.0 and
            // drops one with 1.0001 or 0.5. An empty result means that no tracker had exactly that
            // sequence.
            if (t.sequence == sequence) {
                trackerStrings.add(t.url);
            }
        }
        return trackerStrings;
    }
}
