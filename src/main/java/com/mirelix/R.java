package com.mirelix;

public final class R {
  private R() {
  }

  public static final class color {
    public static int accent = 0x7f060019;

    public static int background = 0x7f06001e;

    public static int category_entertainment = 0x7f060031;

    public static int category_news = 0x7f060032;

    public static int category_religious = 0x7f060033;

    public static int genre_drama = 0x7f060075;

    public static int genre_movies = 0x7f060076;

    public static int genre_news = 0x7f060077;

    public static int genre_religious = 0x7f060078;

    public static int genre_sports = 0x7f060079;

    public static int hc_background = 0x7f06007a;

    public static int hc_text = 0x7f06007b;

    public static int live_red = 0x7f0600b3;

    public static int primary = 0x7f060345;

    public static int primary_dark = 0x7f060346;

    public static int secondary = 0x7f060351;

    public static int surface = 0x7f060356;

    public static int text_primary = 0x7f06035d;

    public static int text_secondary = 0x7f06035e;

    private color() {
    }
  }

  public static final class drawable {
    public static int banner = 0x7f08007a;

    public static int bg_card_gradient = 0x7f08007b;

    public static int bg_channel_placeholder = 0x7f08007c;

    public static int ic_banner = 0x7f0800ef;

    public static int ic_launcher_background = 0x7f0800f9;

    public static int ic_launcher_foreground = 0x7f0800fa;

    private drawable() {
    }
  }

  public static final class font {
    public static int noto_sans_bengali = 0x7f090000;

    public static int noto_sans_bengali_bold = 0x7f090001;

    public static int noto_sans_bengali_regular = 0x7f090002;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;

    private mipmap() {
    }
  }

  public static final class raw {
    public static int seed_channels = 0x7f120005;

    private raw() {
    }
  }

  public static final class string {
    public static int about = 0x7f13001b;

    public static int about_description = 0x7f13001c;

    public static int accessibility = 0x7f13001d;

    public static int account = 0x7f13001e;

    public static int active_subscription = 0x7f13001f;

    public static int add_custom_channel = 0x7f130020;

    public static int already_have_account = 0x7f130021;

    public static int already_paid = 0x7f130022;

    public static int app_name = 0x7f130024;

    public static int app_restarted = 0x7f130025;

    public static int app_tagline = 0x7f130026;

    public static int app_update = 0x7f130027;

    public static int audio_only = 0x7f130029;

    public static int back_button = 0x7f13002b;

    public static int build_version = 0x7f13021f;

    public static int cancel = 0x7f130039;

    public static int catch_up = 0x7f13003a;

    public static int category_all = 0x7f13003b;

    public static int channel_block_pin = 0x7f13003c;

    public static int channel_load_error = 0x7f13003d;

    public static int channel_not_found = 0x7f13003e;

    public static int channel_unavailable = 0x7f13003f;

    public static int channels_count = 0x7f130040;

    public static int check_for_updates = 0x7f130220;

    public static int checking_connection = 0x7f130044;

    public static int checking_subscription = 0x7f130045;

    public static int choose_payment_method = 0x7f130046;

    public static int connected_to_tv = 0x7f13005c;

    public static int connection_lost = 0x7f13005d;

    public static int contact_admin = 0x7f13005e;

    public static int continue_watching = 0x7f13005f;

    public static int create_account = 0x7f130060;

    public static int create_account_link = 0x7f130061;

    public static int create_profile = 0x7f130062;

    public static int creating_account = 0x7f130063;

    public static int creating_checkout = 0x7f130064;

    public static int custom_sources = 0x7f130065;

    public static int display_name_placeholder = 0x7f130069;

    public static int done = 0x7f13006a;

    public static int email_placeholder = 0x7f13006c;

    public static int enter_name = 0x7f13006d;

    public static int enter_pairing_code = 0x7f13006e;

    public static int enter_pin = 0x7f13006f;

