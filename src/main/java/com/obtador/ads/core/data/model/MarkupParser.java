package com.obtador.ads.core.data.model;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the VAST markup of a video ad: the ad's title and description, its impression trackers,
 * and its linear creatives, each with a sequence number (1 where it gives none), media files, click
 * through and click trackers. The creative that plays is the first linear one with a media file.
 * A wrapper's ad tag URI is added to the wrapper list; its ad is not fetched here.
 */
public class MarkupParser {

    /** What the markup holds. */
    public static class Parsed {
        public String title;
        public String desc;
        public String videoUrl;
        public String landingUrl;
        /** The sequence number of the creative that plays. */
        public float sequence = 1;
        public final List<Tracker> impressionTrackers = new ArrayList<>();
        public final List<SequencedTracker> clickTrackers = new ArrayList<>();
    }

    private final String markup;
    private final Context context;

    public MarkupParser(String markup, Context context) {
        this.markup = markup;
        this.context = context;
    }

    /** The markup's ad; an empty one where the markup can't be read. */
    public Parsed parse(String markup, ArrayList<String> wrapperUris) {
        Parsed parsed = new Parsed();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(markup.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            parsed.title = text(root, "AdTitle");
            parsed.desc = text(root, "Description");
            for (Element impression : elements(root, "Impression")) {
                parsed.impressionTrackers.add(new Tracker(impression.getTextContent().trim()));
            }
            for (Element uri : elements(root, "VASTAdTagURI")) {
                wrapperUris.add(uri.getTextContent().trim());
            }
            for (Element creative : elements(root, "Creative")) {
                if (elements(creative, "Linear").isEmpty()) {
                    continue;
                }
                String sequenceText = creative.getAttribute("sequence");
                float sequence = sequenceText.isEmpty() ? 1 : Float.parseFloat(sequenceText);
                for (Element click : elements(creative, "ClickTracking")) {
                    parsed.clickTrackers.add(new SequencedTracker(sequence, click.getTextContent().trim()));
                }
                String media = text(creative, "MediaFile");
                if (parsed.videoUrl == null && media != null) {
                    parsed.videoUrl = media;
                    parsed.landingUrl = text(creative, "ClickThrough");
                    parsed.sequence = sequence;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                found.add((Element) nodes.item(i));
            }
        }
        return found;
    }

    /** The trimmed text of the first element of that name, or null. */
    private static String text(Element parent, String name) {
        List<Element> found = elements(parent, name);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }
}
