package cn.elnonia.app;

public final class R {
  public static final class string {
    private string() {}

    public static int vm_time_left = 2131822134;

    public static int workshop_task_needs_attention = 2131822147;

    public static int you_doing_disable_account = 2131822158;

    public static int yundou_balance = 2131822159;

    public static int yundou_tip = 2131822160;

    public static int weixin = 2131822144;

    public static int warning_data_clear = 2131822139;

    public static int watch_only = 2131822140;

    public static int wechat_login = 2131822141;

    public static int wechat_not_installed = 2131822142;

    public static int wechat_pay = 2131822143;

    public static int workshop_task_queued = 2131822148;

    public static int workshop_task_running = 2131822149;

    public static int workshop_task_scheduled = 2131822150;

    public static int wrong_good_count = 2131822151;

    public static int xpopup_save = 2131822155;

    public static int vmos_purchase_agreement = 2131822135;

    public static int vmos_vip = 2131822136;

    public static int vmos_vip_purchase_agreement = 2131822137;

    public static int wait_image_updating = 2131822138;

    public static int workshop_task_default_title = 2131822146;

    public static int wifi = 2131822145;
  }

  public static final class style {
    private style() {}

    public static int CaptchaDialog = 2131886365;

    public static int DefaultButtonStyle = 2131886369;

    public static int RuntimeAssistantDialog = 2131886462;

    public static int Theme_CloudVMOS_Dialog = 2131886667;

    public static int TransparentEdit = 2131886861;

    public static int Transparent_Dialog = 2131886862;

    public static int WelfareGroupSectionTitle = 2131886863;

    public static int ActivityFullScreenTheme = 2131886080;

    public static int BottomSheetDialog = 2131886364;

    public static int Dialog_FullScreen = 2131886371;

    public static int DefaultButtonStyle_30BF8F = 2131886370;

    public static int DialogWarmCancelButtonStyle = 2131886372;

    public static int DialogWarmConfirmButtonStyle = 2131886373;

    public static int FbChip = 2131886374;

    public static int FbSectionLabel = 2131886375;

    public static int FbTab = 2131886376;

    public static int FullDialogTheme = 2131886377;

    public static int FullScreenTheme = 2131886378;

    public static int GreyButtonStyle = 2131886379;

    public static int LoginPrimaryButtonStyle = 2131886380;

    public static int MineHomeGridIcon = 2131886403;

    public static int MineHomeGridItem = 2131886404;

    public static int MineHomeGridText = 2131886405;

    public static int MineHomeIconChipBlue = 2131886407;

    public static int MineHomeIconChipGreen = 2131886408;

    public static int MineHomeIconChipPurple = 2131886409;

    public static int MineHomeQuickAction = 2131886410;

    public static int MineHomeQuickText = 2131886411;

    public static int MineRibbonTextStyle = 2131886412;

    public static int MyMaterialCardView = 2131886413;

    public static int OrderDetailLabel = 2131886414;

    public static int OrderDetailValue = 2131886415;

    public static int Theme_CloudVMOS = 2131886666;

    public static int RedButtonStyle = 2131886444;

    public static int SplashAppTheme = 2131886517;

    public static int WsBottomSheetAnim = 2131887236;

    public static int bottomSheetStyleWrapper = 2131887241;

    public static int MineHomeIcon = 2131886406;

    public static int PcDivider = 2131886416;

    public static int PcRow = 2131886417;

    public static int PcRowArrow = 2131886418;

    public static int PcRowLabel = 2131886419;

    public static int PcRowValue = 2131886420;
  }

  public static final class styleable {
    private styleable() {}

    public static int ArcProgress_arc_bottom_text = 1;

    public static int ArcProgress_arc_angle = 0;

    public static int ArcProgress_arc_bottom_text_size = 2;

    public static int ArcProgress_arc_finished_color = 3;

    public static int ArcProgress_arc_max = 4;

    public static int ArcProgress_arc_progress = 5;

    public static int ArcProgress_arc_stroke_width = 6;

    public static int ArcProgress_arc_suffix_text = 7;

    public static int ArcProgress_arc_suffix_text_font = 8;