    public static int entertainment_category = 0x7f130070;

    public static int explore_more = 0x7f1300a9;

    public static int favourite = 0x7f1300ad;

    public static int feedback = 0x7f1300af;

    public static int feedback_cancel = 0x7f1300b0;

    public static int feedback_category = 0x7f1300b1;

    public static int feedback_message_label = 0x7f1300b2;

    public static int feedback_placeholder = 0x7f1300b3;

    public static int feedback_send = 0x7f1300b4;

    public static int feedback_sending = 0x7f1300b5;

    public static int feedback_thanks = 0x7f1300b6;

    public static int feedback_thanks_detail = 0x7f1300b7;

    public static int gcm_defaultSenderId = 0x7f1300b8;

    public static int generate_new_code = 0x7f1300b9;

    public static int generating_code = 0x7f1300ba;

    public static int goodnight = 0x7f1300bb;

    public static int google_api_key = 0x7f1300bc;

    public static int google_app_id = 0x7f1300bd;

    public static int google_crash_reporting_api_key = 0x7f1300be;

    public static int google_storage_bucket = 0x7f1300bf;

    public static int high_contrast = 0x7f1300c1;

    public static int lang_bengali = 0x7f130221;

    public static int lang_english = 0x7f130222;

    public static int lang_system = 0x7f130223;

    public static int language = 0x7f1300c6;

    public static int language_section = 0x7f1300c7;

    public static int legal = 0x7f1300ee;

    public static int link_failed = 0x7f1300ef;

    public static int link_success = 0x7f1300f0;

    public static int link_to_tv = 0x7f1300f1;

    public static int linked_devices = 0x7f1300f2;

    public static int linking = 0x7f1300f3;

    public static int live = 0x7f1300f4;

    public static int live_badge = 0x7f1300f5;

    public static int logging_out = 0x7f1300f6;

    public static int logout = 0x7f1300f7;

    public static int minutes_remaining = 0x7f13015c;

    public static int movies = 0x7f13015d;

    public static int music_category = 0x7f13019c;

    public static int mute = 0x7f13019d;

    public static int news_category = 0x7f13019f;

    public static int next = 0x7f1301a0;

    public static int no_results = 0x7f1301a1;

    public static int no_results_detail = 0x7f1301a2;

    public static int no_subscription = 0x7f1301a3;

    public static int not_connected = 0x7f1301a4;

    public static int now_playing = 0x7f1301a6;

    public static int number_pad = 0x7f1301a7;

    public static int off_badge = 0x7f1301a9;

    public static int off_option = 0x7f1301aa;

    public static int offline = 0x7f1301ab;

    public static int on_option = 0x7f1301ad;

    public static int opening_in_browser = 0x7f1301ae;

    public static int opening_in_youtube = 0x7f1301af;

    public static int opens_in_browser = 0x7f1301b0;

    public static int overlay_timeout = 0x7f1301b2;

    public static int pair_with_phone = 0x7f1301b3;

    public static int pairing_code_instruction = 0x7f1301b4;

    public static int pairing_code_label = 0x7f1301b5;

    public static int pairing_error = 0x7f1301b6;

    public static int pairing_expired = 0x7f1301b7;

    public static int pairing_expires_in = 0x7f1301b8;

    public static int pairing_instructions = 0x7f1301b9;

    public static int parental_controls = 0x7f1301ba;

    public static int password_placeholder = 0x7f1301bb;

    public static int pause_playback = 0x7f1301c1;

    public static int pay_on_this_device = 0x7f1301c2;

    public static int payment_confirmed = 0x7f1301c3;

    public static int phone_connected = 0x7f1301c4;

    public static int phone_paired = 0x7f1301c5;

    public static int phone_pairing = 0x7f1301c6;

    public static int pick_favourites = 0x7f1301c7;

    public static int play_playback = 0x7f1301c8;

    public static int playback = 0x7f1301c9;

