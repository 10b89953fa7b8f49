/*
 * Gson fills each field by its exact name from the server's JSON, so renaming a field leaves it at
 * its default without any error. Fields with initializers keep those values when their key is
 * absent from the JSON. After parsing, nothing changes an instance except fromJson's stamping of
 * createTime, and the getters only read.
 */
package com.tradplus.ads.network.response;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad unit's config from the TradPlus config server, in the server's JSON field names: its ad
 * type, status (0 when the unit serves), how many ads to keep ready, its frequency cap, banner
 * refresh time (ms), how long the config stays valid (s), and its waterfall of sources.
 */
public class ConfigResponse {
    private String adType;
    private int status;
    private String msg;
    /**
     * Defaults to 1 when the JSON has no cacheNum.
     */
    private int cacheNum = 1;
    /**
     * Null when the JSON has no frequency object, so a caller must check before reading the cap.
     */
    private Frequency frequency;
    private long refreshTime;
    /**
     * Starts empty, so getWaterfall returns a list rather than null when the key is absent.
     */
    private List<WaterfallBean> waterfall = new ArrayList<>();
    private String adcolonyZ;
    private RewardedInfo rewardedInfo = new RewardedInfo();
    private int secType;
    /**
     * Milliseconds since the epoch at fetch, unless the JSON itself carries a non-zero createTime.
     */
    private long createTime;
    /**
     * A double, so a fractional number of seconds also parses.
     */
    private double expires;

    /** The config in the JSON text, stamped with the time it was fetched. */
    public static ConfigResponse fromJson(String json, long createTime) {
        // Gson returns null for empty or blank text and throws JsonSyntaxException for malformed
        // text. fromJson does not catch that exception, so it reaches the caller.
        ConfigResponse config = new Gson().fromJson(json, ConfigResponse.class);
        // A createTime already in the JSON is kept. A missing or zero one takes the given time, so
        // a cached config read back during a load is stamped with the time of that read.
        if (config != null && config.createTime == 0) {
            config.createTime = createTime;
        }
        return config;
    }

    public String getAdType() {
        return adType;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getCacheNum() {
        return cacheNum;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public List<WaterfallBean> getWaterfall() {
        return waterfall;
    }

    public String getAdcolonyZ() {
        return adcolonyZ;
    }

    public RewardedInfo getRewardedInfo() {
        return rewardedInfo;
    }

    public int getSecType() {
        return secType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getExpires() {
        return expires;
    }

    /** At most count loads within interval seconds. */
    public static class Frequency {
        private int count;
        private long interval;

        public int getCount() {
            return count;
        }

        public long getInterval() {
            return interval;
        }
    }

    public static class RewardedInfo {
        /**
         * Empty rather than null when absent, so it can be shown without a null check.
         */
        private String monetaryName = "";
        private int monetary;

        public String getMonetaryName() {
            return monetaryName;
        }

        public int getMonetary() {
            return monetary;
        }
    }

    /** One source of the waterfall: its network (id and name) and how it is asked. */
    public static class WaterfallBean {
        /**
         * Each string field starts empty and each nested bean starts built, so a source whose JSON
         * omits them reads as blanks rather than null.
         */
        private String id = "";
        private String name = "";
        /**
         * The underscored names mirror the JSON keys and must stay exactly as they are for Gson to
         * fill them.
         */
        private String adsource_placement_id = "";
        private int ad_size;
        private AdSizeInfo ad_size_info = new AdSizeInfo();
        private int auto_play_video;
        private int video_mute;
        private int video_max_time;
        private int is_template_rendering;
        private int direction;
        private int full_screen_video;
        private int sigmob_type;
        private int ad_format;
        /**
         * A value of 1 marks a header-bidding source, as
         * TradPlusInterstitialConstants.isHeaderBiddingType tests.
         */
        private int new_sort_type;
        /**
         * Kept as the text the server sends; nothing here reads it as a number.
         */
        private String ecpm = "";
        private ConfigBean config = new ConfigBean();

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAdsource_placement_id() {
            return adsource_placement_id;
        }

        public int getAd_size() {
            return ad_size;
        }

        public AdSizeInfo getAd_size_info() {
            return ad_size_info;
        }

        public int getAuto_play_video() {
            return auto_play_video;
        }

        public int getVideo_mute() {
            return video_mute;
        }

        public int getVideo_max_time() {
            return video_max_time;
        }

        public int getIs_template_rendering() {
            return is_template_rendering;
        }

        public int getDirection() {
            return direction;
        }

        public int getFull_screen_video() {
            return full_screen_video;
        }

        public int getSigmob_type() {
            return sigmob_type;
        }

        public int getAd_format() {
            return ad_format;
        }

        public int getNew_sort_type() {
            return new_sort_type;
        }

        public String getEcpm() {
            return ecpm;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public static class AdSizeInfo {
            /**
             * These are boxed Integers, so an explicit JSON null overwrites the 0 default with
             * null. Check for null before unboxing.
             */
            private Integer x = 0;
            private Integer y = 0;

            public Integer getX() {
                return x;
            }

            public Integer getY() {
                return y;
            }
        }

        /** The network's own ids for this source; handed to its adapter by field name. */
        public static class ConfigBean {
            /**
             * Left null when absent, unlike the string fields of WaterfallBean.
             */
            private String placementId;
            private String unitId;
            private String app_signature;
            private String content;

            public String getPlacementId() {
                return placementId;
            }

            public String getUnitId() {
                return unitId;
            }

            public String getApp_signature() {
                return app_signature;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