    public static int ArcProgress_arc_suffix_text_padding = 9;

    public static int ArcProgress_arc_suffix_text_size = 10;

    public static int ArcProgress_arc_text_color = 11;

    public static int ArcProgress_arc_text_size = 12;

    public static int ArcProgress_arc_unfinished_color = 13;

    public static int CircleProgress_circle_max = 1;

    public static int CircleProgress_circle_prefix_text = 2;

    public static int CircleProgress_circle_progress = 3;

    public static int CircleProgress_circle_suffix_text = 4;

    public static int CircleProgress_circle_text_color = 5;

    public static int CircleProgress_circle_text_size = 6;

    public static int CircleProgress_circle_finished_color = 0;

    public static int CircleProgress_circle_unfinished_color = 7;

    public static int DonutProgress_donut_circle_starting_degree = 1;

    public static int DonutProgress_donut_clockWise = 2;

    public static int DonutProgress_donut_finished_color = 3;

    public static int DonutProgress_donut_finished_stroke_width = 4;

    public static int DonutProgress_donut_inner_bottom_text = 5;

    public static int DonutProgress_donut_inner_bottom_text_color = 6;

    public static int DonutProgress_donut_inner_bottom_text_size = 7;

    public static int DonutProgress_donut_inner_drawable = 8;

    public static int DonutProgress_donut_max = 9;

    public static int DonutProgress_donut_prefix_text = 10;

    public static int DonutProgress_donut_progress = 11;

    public static int DonutProgress_donut_show_text = 12;

    public static int DonutProgress_donut_suffix_text = 13;

    public static int DonutProgress_donut_text = 14;

    public static int DonutProgress_donut_text_color = 15;

    public static int DonutProgress_donut_text_size = 16;

    public static int DonutProgress_donut_unfinished_color = 17;

    public static int DonutProgress_donut_unfinished_stroke_width = 18;

    public static int DonutProgress_donut_background_color = 0;

    public static int EditorView_android_textSize = 0;

    public static int EditorView_android_textColor = 1;

    public static int EditorView_android_textColorHint = 2;

    public static int EditorView_android_gravity = 3;

    public static int EditorView_android_hint = 4;

    public static int EditorView_android_maxLines = 5;

    public static int EditorView_android_maxLength = 6;

    public static int EditorView_android_inputType = 7;

    public static int EditorView_android_imeOptions = 8;

    public static int EditorView_Layout_android_layout_gravity = 0;

    public static int EditorView_Layout_viewContainer = 1;

    public static int FluidLayout_gravity = 0;

    public static int FluidLayout_Layout_layout_gravity = 0;

    public static int HollowTextView_hollow_text_color = 0;

    public static int NavView_land = 0;

    public static int NumberEditView_android_textColor = 0;

    public static int NumberEditView_android_max = 1;

    public static int NumberEditView_android_min = 2;

    public static int NumberEditView_currentNumber = 3;

    public static int RatioFrameLayout_sizeRatio = 0;

    public static int Themes_arcProgressStyle = 0;

    public static int Themes_circleProgressStyle = 1;

    public static int Themes_donutProgressStyle = 2;

    public static int Toolbar_android_gravity = 0;

    public static int Toolbar_android_minHeight = 2;

    public static int Toolbar_android_title = 3;

    public static int Toolbar_Layout_android_layout_gravity = 0;

    public static int Toolbar_autoSetStatusPlaceholder = 4;

    public static int Toolbar_backIcon = 5;

    public static int Toolbar_buttonGravity = 6;

    public static int Toolbar_collapseContentDescription = 7;

    public static int Toolbar_collapseIcon = 8;

    public static int Toolbar_contentInsetEnd = 9;

    public static int Toolbar_contentInsetEndWithActions = 10;

    public static int Toolbar_contentInsetLeft = 11;

    public static int Toolbar_contentInsetRight = 12;

    public static int Toolbar_contentInsetStart = 13;

    public static int Toolbar_contentInsetStartWithNavigation = 14;

    public static int Toolbar_logo = 15;

    public static int Toolbar_logoDescription = 16;

