package com.obtador.ads.core.convert;

import com.obtador.ads.core.data.model.MarkupParser;

import java.util.ArrayList;

/** A video creative ready to show, built from an ad's video URL (source type 1) or markup (2). */
public class ConvertedAd {
    public String videoUrl;
    public String logo;
    public String coverImageUrl;
    public int coverImageWidth;
    public int coverImageHeight;
    public String title;
    public String desc;
    public String iconUrl;
    public String iconTitle;
    public String ctaText;
    public String landingUrl;
    public String marketUrl;
    public String app;
    public int downloadCount;
    public float score;
    public ArrayList<String> impressionTrackers;
    public ArrayList<String> clickTrackers;
    public String crid;
    public float price;
    public int sourceType;

    /** The creative of the parsed markup, with the click trackers of the creative that plays. */
    public static ConvertedAd fromParsed(MarkupParser.Parsed parsed) {
        ConvertedAd converted = new ConvertedAd();
        converted.videoUrl = parsed.videoUrl;
        converted.title = parsed.title;
        converted.desc = parsed.desc;
        converted.landingUrl = parsed.landingUrl;
        converted.impressionTrackers = AdConverter.toStringList(parsed.impressionTrackers);
        converted.clickTrackers = AdConverter.filterStrings(parsed.clickTrackers, parsed.sequence);
        return converted;
    }
}
