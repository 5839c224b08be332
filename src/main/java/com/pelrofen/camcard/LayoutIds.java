/*
 * Maps the names that older screens use onto the generated R.layout ids of com.pelrofen.BCRLite,
 * so each screen can open a layout by the name it was written against. Each field only copies one
 * id. The names mix camelCase and upper case as callers spell them, and some differ from the
 * resource file name.
 */
package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The layout resources under the names the older screens use.
 */
public final class LayoutIds {
    /**
     * Upper-case and lower-case names hold the same kind of plain R.layout id; the case says
     * nothing about the layout.
     */
    public static final int ACTIVITY_CHOOSE_REGISTER = R.layout.activity_choose_register;
    public static final int ACTIVITY_INTRO_BENEFIT = R.layout.activity_intro_benefit;
    /**
     * Here the Java name differs from the resource: adLayout reads ad_layout. The same holds for
     * appItem, debugLayout, exchangePopup, myCardActivity, passwordDialog and screenIndicator.
     * Renaming a layout file changes its R.layout name, and the field here must be changed to
     * match.
     */
    public static final int adLayout = R.layout.ad_layout;
    public static final int alarm_notification = R.layout.alarm_notification;
    public static final int appItem = R.layout.app_item;
    public static final int backup_list_dialog = R.layout.backup_list_dialog;
    public static final int backup_list_item = R.layout.backup_list_item;
    public static final int bcrgroup_item_multiselect = R.layout.bcrgroup_item_multiselect;
    public static final int bcrgroup_multiselect = R.layout.bcrgroup_multiselect;
    public static final int card_action_popup = R.layout.card_action_popup;
    public static final int card_holder_list = R.layout.card_holder_list;
    public static final int card_list_item = R.layout.card_list_item;
    public static final int card_view = R.layout.card_view;
    public static final int cc618_my_card_pages = R.layout.cc618_my_card_pages;
    public static final int confirm_dialog = R.layout.confirm_dialog;
    public static final int deal_image = R.layout.deal_image;
    public static final int debugLayout = R.layout.debug_layout;
    public static final int dialog_group_name = R.layout.dialog_group_name;
    public static final int dialog_sort = R.layout.dialog_sort;
    /**
     * enter_password_dialog, password_dialog and set_password_dialog are three separate layouts;
     * each field points to exactly one of them, so swapping them shows the wrong dialog.
     */
    public static final int enter_password_dialog = R.layout.enter_password_dialog;
    public static final int exchangePopup = R.layout.exchange_popup;
    public static final int floating_letter = R.layout.floating_letter;
    public static final int group_action_popup = R.layout.group_action_popup;
    public static final int group_guide_popup = R.layout.group_guide_popup;
    public static final int group_list_header = R.layout.group_list_header;
    public static final int group_list_item = R.layout.group_list_item;
    public static final int help_activity = R.layout.help_activity;
    public static final int intro_card_item = R.layout.intro_card_item;
    public static final int intro_cards = R.layout.intro_cards;
    public static final int linkedin_login = R.layout.linkedin_login;
    public static final int linkedin_search_item = R.layout.linkedin_search_item;
    public static final int linkedin_search_list = R.layout.linkedin_search_list;
    public static final int main = R.layout.main;
    public static final int myCardActivity = R.layout.my_card_activity;
    public static final int passwordDialog = R.layout.password_dialog;
    public static final int popup_menu = R.layout.popup_menu;
    public static final int screenIndicator = R.layout.screen_indicator;
    public static final int search_type_item = R.layout.search_type_item;
    public static final int set_password_dialog = R.layout.set_password_dialog;
    public static final int update_dialog = R.layout.update_dialog;
}