    public static int Toolbar_maxButtonHeight = 17;

    public static int Toolbar_menu = 18;

    public static int Toolbar_navigationContentDescription = 19;

    public static int Toolbar_navigationIcon = 20;

    public static int Toolbar_popupTheme = 21;

    public static int Toolbar_subtitle = 22;

    public static int Toolbar_subtitleTextAppearance = 23;

    public static int Toolbar_subtitleTextColor = 24;

    public static int Toolbar_title = 25;

    public static int Toolbar_titleMargin = 26;

    public static int Toolbar_titleMarginBottom = 27;

    public static int Toolbar_titleMarginEnd = 28;

    public static int Toolbar_titleMarginStart = 29;

    public static int Toolbar_titleMarginTop = 30;

    public static int Toolbar_titleMargins = 31;

    public static int Toolbar_titleTextAppearance = 32;

    public static int Toolbar_titleTextColor = 33;

    public static int Toolbar_android_layout_height = 1;

    public static int Toolbar_Layout_toolbarGroup = 1;

    public static int[] ArcProgress = new int[] {
        0x7f030043, 0x7f030044, 0x7f030045, 0x7f030046, 
        0x7f030047, 0x7f030048, 0x7f030049, 0x7f03004a, 
        0x7f03004b, 0x7f03004c, 0x7f03004d, 0x7f03004e, 
        0x7f03004f, 0x7f030050
    };

    public static int[] CircleProgress = new int[] {
        0x7f030149, 0x7f03014a, 0x7f03014b, 0x7f03014c, 
        0x7f03014d, 0x7f03014e, 0x7f03014f, 0x7f030150
    };

    public static int[] DonutProgress = new int[] {
        0x7f0301fa, 0x7f0301fb, 0x7f0301fc, 0x7f0301fd, 
        0x7f0301fe, 0x7f0301ff, 0x7f030200, 0x7f030201, 
        0x7f030202, 0x7f030203, 0x7f030204, 0x7f030205, 
        0x7f030206, 0x7f030207, 0x7f030208, 0x7f030209, 
        0x7f03020a, 0x7f03020b, 0x7f03020c
    };

    public static int[] EditorView = new int[] {
        0x01010095, 0x01010098, 0x0101009a, 0x010100af, 
        0x01010150, 0x01010153, 0x01010160, 0x01010220, 
        0x01010264
    };

    public static int[] EditorView_Layout = new int[] {
        0x010100b3, 0x7f030794
    };

    public static int[] FluidLayout = new int[] {
        0x7f0302a8
    };

    public static int[] FluidLayout_Layout = new int[] {
        0x7f030378
    };

    public static int[] HollowTextView = new int[] {
        0x7f0302bc
    };

    public static int[] NavView = new int[] {
        0x7f03032d
    };

    public static int[] NumberEditView = new int[] {
        0x01010098, 0x01010136, 0x01010539, 0x7f0301cf
    };

    public static int[] RatioFrameLayout = new int[] {
        0x7f030573
    };

    public static int[] Themes = new int[] {
        0x7f030041, 0x7f030147, 0x7f0301f9
    };

    public static int[] Toolbar = new int[] {
        0x010100af, 0x010100f5, 0x01010140, 0x010101e1, 
        0x7f030057, 0x7f03005f, 0x7f0300b8, 0x7f03016a, 
        0x7f03016b, 0x7f0301ab, 0x7f0301ac, 0x7f0301ad, 
        0x7f0301ae, 0x7f0301af, 0x7f0301b0, 0x7f0303a7, 
        0x7f0303a9, 0x7f0303f0, 0x7f0303fb, 0x7f030457, 
        0x7f030458, 0x7f030499, 0x7f03065a, 0x7f03065c, 
        0x7f03065d, 0x7f03070f, 0x7f030715, 0x7f030716, 
        0x7f030717, 0x7f030718, 0x7f030719, 0x7f03071a, 
        0x7f03071d, 0x7f03071e
    };

    public static int[] Toolbar_Layout = new int[] {
        0x010100b3, 0x7f030747
    };
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132017155;

    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int filepaths = 2132017154;
  }
}