    public static int playback_quality = 0x7f1301ca;

    public static int please_restart = 0x7f1301cb;

    public static int press_any_button_resume = 0x7f1301cc;

    public static int privacy_policy = 0x7f1301cd;

    public static int profile = 0x7f130224;

    public static int profiles = 0x7f1301ce;

    public static int project_id = 0x7f1301cf;

    public static int quality = 0x7f1301d0;

    public static int quality_auto = 0x7f1301d1;

    public static int recent_searches = 0x7f1301d4;

    public static int religious_category = 0x7f1301d5;

    public static int reminders = 0x7f1301d6;

    public static int resume = 0x7f1301d7;

    public static int resume_play = 0x7f1301d8;

    public static int retry_format = 0x7f1301d9;

    public static int saved_shows = 0x7f1301da;

    public static int scan_qr_instruction = 0x7f1301db;

    public static int scan_to_pay = 0x7f1301dc;

    public static int search = 0x7f1301dd;

    public static int search_hint = 0x7f1301de;

    public static int select_language = 0x7f1301e3;

    public static int send_feedback = 0x7f1301e5;

    public static int settings = 0x7f1301e6;

    public static int settings_help = 0x7f130225;

    public static int sign_in = 0x7f1301e9;

    public static int signing_in = 0x7f1301ea;

    public static int skip = 0x7f1301eb;

    public static int skip_for_now = 0x7f1301ec;

    public static int sleep_timer = 0x7f1301ed;

    public static int sleep_timer_cancel = 0x7f1301ee;

    public static int sleep_timer_default = 0x7f1301ef;

    public static int sleep_timer_minutes = 0x7f1301f0;

    public static int sleep_timer_set = 0x7f1301f1;

    public static int sleep_timer_warning = 0x7f1301f2;

    public static int subscription_expires = 0x7f1301f4;

    public static int subscription_required = 0x7f1301f5;

    public static int subscription_required_detail = 0x7f1301f6;

    public static int subscription_status = 0x7f1301f7;

    public static int subtitles = 0x7f1301f8;

    public static int switch_channel_button = 0x7f1301f9;

    public static int switch_profile = 0x7f1301fa;

    public static int sync_error = 0x7f1301fc;

    public static int synced = 0x7f1301fd;

    public static int syncing = 0x7f1301fe;

    public static int tab_guide = 0x7f130200;

    public static int tab_remote = 0x7f130201;

    public static int tab_settings = 0x7f130202;

    public static int tab_watch = 0x7f130203;

    public static int tap_to_pair = 0x7f130204;

    public static int terms_of_service = 0x7f130206;

    public static int text_size = 0x7f130207;

    public static int text_size_extra_large = 0x7f130208;

    public static int text_size_large = 0x7f130209;

    public static int text_size_normal = 0x7f13020a;

    public static int try_another_channel = 0x7f13020d;

    public static int tv_guide = 0x7f13020e;

    public static int unfavourite = 0x7f13020f;

    public static int unlink_tv = 0x7f130210;

    public static int unmute = 0x7f130211;

    public static int unpair_phone = 0x7f130212;

    public static int update_available = 0x7f130213;

    public static int update_now = 0x7f130214;

    public static int update_required = 0x7f130215;

    public static int version_label = 0x7f130216;

    public static int video_on_demand = 0x7f130217;

    public static int vod_short = 0x7f130218;

    public static int volume = 0x7f130219;

    public static int waiting_for_payment = 0x7f13021a;

    public static int waiting_for_phone = 0x7f13021b;

    public static int watch_later = 0x7f13021c;

    public static int your_channels = 0x7f13021d;

    public static int youtube_badge = 0x7f13021e;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_BabaTV = 0x7f140261;

    public static int Theme_BabaTV_Splash = 0x7f140262;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 0x7f170000;

    public static int network_security_config = 0x7f170001;

    private xml() {
    }
  }
}
