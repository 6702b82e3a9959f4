package com.alnerio.beercrawler;

/**
 * Integer ids for this package's string resources, one constant per name. Code refers to a string
 * by these ids, not by its text. The 123 values fill 2131558400 through 2131558522 with no gaps or
 * repeats, so each id maps to exactly one name.
 */
public final class R$string {
    /**
     * Declaration order carries no meaning. Reordering lines here changes no value, and neither
     * does reordering the resource definitions.
     */
    public static final int terms = 2131558518;
    public static final int about_content = 2131558416;
    public static final int edit = 2131558447;
    public static final int cancel = 2131558423;
    public static final int delete = 2131558437;
    public static final int chat_text = 2131558425;
    public static final int continue_crawl = 2131558426;
    public static final int continue_explain_text = 2131558427;
    public static final int of = 2131558479;
    public static final int step = 2131558516;
    public static final int next = 2131558477;
    public static final int date_explanation = 2131558436;
    public static final int crawl_date = 2131558428;
    public static final int edit_crawl = 2131558448;
    public static final int set_date = 2131558500;
    public static final int start_time = 2131558515;
    public static final int set_time = 2131558502;
    public static final int stop_time = 2131558517;
    public static final int welcome = 2131558522;
    public static final int create_crawl = 2131558431;
    public static final int join_crawl = 2131558464;
    public static final int beerkey = 2131558422;
    public static final int username = 2131558519;
    public static final int nickname = 2131558478;
    public static final int search_map_text = 2131558498;
    public static final int set_location = 2131558501;
    public static final int crawl_name = 2131558430;
    public static final int crawl_description = 2131558429;
    public static final int join = 2131558463;
    public static final int location = 2131558471;
    public static final int group = 2131558458;
    public static final int leave_crawl = 2131558469;
    public static final int pub_type = 2131558485;
    public static final int rejoin_crawl = 2131558487;
    public static final int new_text = 2131558476;
    public static final int rejoin_username = 2131558490;
    public static final int rejoin_explain_text = 2131558489;
    public static final int create_crawl_username = 2131558433;
    public static final int edit_share = 2131558451;
    public static final int create_crawl_beerkey = 2131558432;
    public static final int edit_crawl_beerkey = 2131558449;
    public static final int back = 2131558421;
    public static final int share_explain = 2131558508;
    public static final int edit_crawl_username = 2131558450;
    public static final int share_feeling_txt = 2131558509;
    public static final int feeling_txt = 2131558456;
    public static final int group_explain = 2131558459;
    public static final int save = 2131558497;
    public static final int join_explain_text = 2131558468;
    public static final int join_crawl_beerkey = 2131558465;
    public static final int join_crawl_username = 2131558467;
    public static final int leave_explain_text = 2131558470;
    public static final int remark_txt = 2131558492;
    public static final int join_crawl_nickname = 2131558466;
    public static final int feeling_explain_txt = 2131558455;
    public static final int rejoin_crawl_beerkey = 2131558488;
    public static final int change = 2131558424;
    public static final int custom_drink_explain_drinkname = 2131558434;
    public static final int drink_drinkname = 2131558438;
    public static final int custom_drink_explain_size = 2131558435;
    public static final int drink_explain_drinkname = 2131558439;
    public static final int drink_size = 2131558441;
    public static final int drink_explain_size = 2131558440;
    public static final int place_type_prompt = 2131558480;
    public static final int drink_title_txt = 2131558442;
    public static final int new_drink_txt = 2131558474;
    public static final int send_report_email = 2131558499;
    public static final int explain_beer_mail = 2131558452;
    public static final int import_previous = 2131558461;
    public static final int import_server_previous = 2131558462;
    public static final int from_scratch = 2131558457;
    public static final int pub = 2131558481;
    public static final int add_this_drink = 2131558419;
    public static final int add_pub_etc = 2131558418;
    public static final int add_custom_drink = 2131558417;
    public static final int explain_drink_choice_text = 2131558453;
    public static final int explain_drink_choice_text_user = 2131558454;
    public static final int import_explanation = 2131558460;
    public static final int share_include_link_txt = 2131558511;
    public static final int new_pub_explanation = 2131558475;
    public static final int share_crawl_txt = 2131558504;
    public static final int share_crawl_detail_txt = 2131558503;
    public static final int share_pubs_txt = 2131558514;
    public static final int share_pub_detail_txt = 2131558513;
    public static final int drinks_already_txt = 2131558443;
    public static final int share_friends_txt = 2131558510;
    public static final int share_drunk_txt = 2131558507;
    public static final int share_drink_txt = 2131558506;
    public static final int share_preview_txt = 2131558512;
    public static final int share_drink_detail_txt = 2131558505;
    public static final int pub_name = 2131558483;
    public static final int drunk_score_txt = 2131558446;
    public static final int reminder_title = 2131558495;
    public static final int drunk_score_button_txt = 2131558444;
    public static final int drunk_score_explain_txt = 2131558445;
    public static final int remark_explain_txt = 2131558491;
    public static final int public_check_explanation = 2131558486;
    public static final int reminder_explain_txt = 2131558494;
    public static final int reminder_change = 2131558493;
    public static final int reminder_txt = 2131558496;
    public static final int warning_re_pub = 2131558521;
    public static final int view_old_crawls = 2131558520;
    public static final int pub_plural = 2131558484;
    public static final int pub_explain_text = 2131558482;
    public static final int map_help = 2131558472;
    public static final int map_help_title = 2131558473;
    /**
     * The abc_ names through abc_toolbar_collapse_description follow the AppCompat support
     * library's prefix and sort ahead of this app's own names. They take the lowest ids,
     * 2131558400 to 2131558415.
     */
    public static final int abc_action_bar_home_description = 2131558400;
    public static final int abc_action_bar_up_description = 2131558403;
    public static final int abc_action_menu_overflow_description = 2131558404;
    public static final int abc_action_mode_done = 2131558405;
    public static final int abc_activity_chooser_view_see_all = 2131558406;
    public static final int abc_activitychooserview_choose_application = 2131558407;
    public static final int abc_searchview_description_clear = 2131558408;
    public static final int abc_searchview_description_search = 2131558410;
    public static final int abc_searchview_description_query = 2131558409;
    public static final int abc_searchview_description_submit = 2131558411;
    public static final int abc_searchview_description_voice = 2131558412;
    public static final int abc_shareactionprovider_share_with_application = 2131558414;
    public static final int abc_shareactionprovider_share_with = 2131558413;
    public static final int abc_toolbar_collapse_description = 2131558415;
    /**
     * app_name lies in the middle of the range at 2131558420, between add_this_drink and back,
     * because numbering follows the alphabet.
     */
    public static final int app_name = 2131558420;
    /**
     * The two _format entries sort next to their base names.
     * abc_action_bar_home_description_format is 2131558401, one above
     * abc_action_bar_home_description.
     */
    public static final int abc_action_bar_home_description_format = 2131558401;
    public static final int abc_action_bar_home_subtitle_description_format = 2131558402;
}
