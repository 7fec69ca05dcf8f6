/*
 * Extends RecommendInfo with the fields of one promotion activity: activity, zone, province and
 * group codes, its name and logos, integer flags for main view display, ordering, counts, public
 * status and module type, and the zone and rule URLs.
 */
package com.torrono.imusic.kalaok.model;

/**
 *  流量推广活动信息
 */
public class PopularizeInfo extends RecommendInfo
{
	private static final long serialVersionUID = 1L;
	
    public String act_code;
    public String zone_code;
    public String province_code;
    public String group_code;
    public String act_name;
    public String zone_make;
    public String act_logo;
    public int if_main_view;
    public String main_view_logo;
    public int act_make;
    public int order_type;
    public String board_order_type;
    public int group_count;
    public int zone_count;
    public int isPublic;
    public int module_type;
    public String zone_url;
    public String rule_url;
}
